// Stand-in for appcompat's PopupMenu (obfuscated f0_2: a() = getMenu, b() = getMenuInflater, c() = setOnMenuItemClickListener, d() = show) over the framework PopupMenu; the served appcompat aar can't work here: its classes need the R classes and merged resources that only the Android Gradle build generates.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class f0_2 {
    private final PopupMenu popupMenu;

    public f0_2(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
    }

    public Menu a() {
        return popupMenu.getMenu();
    }

    public MenuInflater b() {
        return popupMenu.getMenuInflater();
    }

    public void c(OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(listener::onMenuItemClick);
    }

    public void d() {
        popupMenu.show();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
