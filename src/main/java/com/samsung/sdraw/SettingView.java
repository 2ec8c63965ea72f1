/*
 * A concrete setting view that adds nothing of its own: each constructor passes its arguments
 * unchanged to the matching AbstractSettingView constructor, including the two that take
 * configuration value and string maps.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;

public class SettingView extends AbstractSettingView {

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingView(Context context) {
        super(context);
    }

    public SettingView(Context context, HashMap<String, Integer> configValues) {
        super(context, configValues);
    }

    public SettingView(Context context, HashMap<String, Integer> configValues, HashMap<String, String> configStrings) {
        super(context, configValues, configStrings);
    }

}
