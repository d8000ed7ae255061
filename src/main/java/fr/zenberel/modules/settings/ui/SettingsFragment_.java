/*
 * Completes SettingsFragment by filling the fields it relies on. It copies fragment arguments into
 * fields and fetches the settings and push managers. It binds recyclerView and swipe and routes
 * some UI methods to the main thread. onCreate installs this fragment's own view notifier while
 * init_ registers it, then restores the previous one. onViewCreated fires that notifier, which
 * lands in onViewChanged to look up views and configure the refresh layout. The viewDestroyed_
 * flag is false only between onCreateView and onDestroyView, and the wrapped UI calls are dropped
 * outside that window. FragmentBuilder_ stores arguments under the same key constants that
 * injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.settings.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
    extends SettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys written by the builder and read by injectFragmentArguments_; both sides must
     * use the same constant.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String CGU_URL_ARG = "cguUrl";
    public static final String EDITOR_INFO_ARG = "editorInfo";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Notifier owned by this fragment. Only listeners registered while it is installed in onCreate
     * receive its view-changed call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean storage for getBean/putBean, keyed by class; one instance per class, and a later put
     * replaces an earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;
    /**
     * Starts true so UI calls made before the view exists are dropped. It is volatile because
     * background threads read it.
     */
    private volatile boolean viewDestroyed_ = true;

    /**
     * Runs while this fragment's notifier is installed, so the registration call attaches this
     * fragment to it.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both managers are fetched with the activity as context, so this must run once the
        // fragment is attached, as it is in onCreate.
        settingsManager = SettingsManager_.getInstance_(getActivity());
        pushManager = PushManager_.getInstance_(getActivity(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so other components'
        // registrations are not mixed into this one.
        OnViewChangedNotifier currentNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(currentNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is cleared only after the view exists, which re-enables the posted UI calls.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bound views are dropped with the view so the fragment holds no references to destroyed
        // views.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        viewDestroyed_ = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so views are bound after super.onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    @Override
    public <T>T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout has no view with that id.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(fr.zenberel.modules.settings.R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(fr.zenberel.modules.settings.R.id.swipe));
        // Runs after both views are bound, and again each time the view is recreated.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // Without arguments every field keeps its initial value. Each key is applied only if
        // present, so builder().sourceId(5).build() sets sourceId to 5 and leaves the rest
        // untouched.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(CGU_URL_ARG)) {
                cguUrl = args_.getString(CGU_URL_ARG);
            }
            if (args_.containsKey(EDITOR_INFO_ARG)) {
                editorInfo = args_.getString(EDITOR_INFO_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once. Otherwise it is posted with no delay, and the
        // flag is checked again at run time because the view may be destroyed while the task
        // waits.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.setLoadingState(active);
        } else {
            // Posted with an empty id and a zero delay.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    SettingsFragment_.super.setLoadingState(active);
                }

            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.showToast(message, duration);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    SettingsFragment_.super.showToast(message, duration);
                }

            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int position, final Action actionObj) {
        // Same main-thread routing as setLoadingState, so redirects from background work never
        // touch a destroyed view.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.redirectDataModel(item, position, actionObj);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    SettingsFragment_.super.redirectDataModel(item, position, actionObj);
                }

            }
            , 0);
        }
    }

    /**
     * Chained setters fill the args bundle, and build hands that bundle to a new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment>
    {


        @Override
        public SettingsFragment build() {
            // The concrete subclass is created so injection runs; callers only see it as
            // SettingsFragment.
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SettingsFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Each setter returns this for chaining. Calling one twice keeps the last value, since
            // the bundle key is overwritten.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ cguUrl(String cguUrl) {
            args.putString(CGU_URL_ARG, cguUrl);
            return this;
        }

        public SettingsFragment_.FragmentBuilder_ editorInfo(String editorInfo) {
            args.putString(EDITOR_INFO_ARG, editorInfo);
            return this;
        }

    }

}
