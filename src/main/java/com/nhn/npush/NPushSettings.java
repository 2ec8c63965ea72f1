/*
 * Keeps the class name of the app's push intent service, stored in a private preferences file and
 * cached in a static field after the first read. When nothing is stored, the default is the
 * package name plus .NPushIntentService.
 */
package com.nhn.npush;

import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.nni.Logger;

public class NPushSettings {
    static final String KEY_CLASSNAME = "className";
    private static String intentServiceClassName = null;
    static final String PREF_CLASSNAME = "class_name";

    public static String getIntentServiceClassName (final Context context) {
        // Once the cache is filled, later calls return it without reading preferences again.
        if (intentServiceClassName == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_CLASSNAME,  Context.MODE_PRIVATE);
            String className = prefs.getString(KEY_CLASSNAME, null);
            if (className == null) {
                className = context.getPackageName() + BaseIntentService.DEFAULT_INTENT_SERVICE_CLASS_NAME;
            }
            intentServiceClassName = className;
        }
        Logger.d("[NPushSettings] Get IntentService ClassName : " + intentServiceClassName);
        return intentServiceClassName;
    }

    public static void setIntentServiceClassName(final Context context, final String className) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_CLASSNAME,  Context.MODE_PRIVATE);
        // commit writes synchronously before the cache is updated, so the next read matches what
        // was stored.
        prefs.edit().putString(KEY_CLASSNAME, className).commit();
        intentServiceClassName = className;
        Logger.d("[NPushSettings] Set IntentService ClassName : " + className);
    }

}
