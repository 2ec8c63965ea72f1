/*
 * Reads the orientation from the application context's current resource configuration, for example
 * portrait or landscape.
 */
package com.ixrorio.hsp.ui;

/** The device's current orientation (Configuration.ORIENTATION_*). */
public final class DeviceController {
    private DeviceController() {}

    public static int getOrientation() {
        return ResourceUtil.getContext().getResources().getConfiguration().orientation;
    }
}
