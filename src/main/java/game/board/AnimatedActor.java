/*
 * Plays a libGDX particle effect as a scene2d actor that ignores touches and removes itself from
 * its parent once the effect completes. Position and scale go straight to the effect, so the
 * actor's own x, y and scale stay unchanged.
 */
package game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class AnimatedActor extends Actor {
    ParticleEffect animation;

    public AnimatedActor(String fileName,TextureAtlas atlas) {
        setTouchable(Touchable.disabled);
        animation=new ParticleEffect();
        animation.load(Gdx.files.internal(fileName),atlas);
    }
    public AnimatedActor(ParticleEffect effect) {
        setTouchable(Touchable.disabled);
        // The effect is copied, so several actors can play the same template independently.
        animation=new ParticleEffect(effect);

    }
    public void resetAnimation(){
        animation.reset();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        animation.update(delta);
        // A finished effect is removed on the same frame. After resetAnimation the actor must be
        // added back to be seen again.
        if(animation.isComplete()) remove();
    }

    @Override
    public void setPosition(float x,float y){
        animation.setPosition(x,y);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        animation.draw(batch);
    }

    @Override
    public void setScale(float scale){
        animation.scaleEffect(scale);
    }


}
