/*
 * Animates a bug with two sprite sequences: a normal sequence played forward then backward as the
 * attack, and a run sequence played once as the retreat. act is a small state machine. Idle holds
 * the first frame until a random 5 to 8 second wait ends, and attacking plays the attack,
 * repeating it while startAttack's hold is on. Retreating plays the run frames after stopAttack
 * and then returns to idle. Every transform setter copies its value onto the frames of both
 * sequences.
 */
package app.thunder;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import game.scene.Assets;

public class BugSprite extends Actor {

    float elapsed = 0;
    Array<Sprite> normalFrames;
    Array<Sprite> runFrames;
    Animation normalAnim;
    Animation runAnim;
    Sprite currentFrame;
    private final float frameDuration = 0.08f;
    private boolean attacking = false;
    private boolean retreating = false; // 是否正在退回
    private boolean holding = false;

    private float idleTimer = 0f;
    private float idleDuration = 0f;


    public BugSprite(String type) {
        // 正常动画帧（正放）
        normalFrames = Assets.getMainEffectPak().createSprites("bug_" + type + "_normal");
        runFrames = Assets.getMainEffectPak().createSprites("bug_" + type + "_run"); // 退出动画

        // 构建倒放序列
        Array<Sprite> reversed = new Array<Sprite>(normalFrames);
        // Walking the copy from its end appends the frames reversed, so sprites a b c become the
        // six key frames a b c c b a, which at 0.08 s per frame last 0.48 s; each sprite object
        // appears twice.
        for (int i = reversed.size - 1; i >= 0; i--) {
            normalFrames.add(reversed.get(i));
        }

        normalAnim = new Animation(frameDuration, normalFrames, Animation.PlayMode.NORMAL);
        runAnim = new Animation(frameDuration, runFrames, Animation.PlayMode.NORMAL);

        currentFrame = (Sprite) normalAnim.getKeyFrame(0f);
        idleTimer = 0f;
        // Each instance draws its own wait, so the first attack time varies between bugs.
        idleDuration = MathUtils.random(5f, 8f);
        // The size comes from the first normal frame; the sizeChanged override then applies it to
        // every frame.
        super.setSize(currentFrame.getWidth(), currentFrame.getHeight());


    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Every frame receives the transform, not just the current one, so switching frames never
        // shows a stale size, position, scale or rotation.
        for (Sprite frame : runFrames) {
            frame.setSize(getWidth(), getHeight());
        }
        for (Sprite frame : normalFrames) {
            frame.setSize(getWidth(), getHeight());
        }
    }

    /**
     * holding makes act restart the attack at each end instead of dropping to idle. elapsed is
     * left as it is, and because act checks attacking before retreating, this also takes over
     * during a retreat.
     */
    public void startAttack() {
        holding = true;
        attacking = true;
    }

    /**
     * elapsed restarts so the run frames play from their first; called while idle, this still
     * plays the retreat once before idle resumes.
     */
    public void stopAttack() {
        retreating = true; // 触发退出动画
        attacking = false;
        elapsed = 0f;
        holding = false;
    }

    @Override
    protected void positionChanged() {

        super.positionChanged();
        for (Sprite frame : runFrames) {
            frame.setPosition(getX(), getY());
        }
        for (Sprite frame : normalFrames) {
            frame.setPosition(getX(), getY());
        }

    }


    @Override
    public void rotateBy(float amountInDegrees) {
        super.rotateBy(amountInDegrees);
        for (Sprite frame : runFrames) {
            frame.setRotation(getRotation());
        }
        for (Sprite frame : normalFrames) {
            frame.setRotation(getRotation());
        }

    }


    @Override
    public void scaleBy(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);
        for (Sprite frame : runFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
        for (Sprite frame : normalFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;

        if(elapsed < 0) return;

        if (attacking) {
            // 播放正放（攻击动画）
            currentFrame = (Sprite) normalAnim.getKeyFrame(elapsed);
            // In the a b c example, 6 key frames at 0.08 s, this becomes true once elapsed reaches
            // 0.48 s, when the frame index passes the last key frame.
            if (normalAnim.isAnimationFinished(elapsed)) {
                // Holding wraps elapsed to zero to repeat the attack; otherwise the idle branch
                // zeroes elapsed on the next act.
                if(holding) {
                    elapsed = 0f;
                } else {
                    attacking = false; // 停止
                    idleTimer = 0f;             // 重置计时器
                    idleDuration = MathUtils.random(5f, 8f); // 随机新的间隔
                }

            }
        } else if (retreating) {
            currentFrame = (Sprite) runAnim.getKeyFrame(elapsed);
            // idleTimer restarts here but idleDuration keeps its last value, so the wait after a
            // retreat repeats the previous one.
            if (runAnim.isAnimationFinished(elapsed)) {
                retreating = false; // 停止
                elapsed = 0f;
                idleTimer = 0f;             // 重置计时器
            }
        } else {
            // 空闲：停在第一帧，计时到后开始攻击
            elapsed = 0;
            currentFrame = (Sprite) normalAnim.getKeyFrame(0f);
            // elapsed is held at zero while idle, so an attack started here, or by startAttack,
            // begins at the first key frame.
            idleTimer += delta;
            if (idleTimer >= idleDuration) {
                attacking = true; // 开始攻击
            }
        }
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        for (Sprite frame : runFrames) {
            frame.setOrigin(originX, originY);
        }
        for (Sprite frame : normalFrames) {
            frame.setOrigin(originX, originY);
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(elapsed < 0) return;
        if (currentFrame != null) {
            currentFrame.setColor(getColor());
            currentFrame.draw(batch);
        }
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);

        for (Sprite frame : normalFrames) {
            frame.setRotation(getRotation());
        }
        for (Sprite frame : runFrames) {
            frame.setRotation(getRotation());
        }
    }

    @Override
    public void setScale(float scale) {
        setScale(scale, scale);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        for (Sprite frame : runFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
        for (Sprite frame : normalFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
    }
}
