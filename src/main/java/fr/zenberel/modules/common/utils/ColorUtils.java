package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.Locale;

public class ColorUtils {

    /**
     * Parses "#RRGGBB" / "#AARRGGBB" (or a colour name); 0 (transparent) when null or invalid.
     */
    public static int parseColor(String color) {
        if (color == null) {
            return 0;
        }
        try {
            // The result is 0 when the text can't be parsed, which is the same value as a parsed
            // "#00000000".
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Parses a CSS-like "#RRGGBBAA" (alpha last) or "#RRGGBB" into an Android ARGB int.
     */
    public static int parseRGBAColor(String color, int defaultColor) {
        if (color == null) {
            return defaultColor;
        }
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            if (hex.length() == 8) {
                // Parsed as a long because eight hex digits can exceed the int range. "#11223344"
                // gives alpha 0x44 moved to the top and 0x112233 below it, so 0x44112233.
                long rgba = Long.parseLong(hex, 16);
                return (int) (((rgba & 0xFF) << 24) | (rgba >> 8));
            } else if (hex.length() == 6) {
                // Six digits get full alpha. Other lengths, such as "#FFF", return the default.
                return (int) (0xFF000000L | Long.parseLong(hex, 16));
            }
        } catch (NumberFormatException e) {
            // falls back to the default below
        }
        return defaultColor;
    }

    /**
     * CSS form "#RRGGBB" of a colour (alpha dropped).
     */
    public static String toHexString(int color) {
        // 0x80FF0000 gives "#FF0000".
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    public static int getColorFromAttr(Context context, int attr) {
        return ResourceUtil.getColor(context, attr);
    }
}
