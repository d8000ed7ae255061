/*
 * Each launcher builds an implicit intent from a URI scheme and passes it to safelyStartActivity,
 * which logs instead of throwing when no app can handle it.
 */
package fr.zenberel.modules.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number, mail address, place, web page or store page to the apps of the device.
 */
public class IntentUtils {

    public static void launchPhone(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        safelyStartActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void launchMail(Context context, String to, String subject) {
        // SENDTO with a mailto URI limits the choice to mail apps; the subject travels as an
        // extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        safelyStartActivity(context, intent);
    }

    public static void launchMap(Context context, String label, double latitude, double longitude) {
        // The label is URI-encoded so that spaces or parentheses in it don't break the query, e.g.
        // "geo:48.8,2.3?q=48.8,2.3(Town%20Hall)".
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(label) + ")");
        safelyStartActivity(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void launchWebBrowser(Context context, String url) {
        safelyStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void launchPlayStore(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Falls back to the web page of the store when no installed app resolves the market URI.
        if (market.resolveActivity(context.getPackageManager()) == null) {
            market = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        safelyStartActivity(context, market);
    }

    /**
     * Starts the activity; nothing happens when no app can handle the intent.
     */
    public static void safelyStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // still reaches the caller.
            Logger.warn("No activity for " + intent, e);
        }
    }
}
