/*
 * Extends PlaylistFragment with argument reading, view binding and main-thread dispatch. builder()
 * stores the arguments in a Bundle, and onCreate copies them into the inherited fields before
 * PlaylistFragment.onCreate runs. onCreateView keeps the root view, and onViewCreated then calls
 * onViewChanged to find recyclerView and swipe in it. setLoadingState, showToast and
 * redirectDataModel always act on the main thread and are skipped while viewDestroyed_ shows no
 * view, from construction until onCreateView and again after onDestroyView.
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
import fr.zenberel.modules.video.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PlaylistFragment that binds its views and reads its arguments; create it through builder() so the
 * arguments are set.
 */
public final class PlaylistFragment_
    extends PlaylistFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; apart from PLAYLIST_ID_ARG they match the strings ChannelFragment_ uses.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String PLATFORM_ARG = "platform";
    public final static String PLAYLIST_ID_ARG = "playlistId";
    /**
     * Notifier owned by this instance; onCreate makes it current for a moment so init_ registers
     * this fragment on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class, holding at most one bean per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;
    /**
     * True until the first onCreateView, so early UI calls are skipped; volatile so every thread
     * sees the latest write.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current before is kept and put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are read before super.onCreate, so playlistId and the other fields are set by
        // the time PlaylistFragment.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // No view is held before onCreateView or after onDestroyView, so lookups then return null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view PlaylistFragment inflates is kept so internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed views be freed while the fragment itself survives;
        // they are found again on the next view creation.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        // Posted tasks that run after this point see the flag and skip their work.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is already set by onCreateView here, so onViewChanged finds the views of
        // the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Null when no bean of that class was stored.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        // Storing another bean of the same class overwrites the earlier one.
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null is stored when the layout has no view with that id.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        swipe = hasViews.internalFindViewById(R.id.swipe);
        // Leads to afterViews() once the swipe layout is set up.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A fragment made without arguments keeps all its field defaults.
        if (args!= null) {
            // A field changes only when its key is present, so a missing PLAYLIST_ID_ARG leaves
            // playlistId untouched.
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
            if (args.containsKey(PLATFORM_ARG)) {
                platform = args.getString(PLATFORM_ARG);
            }
            if (args.containsKey(PLAYLIST_ID_ARG)) {
                playlistId = args.getString(PLAYLIST_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // The current thread is compared with the main looper's thread; there, the call runs at
        // once if a view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // Off the main thread, the call is posted with no delay, and viewDestroyed_ is read
            // again at run time because the view may have been destroyed meanwhile.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PlaylistFragment_.super.setLoadingState(active);
                    }
                }
            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Dispatched like setLoadingState: at once on the main thread, posted otherwise, and
        // skipped when no view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PlaylistFragment_.super.showToast(message, duration);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int requestCode, final Action action) {
        // The parameters are declared final so the posted Runnable can use them.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, requestCode, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PlaylistFragment_.super.redirectDataModel(item, requestCode, action);
                    }
                }
            }, 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PlaylistFragment>
    {


        @Override
        public PlaylistFragment build() {
            // The subclass is what gets built, so argument reading and view binding take place,
            // though callers see a PlaylistFragment.
            PlaylistFragment_ fragment_ = new PlaylistFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // Every setter puts one entry and returns the builder for chaining; a repeated setter
            // call keeps the last value.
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

        public FragmentBuilder_ platform(String platform) {
            args.putString(PLATFORM_ARG, platform);
            return this;
        }

        public FragmentBuilder_ playlistId(String playlistId) {
            args.putString(PLAYLIST_ID_ARG, playlistId);
            return this;
        }

    }

}
