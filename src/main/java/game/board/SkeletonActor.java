/*
 * Plays a skeleton with a five-life heart bar: an explosion animation, a shadow, the bar's
 * background, a full heart in a ClippedView, and a looping skeleton animation. takeHit shrinks the
 * heart, drops a blood image and swaps the skeleton for a hurt animation whose end listener shows
 * the skeleton again or, once lives reach 0, plays a death animation that removes the parent
 * group. playThroughAnimation makes the same swap with a different animation.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import app.thunder.AnimatedEffect;
import app.game.GameView;

public class SkeletonActor extends Group {
    ClippedView heartGroup;
    AnimatedEffect skeletonSprite;
    /**
     * Set while a hurt animation plays, so hits in that time start no second one.
     */
    AnimatedEffect hurtEffect = null;
    /**
     * Five hits use up the bar: 5 times 28 takes 140 off the heart's height.
     */
    int lives = 5;

    public SkeletonActor() {
        AnimatedActor explosionEffect = new AnimatedActor("effects/explosion.xml", Assets.getMainEffectPak());
        explosionEffect.setPosition(70, 70);
        addActor(explosionEffect);
        explosionEffect.resetAnimation();

        Actor shadow = new TextureImage(Assets.getMainEffectPak().findRegion("skeleton_shadow"));
        // Alignment 4 is the bottom, so the scaled shadow shrinks toward its bottom centre and
        // stays centred by the unscaled (140 - w) / 2.
        shadow.setOrigin(4);
        shadow.setScale(0.7777778f);
        shadow.setPosition((140 - shadow.getWidth())/2f,-1);
        addActor(shadow);

        Actor heart_bg = new TextureImage(Assets.getMainEffectPak().findRegion("skeleton_heart_bg"));
        // Alignment 12 is bottom plus left, so scaling keeps the background's lower-left corner at
        // (2, 0).
        heart_bg.setOrigin(12);
        heart_bg.setScale(0.7777778f);
        heart_bg.setPosition(2,0);
        addActor(heart_bg);

        TextureRegion region = Assets.getMainEffectPak().findRegion("skeleton_heart_full");
        Actor heart_full = new TextureImage(region, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);

        heartGroup = new ClippedView();
        heartGroup.setSize(heart_full.getWidth(), heart_full.getHeight());
        heartGroup.addActor(heart_full);
        // The heart bar is clipped over its background, so shrinking the clip group hides part of
        // the full heart.
        heartGroup.setPosition(heart_bg.getX(),heart_bg.getY());
        addActor(heartGroup);

        skeletonSprite = new AnimatedEffect(Assets.getMainEffectPak().createSprites("skeleton_normal"), 0.12f);
        skeletonSprite.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        skeletonSprite.setOrigin(skeletonSprite.getWidth()/2f, 0);
        skeletonSprite.setScale(0.7777778f);
        skeletonSprite.setPosition((140 - skeletonSprite.getWidth())/2f,-19.444445f);
        addActor(skeletonSprite);
        setSize(140,140);
    }

    public Actor takeHit() {
        if (lives > 0) {
            // Each hit shrinks the clip group's height by 28 over 1 s, added on top of earlier hits.
            heartGroup.addAction(Actions.sequence(Actions.sizeBy(0, -28f, 1)));
            lives--;
            Actor blood = new TextureImage(Assets.getMainIconPak().findRegion("skeleton_blood"));
            // The height is read now, while this hit's shrink is only queued, so the blood sits at
            // the bar's current top.
            blood.setPosition(0, heartGroup.getHeight());
            addActor(blood);

            // A hit during a running hurt animation only shrinks the bar and adds blood; that
            // animation's listener still sees the final lives count, so the last hit there still
            // leads to the death animation.
            if (hurtEffect == null) {
                hurtEffect = new AnimatedEffect(Assets.getMainEffectPak().createSprites("skeleton_hurt"), 0.1f, 1);
                hurtEffect.setOrigin(hurtEffect.getWidth()/2f,0);
                hurtEffect.setScale(0.7777778f);
                hurtEffect.setPosition(skeletonSprite.getX(), skeletonSprite.getY());
                hurtEffect.setListener(new GameView.Callback() {
                    @Override
                    public void run() {
                        // Cleared first so the next hit can start a fresh hurt animation.
                        hurtEffect = null;
                        if (lives == 0) {
                            AnimatedEffect dieEffect = new AnimatedEffect(Assets.getMainEffectPak().createSprites("skeleton_die"), 0.1f, 1);
                            dieEffect.setOrigin(dieEffect.getWidth() / 2f, 0);
                            dieEffect.setScale(0.7777778f);
                            dieEffect.setPosition(skeletonSprite.getX(), skeletonSprite.getY());
                            dieEffect.setListener(new GameView.Callback() {
                                @Override
                                public void run() {
                                    // Removes the parent group as a whole, so the skeleton leaves
                                    // together with whatever holds it.
                                    getParent().remove();
                                }
                            });
                            addActor(dieEffect);
                        } else {
                            skeletonSprite.resetTime();
                            skeletonSprite.setVisible(true);
                        }
                    }
                });
                skeletonSprite.setVisible(false);
                addActor(hurtEffect);
            }
            // The blood image goes back to the caller; null means no lives were left.
            return blood;
        }
        return null;
    }

    public void playThroughAnimation() {
        AnimatedEffect throughEffect = new AnimatedEffect(Assets.getMainEffectPak().createSprites("skeleton_through"), 0.1f, 1);
        throughEffect.setOrigin(throughEffect.getWidth() / 2f, 0);
        throughEffect.setScale(0.7777778f);
        throughEffect.setPosition(skeletonSprite.getX(), skeletonSprite.getY());
        throughEffect.setListener(new GameView.Callback() {
            @Override
            public void run() {
                skeletonSprite.resetTime();
                skeletonSprite.setVisible(true);
            }
        });
        // The skeleton stays hidden until the listener above shows it again.
        skeletonSprite.setVisible(false);
        addActor(throughEffect);
    }
}
