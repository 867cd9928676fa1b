// Stand-in for androidx.loader's Loader: used only by the sign-in internals, which nothing runs (see LoaderManager).
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    public Loader(Context context) {
    }
}
