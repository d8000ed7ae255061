/*
 * Appends a density query parameter to an icon URL so the server can pick an image size for the
 * screen; kiosk mode always asks for XXHDPI.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import fr.zenberel.modules.common.config.ClientConfig;

public class ServerUtils {

    public static String getIconUrlDependingOnScreenDPI(Context context, String iconLink) {
        String result = iconLink;

        // The separator depends on an existing query: icon.png at density 2 becomes
        // icon.png?density=XHDPI, and icon.png?v=1 at density 3 becomes
        // icon.png?v=1&density=XXHDPI.
        boolean firstQuestionMark = !iconLink.contains("?");

        String queryBegin = (firstQuestionMark ? "?" : "&") + "density=";

        if (ClientConfig.getInstance().kiosk) {
            result += queryBegin +  "XXHDPI";
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float dp = metrics.density;

            if (dp <= 1) {
                result += queryBegin +  "MDPI";
            } else if (dp <= 1.5) {
                result += queryBegin +  "HDPI";
            } else if (dp <= 2) {
                result += queryBegin +  "XHDPI";
            } else {
                result += queryBegin +  "XXHDPI";
            }
        }

        return result;
    }
}
