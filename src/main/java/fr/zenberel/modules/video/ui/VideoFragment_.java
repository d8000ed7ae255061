/*
 * Concrete subclass of VideoFragment that the builder instantiates; it copies bundle arguments
 * into the inherited fields before the parent's onCreate runs. It tracks whether a view currently
 * exists and routes loading-state, toast and redirect calls onto the main thread, dropping them
 * once the view is gone. It also keeps a small bean map keyed by class and notifies view-change
 * listeners after the view is created. The builder writes arguments under the same keys that
 * injection reads back.
 */
package fr.zenberel.modules.video.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFragment_ extends VideoFragment implements BeanHolder, HasViews {

    /**
     * Bundle keys shared by the builder and injectFragmentArguments_; changing a key on one side
     * alone makes that value silently disappear.
     */
    public static final String VIDEO_ID_ARG = "videoId";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true because no view exists before onCreateView; it is set false there and back to
     * true in onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one only while initialising and running
        // the parent onCreate, then restores whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate so VideoFragment.onCreate already sees
        // videoId; reversing the order would leave it null and no player would start.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while there is no content view instead of throwing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The destroyed flag is cleared only after the parent has produced the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(final Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified after the parent's onViewCreated, so the view hierarchy is
        // complete when they run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast: a bean stored under one class and read under another would fail at the
        // caller, and an unknown class returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Each field is copied only when its key is present, so absent keys keep their defaults and a
     * null bundle changes nothing; e.g. a bundle holding only videoId sets videoId and leaves
     * sourceId untouched.
     */
    private void injectFragmentArguments_() {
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
            if (args_.containsKey(VIDEO_ID_ARG)) {
                videoId = args_.getString(VIDEO_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted to the UI
        // thread with no delay, and the view check is repeated when the task runs because the view
        // may be destroyed in between. When the view is gone the call is dropped without any
        // signal.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            if (viewDestroyed_) {
                {
                }
            } else {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_) {
                        {
                        }
                    } else {
                        VideoFragment_.super.setLoadingState(active);
                    }
                }
            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same thread routing and destroyed-view check as setLoadingState, so a toast requested
        // after the view is gone is never shown.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            if (viewDestroyed_) {
                {
                }
            } else {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_) {
                        {
                        }
                    } else {
                        VideoFragment_.super.showToast(message, duration);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int requestCode, final Action action) {
        // Same pattern again: the redirect happens on the main thread and only while a view
        // exists; otherwise it is discarded.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            if (viewDestroyed_) {
                {
                }
            } else {
                super.redirectDataModel(item, requestCode, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (viewDestroyed_) {
                        {
                        }
                    } else {
                        VideoFragment_.super.redirectDataModel(item, requestCode, action);
                    }
                }
            }, 0);
        }
    }

    /**
     * Each setter stores its value in the builder's argument bundle under the shared key and
     * returns the builder for chaining; build creates this subclass rather than VideoFragment so
     * argument injection and thread routing apply.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoFragment>
    {


        @Override
        public VideoFragment build() {
            VideoFragment_ fragment_ = new VideoFragment_();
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

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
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

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public FragmentBuilder_ videoId(String videoId) {
            args.putString(VIDEO_ID_ARG, videoId);
            return this;
        }
    }

}
