/*
 * Extends AppSwitchFragment with the AndroidAnnotations wiring it depends on. Fragment arguments
 * are copied into fields and a location manager is looked up during onCreate. Views are bound by
 * id once the layout exists, and UI callbacks are routed to the main thread. FragmentBuilder_
 * writes the arguments into a Bundle under the key constants, and onCreate reads them back before
 * the superclass's onCreate runs. The volatile viewDestroyed_ flag is false only between
 * onCreateView and onDestroyView; it gates every wrapped callback, so results that arrive while no
 * view exists are dropped.
 */
package fr.zenberel.modules.appswitch.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class AppSwitchFragment_
    extends AppSwitchFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectFragmentArguments_; changing a key on one side
     * only makes that argument silently keep its default.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String MODE_ARG = "mode";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    /**
     * Starts true, so callbacks arriving before onCreateView are ignored; it is volatile because
     * other threads read it when deciding whether to post work.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment through the static registerOnViewChangedListener, which
        // attaches to whichever notifier is current. The fragment's own notifier is therefore
        // swapped in first, and the previous one is put back afterwards so any outer registration
        // scope is left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields and locationManager are already set
        // when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only this fragment's own layout and returns null when no view exists; the cast is
     * unchecked, so a wrong target type fails at the caller's assignment.
     */
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout; keeping it here lets internalFindViewById search it,
        // and clearing the flag lets wrapped callbacks run again.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the bound views lets them be collected while the fragment instance itself lives
        // on; the flag is flipped last, so tasks posted earlier skip the superclass calls when
        // they run.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        title = null;
        searchLabel = null;
        search = null;
        geolocationMessage = null;
        permissions = null;
        data = null;
        activateLocation = null;
        horizontalMenuContainer = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Looked up from the hosting activity on every onCreate, so a recreated fragment gets it
        // again.
        locationManager = LocationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the listeners registered with this notifier, which is where
        // the view fields get bound; because this comes after super.onViewCreated, the
        // superclass's onViewCreated runs before binding.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AppSwitchFragment_ .FragmentBuilder_ builder() {
        return new AppSwitchFragment_ .FragmentBuilder_();
    }

    /**
     * Returns null for a class never stored; the cast is unchecked, so callers must ask with the
     * same class they used in putBean.
     */
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        swipe = hasViews.internalFindViewById(R.id.swipe);
        title = hasViews.internalFindViewById(R.id.title);
        searchLabel = hasViews.internalFindViewById(R.id.search_label);
        search = hasViews.internalFindViewById(R.id.search);
        geolocationMessage = hasViews.internalFindViewById(R.id.geolocation_message);
        permissions = hasViews.internalFindViewById(R.id.permissions);
        data = hasViews.internalFindViewById(R.id.data);
        activateLocation = hasViews.internalFindViewById(R.id.activate_location);
        horizontalMenuContainer = hasViews.internalFindViewById(R.id.horizontalMenuContainer);
        // Lookups return null when the layout lacks an id, so the listener is attached only if the
        // view was found; a click calls the superclass's activateLocation through the outer
        // instance.
        if (activateLocation != null) {
            activateLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSwitchFragment_ .this.activateLocation();
                }
            }
            );
        }
        // Runs after every field is bound, so it sees the current swipe view, or null when the
        // layout has none.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Each field is written only when its key is present, so a missing key keeps the field's
        // existing value, and with no arguments nothing changes. Example: a builder that set only
        // sourceId(42) gives sourceId 42 and leaves themeId and mode untouched.
        if (args!= null) {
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
            if (args.containsKey(MODE_ARG)) {
                // A value of a type other than Mode stored under this key throws
                // ClassCastException here.
                mode = ((Mode) args.getSerializable(MODE_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // A call on the main thread runs at once, but only while a view exists. A call from any
        // other thread is posted to the main thread with no delay and rechecks the flag when it
        // runs, since the view may have been destroyed in between. Example: a background load
        // finishing after the user leaves the screen posts a task that finds viewDestroyed_ true
        // and does nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchFragment_ .super.setLoadingState(active);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Uses the same routing as setLoadingState, so no toast is shown once the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchFragment_ .super.showToast(message, duration);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int requestCode, final Action pendingAction) {
        // Dropped like the other wrapped calls once the view is destroyed, so a redirect requested
        // after the screen was left does not happen.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, requestCode, pendingAction);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchFragment_ .super.redirectDataModel(item, requestCode, pendingAction);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void onDataRetrieved(final List<AppVersion> apps, final DateTime expirationDate, final boolean wasInCache, final Exception e) {
        // The parameters are final so the posted Runnable can capture them; results delivered on
        // another thread reach the superclass on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(apps, expirationDate, wasInCache, e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchFragment_ .super.onDataRetrieved(apps, expirationDate, wasInCache, e);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception e) {
        // Errors follow the same path, so an error reported after onDestroyView is discarded
        // rather than shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchFragment_ .super.onDataNotRetrieved(e);
                    }
                }
            }
            , 0);
        }
    }

    /**
     * Collects arguments in the Bundle held by the FragmentBuilder base; each setter returns this
     * so calls chain, e.g. builder().sourceId(3).mode(m).build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AppSwitchFragment_ .FragmentBuilder_, AppSwitchFragment>
    {


        @Override
        public AppSwitchFragment build() {
            // Instantiates this subclass rather than AppSwitchFragment, so the injection and
            // thread routing above apply; the collected Bundle becomes the arguments.
            AppSwitchFragment_ fragment_ = new AppSwitchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AppSwitchFragment_ .FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public AppSwitchFragment_ .FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public AppSwitchFragment_ .FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public AppSwitchFragment_ .FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public AppSwitchFragment_ .FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public AppSwitchFragment_ .FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public AppSwitchFragment_ .FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public AppSwitchFragment_ .FragmentBuilder_ mode(Mode mode) {
            args.putSerializable(MODE_ARG, mode);
            return this;
        }

    }

}
