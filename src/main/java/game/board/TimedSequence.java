package game.board;

import app.game.GameView;

/**
 * Plays frames from a timeline; every transform change is copied to each frame, because only the
 * current frame draws.
 */
public class TimedSequence extends k6.f_2 {
    o6.c_2<t5.l_2> items;
    t5.l_2 currentItem;

    t5.a_2 timeline;
    float elapsed = 0f;

    private GameView.Runnable2 onFinished;

    private boolean finishedFlag = false;

    t5.l_2 firstItem;
    private boolean callbackFired = false;

    public TimedSequence(o6.c_2<t5.l_2> ranimations, float duration, int loops) {
        super();

        items = ranimations;

        // The last frame acts as the marker; each time the timeline reaches it, onFinished fires
        // once.
        firstItem = items.get(items.c - 1);

        //Reverse back animations and repeat
        o6.c_2<t5.l_2> reversed = new o6.c_2<>(7);
        for(int k=items.c-2;k>=7;k--)
            reversed.a(items.get(k));
        for(int k=8;k<items.c;k++)
            reversed.a(items.get(k));

        // Each loop appends the reversed and forward sequences again, which lengthens the list
        // that the timeline was given.
        while (loops > 0) {
            items.c(reversed);

            loops--;
        }

        // load items
        if (items.c > 0) {
            timeline = new t5.a_2<>(duration, ranimations, t5.a_2.b_2.NORMAL);

            currentItem = (t5.l_2) timeline.a(0f);
            super.v0(currentItem.z(), currentItem.u());
        }
    }

    public void setOnFinished(GameView.Runnable2 action) {
        onFinished = action;
    }

    @Override
    protected void F0() {
        super.F0();

        for (t5.l_2 item: items) {
            item.O(J(), y());
        }
    }

    @Override
    protected void a0() {
        super.a0();

        for (t5.l_2 item: items) {
            item.K(K(), M());
        }
    }

    @Override
    public void f0(float degrees) {
        super.f0(degrees);

        for (t5.l_2 item: items) {
            item.L(D());
        }
    }

    @Override
    public void h0(float scaleX, float scaleY) {
        super.h0(scaleX, scaleY);

        for (t5.l_2 item: items) {
            item.N(E(), F());
        }
    }

    @Override
    public void i(float delta) {
        super.i(delta);

        elapsed += delta;
        // Negative elapsed works as a start delay: nothing updates or draws until it reaches zero.
        if (elapsed < 0) return;

        currentItem = (t5.l_2) timeline.a(elapsed);

        // finishedFlag makes onFinished fire once per visit to the marker frame, not on every tick
        // spent there.
        if (firstItem.equals(currentItem)) {
            if (!finishedFlag) {
                if (onFinished != null)
                    onFinished.run();

                finishedFlag = true;
            }
        }else
            finishedFlag = false;

        // In NORMAL mode the actor removes itself 0.2 s after the timeline ends, and callbackFired
        // ensures this is queued only once.
        if(timeline.c() == t5.a_2.b_2.NORMAL && timeline.d(elapsed) && !callbackFired) {
            callbackFired = true;

            l6.w0_2 finished = l6.b0_2.v(new Runnable() {
                @Override
                public void run() {
                    b0();
                }
            });

            l6.o0_2 finish = l6.b0_2.D(l6.b0_2.c(0, 0.2f), finished);
            j(finish);
        }
    }

    @Override
    public void n0(float originX, float originY) {
        super.n0(originX, originY);

        for (t5.l_2 item: items) {
            item.H(originX, originY);
        }
    }

    @Override
    public void o0(int align) {
        super.o0(align);

        for (t5.l_2 item: items) {
            item.I();
        }
    }

    @Override
    public void r(final t5.b_2 batch, final float parentAlpha) {
        if (elapsed < 0) return;

        if (currentItem != null) {
            currentItem.G(w());
            currentItem.s(batch);
        }
    }

    @Override
    public void s0(float scaleX) {
        super.s0(scaleX);

        for (t5.l_2 item: items) {
            item.L(D());
        }
    }

    /**
     * Uniform scale is routed through u0 so the frames pick up the change.
     */
    @Override
    public void t0(float scale) {
        u0(scale, scale);
    }

    @Override
    public void u0(float width, float height) {
        super.u0(width, height);

        for (t5.l_2 item: items) {
            item.N(E(), F());
        }
    }

}
