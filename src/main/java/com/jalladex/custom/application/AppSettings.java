package com.jalladex.custom.application;

import android.content.Context;

/**
 * Held by LYAppContext; it keeps nothing of its own yet.
 */
public class AppSettings {

    /**
     * Takes the context but keeps no reference to it.
     */
    public AppSettings(Context context) {
    }
}
