/*
 * Builds AppCompat alert dialogs: confirmDialog returns an unshown two-button dialog, while
 * simpleDialog and showErrorDialog show a one-button dialog at once.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import fr.zenberel.modules.common.R;

public class DialogUtils {

    /**
     * @return the dialog, to be shown by the caller; onConfirm runs on the positive button
     */
    public static AlertDialog confirmDialog(Context context, @StringRes int title, @StringRes int message,
                                           DialogInterface.OnClickListener onConfirm) {
        // The cancel button has no listener, so it only closes the dialog; onConfirm receives the
        // positive click.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static void showErrorDialog(Context context, String message) {
        // Differs from simpleDialog only in the fixed warning title.
        simpleDialog(context, context.getString(R.string.warning), message);
    }

    public static void simpleDialog(Context context, String title, String message) {
        // show builds and displays in one call; the dialog is not returned, so callers cannot
        // dismiss it themselves.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
