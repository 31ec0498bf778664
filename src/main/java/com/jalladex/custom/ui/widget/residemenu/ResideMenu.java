/*
 * Keeps an open flag next to its visibility. It starts hidden and closed, and close clears the
 * flag and hides it again.
 */
package com.jalladex.custom.ui.widget.residemenu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A side menu that is open or closed.
 */
public class ResideMenu extends FrameLayout {

    private boolean opened;

    public ResideMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
        setVisibility(GONE);
    }

    public interface ResideMenuListener {
        void openMenu();

        void closeMenu();
    }
}
