package fr.zenberel.modules.common.utils;

import android.content.Context;

public class DeviceUtils {

    /**
     * Width of the display in pixels.
     */
    public static int getDeviceWidth(Context context) {
        // This comes from the current resources, so the value follows rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
