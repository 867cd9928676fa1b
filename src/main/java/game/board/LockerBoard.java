package game.board;

import java.util.ArrayList;
import java.util.List;

import game.assets.Assets;
import app.thunder.AnimatedEffect;
import h6.g_2;
import k6.f_2;
import k6.j_2;
import l6.b0_2;

/**
 * Stack of gold lockers in rows of 3, 2 and 1, popped from the last one added (the top locker).
 */
public class LockerBoard extends j_2 {
    public List<f_2> lockers;
    private int shineIndex;

    public LockerBoard() {
        final float scale = 0.7777778f;
        K0(new TextureImage(Assets.getGameAtlas().l("big_locker"), 140, 140));
        lockers = new ArrayList<>();
        final float width = Assets.getGameAtlas().l("big_locker_gold").c() * scale;
        final float height = Assets.getGameAtlas().l("big_locker_gold").b() * scale;

        // Locker spacing uses the same 0.7777778 scale as the textures: 40 * 0.7777778 = 31.1.
        final float delta = 40*scale;
        final float y1 = 29.555555f;
        final float y2 = 52.11111f;
        final float y3 = 74.666664f;

        int size = 3;
        final float x1 = 24.88889f;
        for(int i=0;i<size;i++){
            f_2 locker = new TextureImage(Assets.getGameAtlas().l("big_locker_gold"), width, height);
            locker.q0(x1+i*delta, y1);
            K0(locker);
            lockers.add(locker);
        }

        // Each row starts half a locker width further right, which centres it over the gaps of the
        // row below.
        final float x2 = x1 + width/2f;
        size = 2;
        for(int i=0;i<size;i++){
            f_2 locker = new TextureImage(Assets.getGameAtlas().l("big_locker_gold"), width, height);
            locker.q0(x2+i*delta, y2);
            K0(locker);
            lockers.add(locker);
        }

        final float x3 = x2 + width/2f;
        size = 1;
        for(int i=0;i<size;i++){
            f_2 locker = new TextureImage(Assets.getGameAtlas().l("big_locker_gold"), width, height);
            locker.q0(x3+i*delta, y3);
            K0(locker);
            lockers.add(locker);
        }
        // Shine starts on the last locker added, the top one, and works down through the list.
        shineIndex = lockers.size()-1;
        scheduleShine();
        v0(140,140);
    }

    /**
     * Waits 3 to 6 seconds, shines one locker, then reschedules itself, so one chain stays
     * running.
     */
    private void scheduleShine() {
        j(b0_2.D(b0_2.e(g_2.n(3, 6)), b0_2.v(new Runnable() {
            @Override
            public void run() {
                // After the bottom locker the index wraps to the top again; with no lockers left
                // the chain stops for good.
                if (shineIndex < 0) {
                    shineIndex = lockers.size() - 1;
                    if (shineIndex < 0) {
                        return;
                    }
                }
                // If lockers were popped since the last run, the index can be past the end; then
                // nothing plays and the chain ends.
                if (shineIndex < lockers.size()){
                    f_2 locker = lockers.get(shineIndex);
                    f_2 effect = new AnimatedEffect(Assets.getEffectsAtlas().k("big_locker_gold_shine"), 0.08f, 1);
                    effect.v0(locker.J(), locker.y());
                    effect.q0(locker.K(), locker.M());
                    L0(locker, effect);
                    shineIndex--;
                    scheduleShine();
                }
            }
        })));
    }

    /**
     * Returns null on an empty board; otherwise removes and returns the top locker.
     */
    public f_2 popLocker(){
        if (lockers.size() > 0){
            f_2 locker = lockers.get(lockers.size()-1);
            lockers.remove(lockers.size()-1);
            return locker;
        }
        return null;
    }
}
