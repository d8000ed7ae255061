/*
 * Wraps AppSwitchLoadingFragment with the AndroidAnnotations wiring. During onCreate, arguments
 * are copied into fields, including the App to switch to. Once the view exists, afterViews is
 * triggered. The configuration callbacks and other UI calls are moved to the main thread.
 * FragmentBuilder_ stores the arguments in a Bundle under the key constants. The volatile
 * viewDestroyed_ flag is false only between onCreateView and onDestroyView, and it decides whether
 * each wrapped call reaches the superclass, so a configuration result arriving after the view is
 * gone is dropped.
 */
package fr.zenberel.modules.appswitch.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSwitchLoadingFragment_
    extends AppSwitchLoadingFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    /**
     * Key under which the builder stores the App and injectFragmentArguments_ reads it back; the
     * two must match or app stays unset.
     */
    public final static String APP_ARG = "app";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    /**
     * True until onCreateView, so early callbacks are ignored; volatile because other threads read
     * it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this fragment's own notifier is swapped in around init_ and the previous one is restored
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only this fragment's layout and returns null when there is no view.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // No view fields are bound in this class, so only the content view is cleared; the flag
        // makes tasks posted earlier skip the superclass when they finally run.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Injecting during onCreate means app is already set before afterViews can read it.
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged below and so to afterViews, after super.onViewCreated; every new
        // view, including one recreated for the same fragment, starts another configuration load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AppSwitchLoadingFragment_ .FragmentBuilder_ builder() {
        return new AppSwitchLoadingFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Fields change only for keys that are present. Example: arguments built with app(a) alone
        // set app to a and leave sourceId, themeId and the rest as they were.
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
            if (args.containsKey(APP_ARG)) {
                // A value of a type other than App stored under this key throws ClassCastException
                // here.
                app = ((App) args.getSerializable(APP_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // A call on the main thread runs at once while a view exists; a call from another thread
        // is posted to the main thread with no delay and rechecks the flag when the task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchLoadingFragment_ .super.setLoadingState(active);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchLoadingFragment_ .super.showToast(message, duration);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int requestCode, final Action pendingAction) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, requestCode, pendingAction);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchLoadingFragment_ .super.redirectDataModel(item, requestCode, pendingAction);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void onConfigurationLoaded(final Config config) {
        // Whichever thread the loader reports on, super.onConfigurationLoaded runs on the main
        // thread. If the view was destroyed first, it does not run at all, so Config.setInstance,
        // the host notification and removeFragment are all skipped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onConfigurationLoaded(config);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchLoadingFragment_ .super.onConfigurationLoaded(config);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void onConfigurationError() {
        // Likewise, the toast, onAppSwitchFailed and removeFragment happen only while the view
        // exists; a failure reported after onDestroyView leaves the host unnotified.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onConfigurationError();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AppSwitchLoadingFragment_ .super.onConfigurationError();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds no fields; its only job is to start afterViews once the layout is in place.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AppSwitchLoadingFragment_ .FragmentBuilder_, AppSwitchLoadingFragment>
    {


        @Override
        public AppSwitchLoadingFragment build() {
            // Builds this subclass so the injection and routing apply, attaching the collected
            // Bundle as arguments.
            AppSwitchLoadingFragment_ fragment_ = new AppSwitchLoadingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AppSwitchLoadingFragment_ .FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public AppSwitchLoadingFragment_ .FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public AppSwitchLoadingFragment_ .FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public AppSwitchLoadingFragment_ .FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public AppSwitchLoadingFragment_ .FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public AppSwitchLoadingFragment_ .FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public AppSwitchLoadingFragment_ .FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * The App is stored as a Serializable, which injectFragmentArguments_ reads back with
         * getSerializable.
         */
        public AppSwitchLoadingFragment_ .FragmentBuilder_ app(App app) {
            args.putSerializable(APP_ARG, app);
            return this;
        }

    }

}
