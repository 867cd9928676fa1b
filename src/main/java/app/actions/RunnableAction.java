package app.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

/** Runs a runnable once. */
public class RunnableAction extends Action {
    private Runnable runnable;
    private boolean ran;

    @Override
    public boolean act (float delta) {
        // The flag keeps the runnable from running twice until restart.
        if (!ran) {
            ran = true;
            execute();
        }
        return true;
    }

    @Override
    public void restart () {
        ran = false;
    }

    public Runnable getRunnable () {
        return runnable;
    }

    /** Runs the runnable while this action is detached from its pool. */
    public void execute () {
        Pool pool = getPool();
        setPool(null); // Ensure this action can't be returned to the pool while executing.
        try {
            runnable.run();
        } finally {
            // Restored in finally, so an exception from the runnable still reattaches the pool.
            setPool(pool);
        }
    }

    public void setRunnable (Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void reset () {
        super.reset();
        runnable = null;
    }
}
