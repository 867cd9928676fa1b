// Stand-in for androidx.loader's LoaderManager (only LoaderCallbacks): used only by the sign-in internals, which nothing runs; the served aar would also need androidx core, lifecycle-livedata and -viewmodel aars.
package androidx.loader.app;

import android.os.Bundle;

import androidx.loader.content.Loader;

public abstract class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }
}
