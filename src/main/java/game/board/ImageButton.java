package game.board;

import app.audio.SoundManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import l6.o0_2;
import l6.w0_2;
import l6.z0_2;

/**
 * A group with a single image child that sizes itself to that image; pressed guards against
 * re-entrant clicks until the press animation finishes.
 */
public class ImageButton extends k6.j_2 {
    protected TextureImage image;
    private TextLabel titleLabel;

    public boolean pressed = false;
    private float baseWidth = -1;
    private float baseHeight = -1;

    public ImageButton(t5.r_2 region) {
        image = new TextureImage(region);
        K0(image);

        v0(image.J(), image.y());

        o0(1);
        x0(k6.r_2.enabled);
    }


    public ImageButton(t5.r_2 region, float width, float height) {
        image = new TextureImage(region, width, height);
        K0(image);

        v0(image.J(), image.y());

        o0(1);
        x0(k6.r_2.enabled);
    }

    public void addTitle(String title, String fontPath, float y, float xcenter, float scale) {
        titleLabel = new TextLabel(title, fontPath);
        // Label width is 65% of the space right of xcenter, and it is then centered within that
        // span.
        titleLabel.v0((J() - xcenter) * 0.65f, y());
        titleLabel.q0((J() - titleLabel.J()) / 2 + xcenter, y);
        titleLabel.O0(1);
        titleLabel.setScale(scale);
        K0(titleLabel);
    }

    public void setClickAction(w0_2 action) {
        k(new n6.d_2() {
            @Override
            public void l(k6.k_2 actor, float x, float y) {
                // Ignores clicks while a previous press animation is still running; pressed is
                // cleared only by the unlock step queued in runPressAction.
                if (!pressed) {
                    pressed = true;

                    try {
                        // Wraps the caller's action in a fresh copy so each click runs it once,
                        // without reusing an action that has already completed.
                        w0_2 newaction = new w0_2();
                        newaction.j(action.h());
                        runPressAction(newaction);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    private z0_2 pressAction = null;
    private SoundManager.SoundEffect clickSound = SoundManager.SoundEffect.Select;

    public void addTitleCentered(String title, String fontPath, float y) {
        titleLabel = new TextLabel(title, fontPath);
        titleLabel.v0(J() * 0.75f, y());
        titleLabel.q0((J() - titleLabel.J()) / 2, y);
        titleLabel.O0(1);
        K0(titleLabel);
    }

    public void addScaledTitle(String title, String fontPath, float y, float xcenter) {
        titleLabel = new TextLabel(title, fontPath);
        titleLabel.v0((J() - xcenter) * 0.75f, y());
        titleLabel.q0((J() - titleLabel.J()) / 2 + xcenter, y);
        titleLabel.O0(1);
        titleLabel.Q0(0.6f);
        K0(titleLabel);
    }

    /**
     * The pulse grows and then shrinks by 0.15, so the net scale change is zero; the base scale is
     * recorded once so later presses can restore it.
     */
    public void pulse() {
        n();

        // The -1 sentinel means the resting scale has not been captured yet; capture happens only
        // once.
        if (baseWidth == -1) {
            baseWidth = E();
            baseHeight = F();
        }

        float pulseAmount = 0.15f;
        h6.f_2 easing = h6.f_2.x;

        // Chain the forward and backward scaling steps into a single sequence
        o0_2 pulseSequence = l6.b0_2.E(
                l6.b0_2.x(pulseAmount, 0.1f, 1.2f, easing),
                l6.b0_2.e(0.05f),
                l6.b0_2.x(-pulseAmount, -0.1f, 1.2f, easing)
        );

        j(l6.b0_2.g(pulseSequence));
    }


    protected void runPressAction(w0_2 action) {
        try {
            GameCore game = ((GameCore) j5.i_2.a.o());
            game.getGameData().playSound(clickSound);

            //Scale down/up
            o0_2 scaleDownUp = pressAction;

            // Without a custom press action, the scale is reset to the captured base first, so
            // overlapping pulses cannot leave the button permanently enlarged.
            if (scaleDownUp == null) {
                if (baseWidth == -1) {
                    baseWidth = E();
                    baseHeight = F();
                }
                u0(baseWidth, baseHeight);
                scaleDownUp = l6.b0_2.E(
                        l6.b0_2.x(0.2f, -0.1f, 0.15f, h6.f_2.R),
                        l6.b0_2.e(0.05f),
                        l6.b0_2.x(-0.2f, 0.1f, 0.15f, h6.f_2.R));

                if (action != null)
                    scaleDownUp.h(action);
            } else
                scaleDownUp.h(action);

            // Runs after the scale animation and the wrapped action, so a new click is accepted
            // only once both have finished.
            w0_2 runuplock = l6.b0_2.v(new Runnable() {
                @Override
                public void run() {
                    pressed = false;
                }
            });
            o0_2 unlock = l6.b0_2.D(scaleDownUp, runuplock);
            j(unlock);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public void setImageRegion(t5.r_2 region) {
        image.setRegion(region);
    }

    public void setPressAction(z0_2 action) {
        pressAction = action;
    }
}
