/*
 * Theme items of the HSP screens: an item is the app's string resource of that name (a colour such
 * as "#RRGGBB", a drawable name or an ImageView scale type), or null where the app defines none,
 * which keeps the layout's own look.
 */
package com.ixrorio.hsp.ui.view;

import android.widget.ImageView;

import com.ixrorio.hsp.ui.ResourceUtil;

public class HSPUiTheme {

    public String getUiThemeItem(String name) {
        int id = ResourceUtil.getResourceId(name, "string");
        return id == 0 ? null : ResourceUtil.getContext().getString(id);
    }

    /**
     * @return the scale type named, case aside (e.g. "fit_xy"), or null for an unknown name
     */
    public static ImageView.ScaleType getScaleType(String name) {
        for (ImageView.ScaleType scaleType : ImageView.ScaleType.values()) {
            if (scaleType.name().equalsIgnoreCase(name)) {
                return scaleType;
            }
        }
        return null;
    }
}
