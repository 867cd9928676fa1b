package game.board;

import app.assets.Assets;
import app.audio.SoundManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import l6.w0_2;

/**
 * Level button; a locked badge shows only a lock with its number, and an unlocked one shows up to
 * three stars.
 */
public class HardLevelBadge extends k6.j_2 {
    private int level = 0;

    public boolean unlocked;
    private TextureImage lockImage;
    private float pressX;
    private SoundManager.SoundEffect clickSound = SoundManager.SoundEffect.Select;

    public boolean enabled = true;

    public HardLevelBadge(int level, int starCount, boolean unlocked) {
        super();

        this.level = level;
        this.unlocked = unlocked;

        if (!unlocked) {
            x0(k6.r_2.disabled);
            lockImage = new TextureImage(Assets.getMenuAtlas().l("hard_lock"));
            v0(lockImage.J(), lockImage.y());
            K0(lockImage);

            TextLabel levelLabel = new TextLabel(Integer.toString(level), "fntTitle_white");
            levelLabel.A0(lockImage.J());
            levelLabel.O0(1);
            levelLabel.q0(0, 69);
            levelLabel.Q0(1.2f);
            K0(levelLabel);
        } else {
            buildStars(starCount);
        }

        o0(1);
    }

    /**
     * Input is disabled for the whole zoom-and-fade sequence and re-enabled only after the wrapped
     * action runs, so repeat taps are dropped.
     */
    private void playUnlockAnimation(w0_2 action) {
        x0(k6.r_2.disabled);

        GameCore game = ((GameCore) j5.i_2.a.o());
        game.getGameData().playSound(clickSound);

        n();
        w0_2 runuplock = l6.b0_2.v(new Runnable() {
            @Override
            public void run() {
                x0(k6.r_2.enabled);
            }
        });

        // Zooms 7x while fading over 0.4 s, snaps back to scale 1, fades in over 1 s, then runs
        // the action and the unlock step.
        j(l6.b0_2.G(
                l6.b0_2.n(l6.b0_2.w(7f, 7f, 0.4f), l6.b0_2.c(0.2f, 0.4f)),
                l6.b0_2.y(1f, 1f),
                l6.b0_2.b(1f),
                action,
                runuplock));
    }

    private void buildStars(int starCount) {
        x0(k6.r_2.enabled);
        lockImage = new TextureImage(Assets.getMenuAtlas().l("hard_active"));
        v0(lockImage.J(), lockImage.y());
        K0(lockImage);

        AnimatedActor bubble = new AnimatedActor("effects/level_bubble.xml", Assets.getMenuAtlas());
        bubble.m0(bubble.y() - 40);
        bubble.q0((J() - bubble.J()) / 2 - 35, 20);
        K0(bubble);
        bubble.resetAnimation();

        TextLabel levelLabel = new TextLabel(Integer.toString(level), "fntTitle");
        levelLabel.A0(lockImage.J());
        levelLabel.O0(1);
        levelLabel.q0(0, 50);
        levelLabel.Q0(0.81f);
        K0(levelLabel);

        // Stars fill left to right; a starCount above 3 still shows three, and 0 or less shows
        // none.
        TexturedSprite star;
        if (starCount >= 1)
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_active"));
        else
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_inactive"));
        star.q0(52, 99);
        K0(star);

        if (starCount >= 2)
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_active"));
        else
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_inactive"));
        star.q0(96, 113);
        K0(star);

        if (starCount >= 3)
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_active"));
        else
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_inactive"));
        star.q0(141, 99);
        K0(star);
    }

    public void bindPressAction(w0_2 action) {
        k(new k6.l_2() {
            @Override
            public boolean i(final k6.k_2 event, final float x, final float y, final int pointer, final int button) {
                // Stores the press y so that a release after a vertical drag of 10 units or more,
                // such as a scroll, is not treated as a tap.
                pressX = y;
                return true;
            }

            @Override
            public void k(final k6.k_2 event, final float x, final float y, final int pointer, final int button) {

                if (Math.abs(y - pressX) < 10) {
                    w0_2 newaction = new w0_2();
                    newaction.j(action.h());
                    playUnlockAnimation(newaction);
                }
            }
        });
    }
}
