package game.board;

import game.assets.Assets;
import app.thunder.AnimatedEffect;
import game.model.AnimationEvents;
import k6.f_2;
import k6.j_2;
import l6.b0_2;
import t5.a_2;
import t5.r_2;

/**
 * Skeleton with five lives. Each hit drops the heart bar and plays a hurt animation; the last hit
 * plays a death animation and then removes the parent.
 */
public class SkeletonActor extends j_2 {
    ClippedView heartGroup;
    AnimatedEffect skeletonSprite;
    AnimatedEffect hurtEffect = null;
    int lives = 5;

    public SkeletonActor() {
        AnimatedActor explosionEffect = new AnimatedActor("effects/explosion.xml", Assets.getEffectsAtlas());
        explosionEffect.q0(70, 70);
        K0(explosionEffect);
        explosionEffect.start();

        f_2 shadow = new TextureImage(Assets.getEffectsAtlas().l("skeleton_shadow"));
        shadow.o0(4);
        shadow.t0(0.7777778f);
        shadow.q0((140 - shadow.J())/2f,-1);
        K0(shadow);

        f_2 heart_bg = new TextureImage(Assets.getEffectsAtlas().l("skeleton_heart_bg"));
        heart_bg.o0(12);
        heart_bg.t0(0.7777778f);
        heart_bg.q0(2,0);
        K0(heart_bg);

        r_2 region = Assets.getEffectsAtlas().l("skeleton_heart_full");
        f_2 heart_full = new TextureImage(region, region.c()*0.7777778f, region.b()*0.7777778f);

        heartGroup = new ClippedView();
        heartGroup.v0(heart_full.J(), heart_full.y());
        heartGroup.K0(heart_full);
        // The heart bar is clipped over its background, so moving the full heart down hides part
        // of it.
        heartGroup.q0(heart_bg.K(),heart_bg.M());
        K0(heartGroup);

        skeletonSprite = new AnimatedEffect(Assets.getEffectsAtlas().k("skeleton_normal"), 0.12f);
        skeletonSprite.setPlayMode(a_2.b_2.LOOP_PINGPONG);
        skeletonSprite.n0(skeletonSprite.J()/2f, 0);
        skeletonSprite.t0(0.7777778f);
        skeletonSprite.q0((140 - skeletonSprite.J())/2f,-19.444445f);
        K0(skeletonSprite);
        v0(140,140);
    }

    /**
     * Returns the blood image added for this hit, or null when no lives are left.
     */
    public f_2 takeHit() {
        if (lives > 0) {
            // Each hit moves the heart down by 28, added on top of earlier moves.
            heartGroup.j(b0_2.C(b0_2.H(0, -28f, 1)));
            lives--;
            f_2 blood = new TextureImage(Assets.getGameAtlas().l("skeleton_blood"));
            blood.q0(0, heartGroup.y());
            K0(blood);

            // A hit during a running hurt animation still costs a life but starts no new
            // animation. The check when it finishes covers the lives lost meanwhile.
            if (hurtEffect == null) {
                hurtEffect = new AnimatedEffect(Assets.getEffectsAtlas().k("skeleton_hurt"), 0.1f, 1);
                hurtEffect.n0(hurtEffect.J()/2f,0);
                hurtEffect.t0(0.7777778f);
                hurtEffect.q0(skeletonSprite.K(), skeletonSprite.M());
                hurtEffect.setCompletionListener(new AnimationEvents.CompletionListener() {
                    @Override
                    public void onComplete() {
                        hurtEffect = null;
                        // Lives are checked when the hurt animation ends, so death starts only
                        // after it finishes.
                        if (lives == 0) {
                            AnimatedEffect dieEffect = new AnimatedEffect(Assets.getEffectsAtlas().k("skeleton_die"), 0.1f, 1);
                            dieEffect.n0(dieEffect.J() / 2f, 0);
                            dieEffect.t0(0.7777778f);
                            dieEffect.q0(skeletonSprite.K(), skeletonSprite.M());
                            dieEffect.setCompletionListener(new AnimationEvents.CompletionListener() {
                                @Override
                                public void onComplete() {
                                    // Removes this skeleton's parent, not the skeleton itself.
                                    C().b0();
                                }
                            });
                            K0(dieEffect);
                        } else {
                            skeletonSprite.restart();
                            skeletonSprite.z0(true);
                        }
                    }
                });
                // The idle sprite is hidden while a one-shot animation plays in its place, and
                // shown again when it completes.
                skeletonSprite.z0(false);
                K0(hurtEffect);
            }
            return blood;
        }
        return null;
    }

    /**
     * Plays the pass-through animation once and then goes back to the idle loop. Lives are not
     * changed.
     */
    public void playThroughAnimation() {
        AnimatedEffect dieEffect = new AnimatedEffect(Assets.getEffectsAtlas().k("skeleton_through"), 0.1f, 1);
        dieEffect.n0(dieEffect.J() / 2f, 0);
        dieEffect.t0(0.7777778f);
        dieEffect.q0(skeletonSprite.K(), skeletonSprite.M());
        dieEffect.setCompletionListener(new AnimationEvents.CompletionListener() {
            @Override
            public void onComplete() {
                skeletonSprite.restart();
                skeletonSprite.z0(true);
            }
        });
        skeletonSprite.z0(false);
        K0(dieEffect);
    }
}
