/*
 * Builds the concrete fragment around NotificationCategoriesPagerFragment. In onCreate it reads
 * fragment arguments and injects the NotificationManager_ singleton. It inflates
 * lp_notification_categories_pager unless the parent already returns a view. Once the view exists,
 * it binds tabs and pager and calls afterViews through onViewChanged. A static builder stores
 * arguments in a Bundle under the same keys that injectFragmentArguments_ reads. UI-facing
 * overrides go through runOnUi_, which moves work to the main thread and skips it once the view is
 * destroyed.
 */
package fr.zenberel.modules.notifications.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.NotificationManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class NotificationCategoriesPagerFragment_
    extends NotificationCategoriesPagerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // The argument key names. The builder and injectFragmentArguments_ use the same string
    // literals, so these constants must stay equal to them.
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    // This fragment's own notifier. It collects the listener registered during init_ and fires it
    // in onViewCreated.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Backs the BeanHolder methods; getBean returns null for a class never put.
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier first makes the registerOnViewChangedListener call
        // in init_ attach to it. The caller's notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments and the bean are already set when the
        // parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so a lookup then
        // returns null instead of throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is used in place of inflating the layout.
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        if (superView!= null) {
            contentView_ = superView;
        } else {
            contentView_ = inflater.inflate(R.layout.lp_notification_categories_pager, container, false);
        }
        // From here on, runOnUi_ runs its tasks.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The references are cleared after the parent's teardown.
        super.onDestroyView();
        contentView_ = null;
        tabs = null;
        // A null pager makes a late onPushDataUpdated return without building tabs.
        pager = null;
        // runOnUi_ drops tasks from now until the next onCreateView.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier onCreate installed, not the global one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The fragment is passed as rootFragment, which getInstance_ ignores. The bean is the
        // single shared instance built on the application context.
        notificationManager = NotificationManager_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once per view creation, so binding, afterViews and a reload happen
        // again each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NotificationCategoriesPagerFragment_.FragmentBuilder_ builder() {
        return new NotificationCategoriesPagerFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // An unchecked cast of whatever putBean stored under that class.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups go through internalFindViewById on contentView_.
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NotificationCategoriesPagerFragment_.FragmentBuilder_, NotificationCategoriesPagerFragment>
    {

        @Override
        public NotificationCategoriesPagerFragment build() {
            NotificationCategoriesPagerFragment_ fragment_ = new NotificationCategoriesPagerFragment_();
            // args is the Bundle the chained setters filled.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes the key that injectFragmentArguments_ reads back into the matching
         * field.
         */
        public NotificationCategoriesPagerFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public NotificationCategoriesPagerFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public NotificationCategoriesPagerFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public NotificationCategoriesPagerFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public NotificationCategoriesPagerFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public NotificationCategoriesPagerFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public NotificationCategoriesPagerFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }
    }

    // Starts true so UI callbacks arriving before onCreateView are dropped.
    private volatile boolean viewDestroyed_ = true;

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys that are present overwrite fields, so missing arguments keep the field's
        // existing value.
        if (args_!= null) {
            if (args_.containsKey("sourceIdArg")) {
                sourceId = args_.getLong("sourceIdArg");
            }
            if (args_.containsKey("moduleTitleArg")) {
                overrideTitle = args_.getString("moduleTitleArg");
            }
            if (args_.containsKey("moduleTopImage")) {
                topImage = args_.getString("moduleTopImage");
            }
            if (args_.containsKey("moduleFragmentArg")) {
                moduleMessage = args_.getParcelable("moduleFragmentArg");
            }
            if (args_.containsKey("customizable")) {
                isCustomizable = args_.getBoolean("customizable");
            }
            if (args_.containsKey("analytics")) {
                analytics = args_.getString("analytics");
            }
            if (args_.containsKey("themeId")) {
                themeId = args_.getInt("themeId");
            }
        }
    }

    // On the main thread the task runs at once if the view is alive. From any other thread it is
    // posted with no delay and the flag is checked again when it runs, so a view destroyed in the
    // meantime drops it.
    private void runOnUi_(final Runnable runnable) {
        // Checks for the main thread by comparing against the main Looper's thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                runnable.run();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        runnable.run();
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Lets callers on any thread change the loading state. The call is skipped while no view
        // exists.
        runOnUi_(() -> NotificationCategoriesPagerFragment_.super.setLoadingState(active));
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Toasts also go to the main thread and are dropped when the view is gone.
        runOnUi_(() -> NotificationCategoriesPagerFragment_.super.showToast(message, duration));
    }

    @Override
    public void redirectDataModel(final BaseItem dataModel, final int type, final Action action) {
        // The redirect runs on the main thread, and only while the view is alive.
        runOnUi_(() -> NotificationCategoriesPagerFragment_.super.redirectDataModel(dataModel, type, action));
    }

}
