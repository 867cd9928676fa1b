/*
 * Reads each animation element of the xml into a Clip (frames, frame duration, loop, optional
 * offset) keyed by name; the first one becomes current. act advances time, and for a non-looping
 * clip fires onComplete and removes the actor once the last frame has passed. draw picks the frame
 * for the current time and places it relative to the actor's position, keeping the pivot at that
 * point. The copy constructor shares the parsed clips map, so one xml parse can feed many actors.
 */
package sprite;

import app.game.GameView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Plays the named frame animations of a sprite/<name>.xml file with the regions of an atlas. The
 * position is the anchor point; each frame is drawn centred on it unless the xml gives an offset.
 * A non-looping animation runs its onComplete and removes the actor when it ends.
 */
public class SpriteAnimation extends Actor {
    /**
     * One named animation with its placement: centred, or drawn from the anchor plus
     * offsetX/offsetY.
     */
    static class Clip {
        Animation<TextureRegion> animation;
        boolean loop;
        boolean centred;
        float offsetX, offsetY;
    }

    private final ObjectMap<String, Clip> clips;
    private Clip clip;
    private float time;
    private boolean playing = true;
    private GameView.Callback onComplete;

    public SpriteAnimation(String xmlPath, TextureAtlas atlas) {
        clips = new ObjectMap<>();
        XmlReader.Element root = new XmlReader().parse(Gdx.files.internal(xmlPath));
        String first = null;
        for (XmlReader.Element e : root.getChildrenByName("animation")) {
            Clip c = new Clip();
            String frames = e.getAttribute("frames");
            Array<TextureRegion> regions = new Array<>();
            // Collects the indexed frames that share the frames name; with none, falls back to a
            // single region of that name.
            for (TextureAtlas.AtlasRegion r : atlas.findRegions(frames)) regions.add(r);
            if (regions.size == 0) regions.add(atlas.findRegion(frames));
            c.loop = e.getBooleanAttribute("loop", false);
            c.animation = new Animation<>(e.getFloatAttribute("duration", 0.1f), regions,
                    c.loop ? Animation.PlayMode.LOOP : Animation.PlayMode.NORMAL);
            // Centred only when both x and y are absent; giving just one makes the other offset 0.
            c.centred = e.getAttribute("x", null) == null && e.getAttribute("y", null) == null;
            c.offsetX = e.getFloatAttribute("x", 0);
            c.offsetY = e.getFloatAttribute("y", 0);
            String name = e.getAttribute("name", "default");
            clips.put(name, c);
            // The first animation in the file becomes the one that plays.
            if (first == null) first = name;
        }
        clip = clips.get(first);
    }

    public SpriteAnimation(SpriteAnimation template) {
        // Shares the template's clips map, not a copy. time, playing and onComplete start fresh,
        // not taken from the template.
        clips = template.clips;
        clip = template.clip;
    }

    public void setAnimation(String name) {
        clip = clips.get(name);
        time = 0;
        playing = true;
    }

    public void start() {
        time = 0;
        playing = true;
    }

    public void setOnComplete(GameView.Callback listener) {
        onComplete = listener;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!playing || clip == null) return;
        time += delta;
        // A looping clip never finishes; a non-looping one calls onComplete before the actor is
        // removed.
        if (!clip.loop && clip.animation.isAnimationFinished(time)) {
            playing = false;
            if (onComplete != null) onComplete.run();
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (clip == null) return;
        TextureRegion frame = clip.animation.getKeyFrame(time);
        if (frame == null) return;
        float w = frame.getRegionWidth(), h = frame.getRegionHeight();
        // Centred frames start half a frame left and down: a 64x48 frame is drawn from (x - 32, y
        // - 24).
        float ox = clip.centred ? -w / 2 : clip.offsetX;
        float oy = clip.centred ? -h / 2 : clip.offsetY;
        // Keeps a copy of the batch colour so the tint here does not affect later draws.
        Color old = batch.getColor().cpy();
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // The pivot is given relative to the frame's corner, so subtracting the offset keeps
        // rotation and scale around the anchor plus the actor's origin.
        batch.draw(frame, getX() + ox, getY() + oy, getOriginX() - ox, getOriginY() - oy, w, h,
                getScaleX(), getScaleY(), getRotation());
        batch.setColor(old);
    }
}
