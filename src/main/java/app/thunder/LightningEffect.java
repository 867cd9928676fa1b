/*
 * Draws a lightning strike from a centre cell to each target cell in board pixels, where a cell is
 * 70 units, row sets x and the column, counted from the top, sets y. A glow on the centre runs a
 * timed action chain whose last step calls onDone and removes the whole group. A looping icon
 * animation sits on the centre, and each target gets a stretched, rotated bolt drawn beneath
 * everything else plus a pulsing glow.
 */
package app.thunder;

import app.game.Board;
import app.game.GameView.Callback;
import app.game.GridPosition;
import app.game.MatchList;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.board.TextureImage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.scene.Assets;

public class LightningEffect extends Group {

    public LightningEffect(GridPosition origin, MatchList cells, Board model, Callback onDone) {
        // Cell centre: with height 9, origin row 2 and column 0 give gx = 175 and gy = 595.
        float gx = (origin.row + 0.5f) * 70.0f;
        float gy = (model.height - 1 - origin.col + 0.5f) * 70.0f;

        {
            TextureImage centreGlow = new TextureImage(Assets.getMainEffectPak().findRegion("light_special"));
            centreGlow.setPosition(gx - centreGlow.getWidth() / 2.0f,
                    gy - centreGlow.getHeight() / 2.0f);
            centreGlow.setOrigin(1);
            centreGlow.setScale(1.1f);
            centreGlow.setColor(1, 1, 1, 0.7f);
            // The chain takes about 2 s before onDone: four 0.15 s rounds of parallel moves (0.6
            // s), a 1 s fade-in, a 0.25 s scale-up and a 0.15 s parallel step.
            centreGlow.addAction(Actions.sequence(
                    Actions.repeat(4, Actions.parallel(
                            Actions.moveBy(0.15f, 0.15f, 0.15f),
                            Actions.moveBy(-0.15f, -0.15f, 0.15f)
                    )),
                    Actions.fadeIn(1.0f),
                    Actions.sequence(
                            Actions.scaleTo(7.0f, 7.0f, 0.25f),
                            Actions.parallel(
                                    Actions.delay(0.15f),
                                    Actions.alpha(0.4f, 0.1f)
                            )
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (onDone != null) {
                                onDone.run();
                            }
                            // This remove belongs to the enclosing group, so the bolts, target
                            // glows and centre icon, whose animations never end on their own,
                            // leave with it.
                            remove();
                        }
                    })
            ));
            addActor(centreGlow);
        }

        AnimatedEffect lightning = new AnimatedEffect(Assets.getMainIconPak().createSprites("icon_special"), 0.03f);
        lightning.setPosition(gx- lightning.getWidth() / 2.0f, gy - lightning.getHeight() / 2.0f);
        lightning.setOrigin(lightning.getWidth() / 2.0f, lightning.getHeight() / 2.0f);
        lightning.setScale(0.9f);
        addActor(lightning);
        // 闪电

        for (int i =  0; i < cells.size(); i++) {
            GridPosition pos = cells.get(i);

            float cx = (pos.row + 0.5f) * 70.0f;
            float cy = (model.height - 1 - pos.col + 0.5f) * 70.0f;

            float dx = cx - gx;
            float dy = cy - gy;

            float length = (float) Math.sqrt(dx * dx + dy * dy);

            double angleRad = Math.atan2(dy, dx);
            // atan2 measures from the +x axis while the bolt sprite points up from its origin,
            // hence the 90 degree shift: a target directly right gives 0 - 90 = -90, wrapped to
            // 270, which turns the bolt to point right; a target directly above gives 0.
            float degrees = (float) Math.toDegrees(angleRad - Math.PI / 2);
            if (degrees < 0) degrees += 360;

            AnimatedEffect light = new AnimatedEffect(Assets.getMainEffectPak().createSprites("thunder_special"),
                    0.05f);
            // The bolt spans the distance plus a third of a cell, so a neighbour 70 units away
            // gets a bolt about 93.3 units long.
            light.setSize(light.getWidth(),  length + 70.0f / 3.0f);
            light.setOrigin(light.getWidth() / 2.0f, 0f);
            // The origin sits at the bottom centre and that point is placed on the centre glow, so
            // the rotation swings the bolt around the strike origin.
            light.setPosition(gx - light.getWidth() / 2.0f, gy);
            light.setRotation(degrees);

            addActorAt(0, light);

            TextureImage targetGlow = new TextureImage(Assets.getMainEffectPak().findRegion("light2_special"));
            targetGlow.setPosition(cx - targetGlow.getWidth() / 2.0f, cy - targetGlow.getHeight() / 2.0f);
            targetGlow.setOrigin(1);
            targetGlow.setColor(1, 1, 1, 0.9f);
            targetGlow.addAction(Actions.forever(Actions.sequence(
                    Actions.moveBy(0.2f, 0.2f, 0.1f),
                    Actions.moveBy(-0.2f, -0.2f, 0.1f)
            )));
            addActor(targetGlow);
        }

    }
}
