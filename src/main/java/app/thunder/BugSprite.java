package app.thunder;

import h6.RandomUtil;
import k6.Actor;
import o6.NodeList;
import t5.Animation;
import t5.Batch;
import t5.Frame;
import t7.Assets;

/**
 * Bug that idles on its first frame for a random 5 to 8 s, plays an attack, and can be held in the
 * attack or sent into a run-out animation.
 */
public class BugSprite extends Actor {

    float elapsed = 0;
    NodeList<Frame> normalFrames;
    NodeList<Frame> runFrames;
    Animation normalAnim;
    Animation runAnim;
    Frame currentFrame;
    private final float frameDuration = 0.08f;
    private boolean attacking = false;
    private boolean retreating = false; // 是否正在退回
    private boolean holding = false;

    private float idleTimer = 0f;
    private float idleDuration = 0f;


    public BugSprite(String type) {
        // 正常动画帧（正放）
        normalFrames = Assets.getSprites().getFrames("bug_" + type + "_normal");
        runFrames = Assets.getSprites().getFrames("bug_" + type + "_run"); // 退出动画

        // 构建倒放序列
        NodeList<Frame> reversed = new NodeList<Frame>(normalFrames);
        // The loop runs over a snapshot copy, so the count stays fixed while the reversed frames
        // are appended. 4 frames become 8, played forward then back.
        for (int i = reversed.count - 1; i >= 0; i--) {
            normalFrames.add(reversed.get(i));
        }

        normalAnim = new Animation(frameDuration, normalFrames, Animation.PlayMode.NORMAL);
        runAnim = new Animation(frameDuration, runFrames, Animation.PlayMode.NORMAL);

        // The size comes from the first frame, so all frames are assumed to share its dimensions.
        currentFrame = (Frame) normalAnim.getKeyFrame(0f);
        idleTimer = 0f;
        idleDuration = RandomUtil.random(5f, 8f);
        super.setSize(currentFrame.getWidth(), currentFrame.getHeight());


    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // Every frame receives the transform, not just the current one, so switching frames never
        // shows a stale position, scale or rotation.
        for (Frame frame : runFrames) {
            frame.setOrigin(getWidth(), getHeight());
        }
        for (Frame frame : normalFrames) {
            frame.setOrigin(getWidth(), getHeight());
        }
    }

    public void startAttack() {
        // holding makes the attack repeat from the start until stopAttack clears it.
        holding = true;
        attacking = true;
    }

    public void stopAttack() {
        retreating = true; // 触发退出动画
        attacking = false;
        // elapsed is reset so the run animation starts from its first frame.
        elapsed = 0f;
        holding = false;
    }

    @Override
    protected void positionChanged() {

        super.positionChanged();
        for (Frame frame : runFrames) {
            frame.setPosition(getX(), getY());
        }
        for (Frame frame : normalFrames) {
            frame.setPosition(getX(), getY());
        }

    }


    @Override
    public void rotationChanged(float oldAngle) {
        super.rotationChanged(oldAngle);
        for (Frame frame : runFrames) {
            frame.setRotation(getRotation());
        }
        for (Frame frame : normalFrames) {
            frame.setRotation(getRotation());
        }

    }


    @Override
    public void scaleChanged(float oldScaleX, float oldScaleY) {
        super.scaleChanged(oldScaleX, oldScaleY);
        for (Frame frame : runFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
        for (Frame frame : normalFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;

        // A negative elapsed means the bug is not yet started, so it neither animates nor draws.
        if(elapsed < 0) return;

        if (attacking) {
            // 播放正放（攻击动画）
            currentFrame = (Frame) normalAnim.getKeyFrame(elapsed);
            if (normalAnim.isAnimationFinished(elapsed)) {
                if(holding) {
                    // While held, the attack restarts instead of returning to idle.
                    elapsed = 0f;
                } else {
                    attacking = false; // 停止
                    idleTimer = 0f;             // 重置计时器
                    // After an unheld attack, a fresh random gap of 5 to 8 s is chosen before the
                    // next one.
                    idleDuration = RandomUtil.random(5f, 8f); // 随机新的间隔
                }

            }
        } else if (retreating) {
            currentFrame = (Frame) runAnim.getKeyFrame(elapsed);
            if (runAnim.isAnimationFinished(elapsed)) {
                retreating = false; // 停止
                elapsed = 0f;
                idleTimer = 0f;             // 重置计时器
            }
        } else {
            // 空闲：停在第一帧，计时到后开始攻击
            elapsed = 0;
            currentFrame = (Frame) normalAnim.getKeyFrame(0f);
            idleTimer += delta;
            if (idleTimer >= idleDuration) {
                // The idle timer is not reset here; it is only reset when an attack or retreat
                // finishes.
                attacking = true; // 开始攻击
            }
        }
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        for (Frame frame : runFrames) {
            frame.setOffset(originX, originY);
        }
        for (Frame frame : normalFrames) {
            frame.setOffset(originX, originY);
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
    public void setRotation(float radians) {
        super.setRotation(radians);

        for (Frame frame : normalFrames) {
            frame.setRotation(getRotation());
        }
        for (Frame frame : runFrames) {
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
        for (Frame frame : runFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
        for (Frame frame : normalFrames) {
            frame.setScale(getScaleX(), getScaleY());
        }
    }
}
