/*
 * Creates AdManager_ objects that keep the context and root fragment they were made with. init_
 * has nothing to inject, so construction only stores these two references.
 */
package fr.zenberel.app.ad;

import android.content.Context;

/**
 * Factory wrapper for AdManager (default scope: one instance per call).
 */
public final class AdManager_
    extends AdManager
{

    private Context context_;
    private Object rootFragment_;

    private AdManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AdManager_ getInstance_(Context context, Object rootFragment) {
        return new AdManager_(context, rootFragment);
    }

    private void init_() {
    }
}
