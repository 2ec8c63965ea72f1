/*
 * Names one HSP screen: the action it is registered under, the ContentViewContainer class that
 * shows it and its parameters (those starting with "_" steer the launcher, the others the view).
 * HSPUiFactory hands out the registered instance, so a parameter set on it holds for the next
 * launch.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public class HSPUiUri {

    private final String action;

    private final String className;

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    HSPUiUri(String action, String className, Map<String, String> parameters) {
        this.action = action;
        this.className = className;
        this.parameters.putAll(parameters);
    }

    public String getAction() {
        return action;
    }

    public String getClassName() {
        return className;
    }

    public boolean containsParameter(String key) {
        return parameters.containsKey(key);
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void setParameter(Map<String, String> parameter) {
        parameters.putAll(parameter);
    }

    /**
     * The action with the parameters as a query, e.g. "auth.welcome?_topbarShow=false".
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(action);
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            text.append(separator).append(parameter.getKey()).append('=').append(parameter.getValue());
            separator = '&';
        }
        return text.toString();
    }
}
