/*
 * Draws a big locker background and six gold lockers stacked as rows of three, two and one, each
 * row shifted right by half a locker width and raised. The lockers list keeps them bottom row
 * first, so popLocker hands out the top one first. A self-rescheduling action plays a shine over
 * one locker every 3 to 6 seconds, walking shineIndex down from the last locker and wrapping back
 * to the last after index 0.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

import game.scene.Assets;
import app.thunder.AnimatedEffect;

public class LockerBoard extends Group {
    /**
     * Public and shortened by popLocker; the shine loop reads it each time it fires.
     */
    public List<Actor> lockers;
    private int shineIndex;

    public LockerBoard() {
        final float scale = 0.7777778f;
        addActor(new TextureImage(Assets.getMainIconPak().findRegion("big_locker"), 140, 140));
        lockers = new ArrayList<>();
        final float width = Assets.getMainIconPak().findRegion("big_locker_gold").getRegionWidth() * scale;
        final float height = Assets.getMainIconPak().findRegion("big_locker_gold").getRegionHeight() * scale;

        // Horizontal step between lockers in a row, about 31.1.
        final float delta = 40*scale;
        final float y1 = 29.555555f;
        final float y2 = 52.11111f;
        final float y3 = 74.666664f;

        int size = 3;
        final float x1 = 24.88889f;
        for(int i=0;i<size;i++){
            Actor locker = new TextureImage(Assets.getMainIconPak().findRegion("big_locker_gold"), width, height);
            locker.setPosition(x1+i*delta, y1);
            addActor(locker);
            lockers.add(locker);
        }

        final float x2 = x1 + width/2f;
        size = 2;
        for(int i=0;i<size;i++){
            Actor locker = new TextureImage(Assets.getMainIconPak().findRegion("big_locker_gold"), width, height);
            locker.setPosition(x2+i*delta, y2);
            addActor(locker);
            lockers.add(locker);
        }

        final float x3 = x2 + width/2f;
        size = 1;
        for(int i=0;i<size;i++){
            Actor locker = new TextureImage(Assets.getMainIconPak().findRegion("big_locker_gold"), width, height);
            locker.setPosition(x3+i*delta, y3);
            addActor(locker);
            lockers.add(locker);
        }
        // The shine starts on the last locker added, the single one on top.
        shineIndex = lockers.size()-1;
        scheduleShine();
        setSize(140,140);
    }

    private void scheduleShine() {
        // MathUtils.random with int bounds gives a whole number of seconds from 3 to 6 inclusive.
        addAction(Actions.sequence(Actions.delay(MathUtils.random(3, 6)), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (shineIndex < 0) {
                    shineIndex = lockers.size() - 1;
                    // An empty list ends the loop here, since no new action is scheduled.
                    if (shineIndex < 0) {
                        return;
                    }
                }
                if (shineIndex < lockers.size()){
                    Actor locker = lockers.get(shineIndex);
                    Actor effect = new AnimatedEffect(Assets.getMainEffectPak().createSprites("big_locker_gold_shine"), 0.08f, 1);
                    effect.setSize(locker.getWidth(), locker.getHeight());
                    effect.setPosition(locker.getX(), locker.getY());
                    // addActorAfter draws the shine just above its locker.
                    addActorAfter(locker, effect);
                    shineIndex--;
                    scheduleShine();
                }
            }
        })));
    }

    /**
     * Removes the last locker from the list only, leaving it on stage for the caller; returns null
     * once the list is empty.
     */
    public Actor popLocker(){
        if (lockers.size() > 0){
            Actor locker = lockers.get(lockers.size()-1);
            lockers.remove(lockers.size()-1);
            return locker;
        }
        return null;
    }
}
