package fr.zenberel.modules.common.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import java.io.IOException;

import fr.zenberel.modules.common.R;

/**
 * Switches a screen between its loading, data, empty and error views (and the container of a screen that
 * waits for permissions); only the view of the current state is visible.
 */
public class UIStateDelegate {

    /**
     * PERMISSIONS shows only the container. The other states hide it.
     */
    public enum UIState {
        LOADING, DATA, EMPTY, ERROR, PERMISSIONS
    }

    private final View loading;
    private final View content;
    private final View empty;
    private final View error;
    private final View container;

    /**
     * Any view may be null. Null views are skipped by every call.
     */
    public UIStateDelegate(View loading, View content, View empty, View error, View container) {
        this.loading = loading;
        this.content = content;
        this.empty = empty;
        this.error = error;
        this.container = container;
    }

    /**
     * Finds the loading, empty and error views by their common ids (R.id.loading, R.id.empty, R.id.error)
     * in root, and the content by contentId.
     */
    public UIStateDelegate(View root, @IdRes int contentId) {
        // A null root gives a delegate with no views, where every state change does nothing.
        this(root == null ? null : root.findViewById(R.id.loading),
                root == null ? null : root.findViewById(contentId),
                root == null ? null : root.findViewById(R.id.empty),
                root == null ? null : root.findViewById(R.id.error),
                null);
    }

    public void setState(UIState state) {
        // Exactly one view ends up VISIBLE. The rest are GONE, so they take no layout space.
        show(loading, state == UIState.LOADING);
        show(content, state == UIState.DATA);
        show(empty, state == UIState.EMPTY);
        show(error, state == UIState.ERROR);
        show(container, state == UIState.PERMISSIONS);
    }

    public void error() {
        error(error == null ? null : error.getContext().getString(R.string.rest_errorGeneric));
    }

    /**
     * Error state, telling a missing network (an IOException along the causes) from other failures.
     */
    public void error(Exception exception) {
        // Without an error view there is no Context to read a message, so only the state changes.
        if (error == null) {
            setState(UIState.ERROR);
            return;
        }
        Throwable cause = exception;
        // Walks the cause chain. For example, a wrapper whose cause is a SocketTimeoutException,
        // an IOException, shows the no-network text. A null exception gives the generic text.
        while (cause != null && !(cause instanceof IOException)) {
            cause = cause.getCause();
        }
        error(error.getContext().getString(cause != null ? R.string.lp_common_no_network_error : R.string.rest_errorGeneric));
    }

    public void error(String message) {
        // The text changes only on a TextView. A null message keeps the text already shown.
        if (error instanceof TextView && message != null) {
            ((TextView) error).setText(message);
        }
        setState(UIState.ERROR);
    }

    public void setEmptyText(String text) {
        // An empty view that is not a TextView is left as it is.
        if (empty instanceof TextView) {
            ((TextView) empty).setText(text);
        }
    }

    public void setEmptyText(@StringRes int text) {
        if (empty instanceof TextView) {
            ((TextView) empty).setText(text);
        }
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
