package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/** The game's activity and its resources, looked up by name. */
public final class ResourceUtil {
    private static volatile Context sContext;

    private ResourceUtil() {}

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** The game's activity, or null when only an application context is known. */
    public static Activity getActivity() {
        return sContext instanceof Activity ? (Activity) sContext : null;
    }

    /** The id of a resource by name and type ("layout", "drawable", "string", "id", "raw"); 0 when there is none. */
    public static int getResourceId(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static View getLayout(String name) {
        return LayoutInflater.from(sContext).inflate(getResourceId(name, "layout"), null);
    }

    public static Drawable getDrawable(String name) {
        int id = getResourceId(name, "drawable");
        return id == 0 ? null : sContext.getResources().getDrawable(id, null);
    }

    public static String getString(String name) {
        int id = getResourceId(name, "string");
        return id == 0 ? name : sContext.getString(id);
    }
}
