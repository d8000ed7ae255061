/*
 * Wraps DynamicFragment with argument reading, bean injection, view binding and main-thread
 * dispatch. onCreate installs this fragment's notifier as the current one just long enough for
 * init_ to register the fragment, read its arguments and fetch the manager and adapter. When the
 * view is created, the notifier calls onViewChanged, which looks up the four views and runs
 * afterViews. onDataLoaded, setLoadingState and redirectDataModel always reach the superclass on
 * the main thread, and only while a view exists; onDestroyView clears the view fields and stops
 * those calls.
 */
package fr.zenberel.modules.dynamic.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DynamicFragment that reads the arguments, injects the manager and adapter, binds the views then runs
 * afterViews, and moves UI calls onto the main thread. Create it through builder().
 */
public final class DynamicFragment_ extends DynamicFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder and injectFragmentArguments_; the builder writes four of
     * them, and the other three are read only when the arguments bundle already carries them.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * True from construction until onCreateView and again after onDestroyView; the dispatching
     * overrides below drop their call while it is true, so UI work never runs against a missing
     * view.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is put back after
        // super.onCreate so views built elsewhere later do not report to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so arguments, manager and adapter are already set when
        // DynamicFragment's own onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whatever notifier is current, which here is onViewChangedNotifier_ because
        // of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        manager = DynamicManager_.getInstance_(getActivity());
        // ItemAdapter_.getInstance_ builds a new adapter on every call, so each fragment creation
        // gets its own.
        adapter = ItemAdapter_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so internalFindViewById can search the inflated layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when there is no layout to
        // search.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass has handled the new view, which leads to onViewChanged on
        // this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the destroyed layout can be collected; the flag is set
        // last.
        contentView_ = null;
        recyclerView = null;
        filters = null;
        mapContainer = null;
        emptyText = null;
        viewDestroyed_ = true;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields are bound before afterViews so it can use any of them.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        filters = hasViews.internalFindViewById(R.id.filters);
        mapContainer = hasViews.internalFindViewById(R.id.mapContainer);
        emptyText = hasViews.internalFindViewById(R.id.emptyText);
        afterViews();
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Only keys present in the bundle overwrite a field; with no bundle, or a missing key, the
     * field keeps its prior value.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(TOP_IMAGE_ARG)) {
                topImage = args.getString(TOP_IMAGE_ARG);
            }
            if (args.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = args.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args.containsKey(ANALYTICS_ARG)) {
                analytics = args.getString(ANALYTICS_ARG);
            }
            if (args.containsKey(THEME_ID_ARG)) {
                themeId = args.getInt(THEME_ID_ARG);
            }
        }
    }

    @Override
    protected void onDataLoaded(final Configuration configuration, final List<Item> items) {
        // On the main thread the call runs inline; from any other thread it is posted with no
        // delay, and the view check happens when it runs, so a result arriving after the view is
        // gone is dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataLoaded(configuration, items);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super call reaches DynamicFragment's version; calling
                        // onDataLoaded here would re-enter this override.
                        DynamicFragment_.super.onDataLoaded(configuration, items);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Same dispatch as onDataLoaded: inline on the main thread, otherwise posted, and skipped
        // once the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DynamicFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int requestCode, final Action action) {
        // Same dispatch again; a redirect requested after the view is destroyed never happens.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, requestCode, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        DynamicFragment_.super.redirectDataModel(item, requestCode, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments into the builder's bundle; each setter returns the builder so calls can
     * be chained before build.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DynamicFragment> {

        @Override
        public DynamicFragment build() {
            DynamicFragment_ fragment_ = new DynamicFragment_();
            // The fragment receives the bundle the setters filled, which injectFragmentArguments_
            // reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }
    }
}
