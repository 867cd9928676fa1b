/*
 * Static helpers for the game scenes. They read bundled text files, where GameConfig.keepXmlAssets
 * decides between plain .xml and TextCodec-encoded .asq files. They build scene2d action chains
 * that fade, slide, move or fly actors, and they assemble dialog widgets and sprites from atlases
 * fetched through Assets. Each helper taking a RunnableAction puts it as the last step of its
 * sequence, so the caller's code runs once the motion is done. The move and fly helpers size their
 * time from the distance to the target centre.
 */
package game.scene;

import app.audio.LanguageManager;

import codec.TextCodec;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import effects.MotionActions;

import game.board.ImageButton;
import game.board.TextLabel;
import game.board.TexturedSprite;

import sprite.SpriteAnimation;

public class FileUtils {
    public static String readText(String path) {
        return Gdx.files.internal(path).readString("UTF-8");
    }

    public static void pulse(Actor actor, float duration) {
        // This loops forever between 30% and full opacity, and each half takes duration plus a
        // 0.02 s pause. Nothing here removes it, so stopping it needs the actor's actions cleared
        // or the action removed.
        actor.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.3f, duration), Actions.delay(0.02f), Actions.alpha(1.0f, duration), Actions.delay(0.02f))));
    }

    public static void slideInPositioned(final Actor actor, float x, float y, RunnableAction onComplete) {
        // The actor starts fully transparent. A 0.1 s fade-in runs alongside a 1 s move to (x, y +
        // actor height), which begins with an instant scale to 0.5. After that come a 0.1 s
        // fade-out and onComplete.
        actor.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        actor.addAction(Actions.parallel(Actions.alpha(1.0f, 0.1f), Actions.sequence(Actions.parallel(Actions.moveTo(x, y + actor.getHeight(), 1.0f), Actions.scaleTo(0.5f, 0.5f)), Actions.alpha(0.0f, 0.1f), onComplete)));
    }

    public static void riseAndFadeOut(final Actor actor, RunnableAction onComplete) {
        actor.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        // The actor fades in over 0.1 s while rising 50 units over 0.9 s with smooth easing. It
        // then fades out over 0.1 s before onComplete, about 1 s in total.
        actor.addAction(Actions.parallel(Actions.alpha(1.0f, 0.1f), Actions.sequence(Actions.moveBy(0.0f, 50.0f, 0.9f, Interpolation.smooth), Actions.alpha(0.0f, 0.1f), onComplete)));
    }

    public static void moveToward(Actor actor, float targetX, float targetY, float targetWidth, float targetHeight, RunnableAction onComplete) {
        float dx = targetX - (actor.getX() + (actor.getWidth() / 2.0f));
        float dy = targetY - (actor.getY() + (actor.getHeight() / 2.0f));
        // Travel time grows with the distance, with a lower bound
        float duration = (((float) Math.sqrt((dy * dy) + (dx * dx))) * 0.3f) / 100.0f;
        // Example: a 100-unit gap gives 100 × 0.3 / 100 = 0.3 s. Any gap under about 28.3 units is
        // clamped to 0.085 s.
        if (duration < 0.085f) {
            duration = 0.085f;
        }
        // This uniform scale makes the actor end as wide as targetWidth. For example, a 50-wide
        // actor with targetWidth 25 gets 0.5; a zero-width actor divides by zero.
        float scale = targetWidth / actor.getWidth();
        // Subtracting half the actor's unscaled size puts the centre of its unscaled bounds on
        // (targetX, targetY).
        actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), Actions.moveTo(targetX - (actor.getWidth() / 2.0f), targetY - (actor.getHeight() / 2.0f), duration)), onComplete));
    }

    public static void moveTowardActor(Actor actor, Actor target, RunnableAction onComplete) {
        // The target's centre is taken in stage coordinates and compared with the actor's own x
        // and y. The distance is therefore right only when the actor's parent uses stage
        // coordinates, such as the stage root.
        Vector2 center = target.localToStageCoordinates(new Vector2(target.getWidth() / 2.0f, target.getHeight() / 2.0f));
        float dx = center.x - (actor.getX() + (actor.getWidth() / 2.0f));
        float dy = center.y - (actor.getY() + (actor.getHeight() / 2.0f));
        float duration = (((float) Math.sqrt((dy * dy) + (dx * dx))) * 0.3f) / 100.0f;
        if (duration < 0.085f) {
            duration = 0.085f;
        }
        // Including the target's x scale lets the actor end as wide as the target is drawn.
        float scale = (target.getScaleX() * target.getWidth()) / actor.getWidth();
        actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), Actions.moveTo(center.x - (actor.getWidth() / 2.0f), center.y - (actor.getHeight() / 2.0f), duration)), onComplete));
    }

    public static void flyToward(Actor actor, float targetX, float targetY, float targetWidth, float targetHeight, RunnableAction onComplete) {
        float dx = targetX - (actor.getX() + (actor.getWidth() / 2.0f));
        float dy = targetY - (actor.getY() + (actor.getHeight() / 2.0f));
        float duration = (((float) Math.sqrt((dy * dy) + (dx * dx))) * 0.3f) / 100.0f;
        if (duration < 0.085f) {
            duration = 0.085f;
        }
        float scale = targetWidth / actor.getWidth();
        // flyTo gets no duration argument, so the computed duration applies only to the scale
        // action. onComplete runs after both parallel actions finish.
        actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), MotionActions.flyTo(targetX - (actor.getWidth() / 2.0f), targetY - (actor.getHeight() / 2.0f))), onComplete));
    }

    public static void flyTowardActor(Actor actor, Actor target, RunnableAction onComplete) {
        Vector2 center = target.localToStageCoordinates(new Vector2(target.getWidth() / 2.0f, target.getHeight() / 2.0f));
        float dx = center.x - (actor.getX() + (actor.getWidth() / 2.0f));
        float dy = center.y - (actor.getY() + (actor.getHeight() / 2.0f));
        float duration = (((float) Math.sqrt((dy * dy) + (dx * dx))) * 0.3f) / 100.0f;
        if (duration < 0.085f) {
            duration = 0.085f;
        }
        float scale = (target.getScaleX() * target.getWidth()) / actor.getWidth();
        // Same centring and scaling as moveTowardActor, but the motion comes from
        // MotionActions.flyTo.
        actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), MotionActions.flyTo(center.x - (actor.getWidth() / 2.0f), center.y - (actor.getHeight() / 2.0f))), onComplete));
    }

    public static void fadeInAndShow(Actor actor, RunnableAction onComplete) {
        actor.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        actor.setVisible(true);
        // The leading instant alpha(0) zeroes opacity again when the sequence starts, and then the
        // actor fades to full over 0.4 s.
        actor.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.alpha(1.0f, 0.4f), onComplete));
    }

    public static void fadeOut(Actor actor, RunnableAction onComplete) {
        actor.addAction(Actions.sequence(Actions.alpha(0.0f, 0.3f), onComplete));
    }

    public static void slideInFromLeft(Actor actor, RunnableAction onComplete) {
        // Width 800 is used when the actor is not on a stage yet. The actor starts one stage width
        // off the left edge and ends centred for a 640-wide layout; for example, stage width 800
        // gives x = 80.
        float stageWidth = actor.getStage() != null ? actor.getStage().getWidth() : 800.0f;
        actor.setPosition(-stageWidth, actor.getY());
        actor.setVisible(true);
        actor.addAction(Actions.sequence(Actions.moveTo((stageWidth - 640.0f) / 2.0f, actor.getY(), 0.4f), onComplete));
    }

    public static void slideInFromTop(Actor actor, RunnableAction onComplete) {
        float targetY = actor.getY();
        // The actor jumps to y = 1344, then returns to its original y over 0.4 s with pow2Out
        // easing, fading in during the first 0.1 s.
        actor.setPosition(actor.getX(), 1344.0f);
        actor.setVisible(true);
        actor.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.parallel(Actions.alpha(1.0f, 0.1f), Actions.moveTo(actor.getX(), targetY, 0.4f, Interpolation.pow2Out)), onComplete));
    }

    public static void slideOutUp(Actor actor, RunnableAction onComplete) {
        // The actor moves to y = -1344, below the origin in libGDX's y-up coordinates, while
        // fading out over 0.4 s.
        actor.addAction(Actions.sequence(Actions.parallel(Actions.alpha(0.0f, 0.4f), Actions.moveTo(actor.getX(), -1344.0f, 0.4f)), onComplete));
    }

    public static void slideOutRight(Actor actor, RunnableAction onComplete) {
        // The actor shifts 800 units right over 0.3 s, and its alpha and visibility are left
        // unchanged.
        actor.addAction(Actions.sequence(Actions.moveBy(800.0f, 0.0f, 0.3f), onComplete));
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Euclidean distance scaled by unitScale; for example, a 3-4 offset gives 5 × 0.00328125 ≈
        // 0.0164.
        return ((float) Math.sqrt((dx * dx) + (dy * dy))) * GameConfig.unitScale;
    }

    public static boolean fileExists(String path) {
        return Gdx.files.internal(path).exists();
    }

    public static boolean fileExistsAsset(String path) {
        // With plain XML off, a .xml path is checked as .asq. String.replace swaps every ".xml" in
        // the path, not only the suffix.
        if (!GameConfig.keepXmlAssets) {
            path = path.replace(".xml", ".asq");
        }
        return Gdx.files.internal(path).exists();
    }

    public static Action createWobble(float duration, int count) {
        float half = duration / 2.0f;
        SequenceAction blink = Actions.sequence(Actions.alpha(0.6f, half), Actions.alpha(1.0f, half));
        float quarter = duration / 4.0f;
        Interpolation easing = Interpolation.smooth;
        // In each of count repeats, the actor dips to 60% opacity and back over duration. It also
        // rotates -20°, +40°, -20° over a quarter, half and quarter of duration, so it ends at its
        // starting angle.
        return Actions.repeat(count, Actions.parallel(blink, Actions.sequence(Actions.rotateBy(-20.0f, quarter, easing), Actions.rotateBy(40.0f, half, easing), Actions.rotateBy(-20.0f, quarter, easing))));
    }

    public static Group createWinPanelBottomTop() {
        Group group = new Group();
        Actor bottom = new TexturedSprite(Assets.getDialogScreenPak().findRegion("win_bg_bottom"));
        group.addActor(bottom);
        Actor top = new TexturedSprite(Assets.getDialogScreenPak().findRegion("win_bg_top"));
        // Pieces stack upward from y = 0. The group takes the bottom piece's width and the summed
        // heights, so every piece is taken to be as wide as the bottom one.
        top.setPosition(0.0f, bottom.getHeight());
        group.addActor(top);
        group.setSize(bottom.getWidth(), bottom.getHeight() + top.getHeight());
        return group;
    }

    public static ImageButton createButton() {
        ImageButton imageButton = new ImageButton(Assets.getDialogScreenPak().findRegion("btn_button_bg_green"));
        imageButton.setScale(0.65f);
        imageButton.setOrigin(1);
        // The label shows the localized "skip" string and is inset 5 units on each side of the
        // button's unscaled width.
        TextLabel textLabel = new TextLabel(LanguageManager.getInstance().getString("skip"), "button");
        textLabel.setPosition(5.0f, 30.0f);
        textLabel.setWidth(imageButton.getWidth() - 10.0f);
        textLabel.setAlignment(1);
        imageButton.addActor(textLabel);
        return imageButton;
    }

    public static SpriteAnimation createSprite(String name, String pakName) {
        // Both paths come from the names: sprite/<name>.xml for the animation and
        // sprite/<pakName>.pak for its atlas, which Assets.loadPak loads or reuses.
        return new SpriteAnimation("sprite/" + name + ".xml", Assets.loadPak("sprite/" + pakName + ".pak"));
    }

    public static SpriteAnimation createSpriteFromPak(String name, TextureAtlas atlas) {
        return new SpriteAnimation("sprite/" + name + ".xml", atlas);
    }

    public static Group createWinPanelThree() {
        Group group = new Group();
        Actor bottom = new TexturedSprite(Assets.getDialogScreenPak().findRegion("win_bg_bottom"));
        group.addActor(bottom);
        Actor center = new TexturedSprite(Assets.getDialogScreenPak().findRegion("win_bg_center"));
        center.setPosition(0.0f, bottom.getHeight());
        group.addActor(center);
        Actor top = new TexturedSprite(Assets.getDialogScreenPak().findRegion("win_bg_top"));
        // The top piece sits on the centre piece's upper edge, so the three pieces stack without
        // gaps.
        top.setPosition(0.0f, center.getY() + center.getHeight());
        group.addActor(top);
        group.setSize(bottom.getWidth(), bottom.getHeight() + center.getHeight() + top.getHeight());
        return group;
    }

    public static String decodeSafe(String text) {
        try {
            // Any exception from TextCodec becomes null, so callers must handle a null result;
            // readTextAsset passes it on unchanged.
            return TextCodec.decode(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(String text) {
        return TextCodec.encode(text);
    }

    public static String decodeSafeAlt(String text) {
        try {
            return TextCodec.decodeAlt(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static void fadeOutAndClose(final TextLabel textLabel, float duration, float offsetY) {
        textLabel.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        // The label fades in over 0.15 s while moving offsetY over duration, then fades out over
        // 0.15 s and removes itself from its parent.
        textLabel.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1.0f, 0.15f), Actions.moveBy(0.0f, offsetY, duration)), Actions.alpha(0.0f, 0.15f), Actions.run(new Runnable() {
            @Override
            public void run() {
                textLabel.remove();
            }
        })));
    }

    public static String readTextAsset(String path) {
        // A missing file still throws from readString; only a decoding failure turns into a null
        // return.
        if (GameConfig.keepXmlAssets) {
            return Gdx.files.internal(path).readString("UTF-8");
        }
        // Without plain XML assets, the encoded .asq file is read and decoded instead
        return decodeSafe(Gdx.files.internal(path.replace(".xml", ".asq")).readString("UTF-8"));
    }
}
