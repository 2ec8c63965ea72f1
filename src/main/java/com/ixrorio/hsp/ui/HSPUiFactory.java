/*
 * The table of HSP screens by action. Registering an action again replaces its entry; getUiUri
 * returns the registered HSPUiUri itself, or null for an action never registered.
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HSPUiFactory {

    private static final Map<String, HSPUiUri> sUiUris = new HashMap<String, HSPUiUri>();

    private HSPUiFactory() {
    }

    public static HSPUiUri registerUiUri(String action, String className) {
        return registerUiUri(action, className, new HashMap<String, String>());
    }

    /**
     * @param parameter
     *            a query such as "_topbarShow=false&_gnbShow=false"
     */
    public static HSPUiUri registerUiUri(String action, String className, String parameter) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (parameter != null) {
            for (String pair : parameter.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return registerUiUri(action, className, parameters);
    }

    public static HSPUiUri registerUiUri(String action, String className, Map<String, String> parameter) {
        HSPUiUri uiUri = new HSPUiUri(action, className, parameter);
        synchronized (sUiUris) {
            sUiUris.put(action, uiUri);
        }
        return uiUri;
    }

    public static HSPUiUri getUiUri(String action) {
        synchronized (sUiUris) {
            return sUiUris.get(action);
        }
    }
}
