/*
 * Shows short toasts through one shared instance. The positive and negative methods display
 * messages identically, and a null message shows nothing.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short confirmation toasts: positive after adding something, negative after removing it.
 */
public class ToastManager {

    private static final ToastManager INSTANCE = new ToastManager();

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void showPositiveToast(Context context, String message) {
        show(context, message);
    }

    public void showNegativeToast(Context context, String message) {
        show(context, message);
    }

    private void show(Context context, String message) {
        if (message == null) {
            return;
        }
        // The toast is built on the application context, not on the passed context.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
