/*
 * Wraps DynamicMapFragment with view binding and thread handling but no arguments or injected
 * beans. onCreate registers the fragment on its own notifier; after the view is created,
 * onViewChanged binds itemPopup and runs afterViews. recursiveLoadMarkersImage is always handed to
 * a background task, and refreshMarkerIcon always reaches the superclass on the main thread, and
 * only while the view exists.
 */
package fr.zenberel.modules.dynamic.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DynamicMapFragment that binds the popup and runs afterViews once the view exists, loads the category
 * icons in the background (Picasso's get() blocks) and swaps them in on the main thread.
 */
public final class DynamicMapFragment_ extends DynamicMapFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * True outside the span between onCreateView and onDestroyView; refreshMarkerIcon is skipped
     * while it is true.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens while this fragment's notifier is current, and the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which binds itemPopup before afterViews uses it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        itemPopup = null;
        viewDestroyed_ = true;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        itemPopup = hasViews.internalFindViewById(R.id.itemPopup);
        afterViews();
    }

    @Override
    protected void recursiveLoadMarkersImage(final Category root) {
        // Each call queues a separate task, so the superclass load runs off the main thread and
        // the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DynamicMapFragment_.super.recursiveLoadMarkersImage(root);
                } catch (final Throwable e) {
                    // Any failure is handed to the default uncaught-exception handler together
                    // with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void refreshMarkerIcon(final BitmapDescriptor selected, final BitmapDescriptor normal, final long categoryId) {
        // On the main thread the icon swap runs inline; from any other thread it is posted, and it
        // is dropped if the view was destroyed before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshMarkerIcon(selected, normal, categoryId);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DynamicMapFragment_.super.refreshMarkerIcon(selected, normal, categoryId);
                    }
                }
            }, 0L);
        }
    }
}
