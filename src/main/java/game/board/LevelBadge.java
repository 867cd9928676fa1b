package game.board;

import app.assets.Assets;
import app.audio.SoundManager;
import app.game.GameSettings;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import l6.w0_2;

/**
 * Same as HardLevelBadge but with a gem underlay, different offsets, and support for unlocking in
 * place.
 */
public class LevelBadge extends k6.j_2 {
    private int level = 0;

    public boolean unlocked;
    private TextureImage lockImage;
    private float pressX;
    private SoundManager.SoundEffect clickSound = SoundManager.SoundEffect.Select;

    public boolean enabled = true;

    public LevelBadge(int level, int starCount, boolean unlocked) {
        super();

        this.level = level;
        this.unlocked = unlocked;

        if (!unlocked) {
            x0(k6.r_2.disabled);
            lockImage = new TextureImage(Assets.getMenuAtlas().l("lock"));
            v0(lockImage.J(), lockImage.y());
            K0(lockImage);

            TextLabel levelLabel = new TextLabel("" + level, "fntTitle_white");
            levelLabel.A0(lockImage.J());
            levelLabel.O0(1);
            levelLabel.q0(0, 82);
            K0(levelLabel);
        } else {
            buildActiveLevel(starCount);
        }

        o0(1);
    }

    /**
     * Input stays disabled until the action and the unlock step at the end of the sequence have
     * run.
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

        j(l6.b0_2.G(
                l6.b0_2.n(l6.b0_2.w(7f, 7f, 0.4f), l6.b0_2.c(0.2f, 0.4f)),
                l6.b0_2.y(1f, 1f),
                l6.b0_2.b(1f),
                action,
                runuplock));

    }

    private void buildActiveLevel(int starCount) {
        x0(k6.r_2.enabled);

        TextureImage gresource = new TextureImage(Assets.getMenuAtlas().l("active_gem"));
        gresource.q0(14, 10);
        K0(gresource);

        lockImage = new TextureImage(Assets.getMenuAtlas().l("active"));
        v0(lockImage.J(), lockImage.y());
        K0(lockImage);

        AnimatedActor bubble = new AnimatedActor("effects/level_bubble.xml", Assets.getMenuAtlas());
        bubble.m0(bubble.y() - 40);
        bubble.q0((J() - bubble.J()) / 2 - 25, 32);
        bubble.t0(0.85f);
        // The bubble is inserted just above lockImage so it draws over the frame but under the
        // label and the stars.
        N0(lockImage, bubble);
        bubble.resetAnimation();

        TextLabel levelLabel = new TextLabel("" + level, "fntTitle");
        levelLabel.A0(lockImage.J());
        levelLabel.O0(1);
        levelLabel.q0(0, 61);
        levelLabel.Q0(0.57f);
        K0(levelLabel);

        TexturedSprite star;
        if (starCount >= 1)
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_active"));
        else
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_inactive"));
        star.q0(8, 129);
        K0(star);

        if (starCount >= 2)
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_active"));
        else
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_inactive"));
        star.q0(47, 140);
        K0(star);

        if (starCount >= 3)
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_active"));
        else
            star = new TexturedSprite(Assets.getMenuAtlas().l("star_inactive"));
        star.q0(84, 129);
        K0(star);
    }

    /**
     * R0 clears the locked children before the active layout is built; a newly unlocked level
     * always shows zero stars.
     */
    public void tryUnlock() {
        GameCore game = ((GameCore) j5.i_2.a.o());
        GameSettings data = game.getPreferences();

        // Does nothing when the badge is already unlocked, so the layout is never built twice.
        if (!unlocked && data.isLevelActive(data.getCurrentMode(), level)) {
            unlocked = true;

            R0();
            buildActiveLevel(0);
        }
    }

    public void bindPressAction(w0_2 action) {
        k(new k6.l_2() {
            @Override
            public boolean i(final k6.k_2 event, final float x, final float y, final int pointer, final int button) {
                pressX = y;

                return true;
            }

            @Override
            public void k(final k6.k_2 event, final float x, final float y, final int pointer, final int button) {
                // Release counts as a tap only when the vertical drag stays under 10 units, which
                // leaves scrolling free.
                if (Math.abs(y - pressX) < 10) {
                    w0_2 newaction = new w0_2();
                    newaction.j(action.h());

                    playUnlockAnimation(newaction);
                }
            }
        });
    }
}
