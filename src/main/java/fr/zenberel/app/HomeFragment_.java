/*
 * Wraps HomeFragment with argument injection, view lookup and main-thread dispatch. builder()
 * collects arguments into a Bundle under string keys, and onCreate copies them back into the
 * fragment's fields. contentView_ holds the view that HomeFragment's onCreateView returns, so
 * internalFindViewById can search it. viewDestroyed_ tracks whether that view is alive.
 * setLoadingState, showToast and redirectDataModel always reach HomeFragment on the main thread
 * and are dropped while there is no view, so callers may use them from any thread.
 */
package fr.zenberel.app;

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
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class HomeFragment_
    extends HomeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Argument keys. The builder and injectFragmentArguments_ repeat these strings as literals, so
    // changing a key here alone does not change what they store or read.
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    // This fragment's own listener registry: init_ registers this fragment with it, and
    // onViewCreated fires it.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Backs BeanHolder with one object per class key; a second putBean for the same class replaces
    // the first value.
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is replaced by this fragment's own while init_ runs, so
        // registerOnViewChangedListener attaches to onViewChangedNotifier_. The previous notifier
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the base class
        // already sees them in its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so any lookup made then returns null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // HomeFragment inflates its own layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // From here on, the UI wrappers below run their calls instead of dropping them.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view reference and raising the flag makes later lookups return null and
        // later UI calls do nothing.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier, as arranged in onCreate;
        // otherwise this listener would join another registry.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after HomeFragment's onViewCreated, so onViewChanged sees the view fully set up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeFragment_.FragmentBuilder_ builder() {
        return new HomeFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // HomeFragment binds no views of its own.
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            // Creating the subclass, not HomeFragment itself, is what makes argument injection and
            // the thread wrappers apply. The builder's Bundle becomes the fragment's arguments.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value in the Bundle and returns the builder for chaining. Calling
         * the same setter twice keeps the last value.
         */
        public HomeFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public HomeFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public HomeFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public HomeFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public HomeFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public HomeFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public HomeFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

    }

	// Starts true, so UI calls that arrive before onCreateView are dropped.
	private volatile boolean viewDestroyed_ = true;

	

    private void injectFragmentArguments_() {
        // A field is overwritten only when its key is present. For example, a Bundle with no
        // "themeId" key leaves themeId at HomeFragment's own initial value.
        Bundle args_ = getArguments();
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

    @SuppressWarnings("deprecation")
    @Override
    protected void setLoadingState(final boolean active) {
		// On the main thread the call runs at once. From any other thread it is posted to the main
		// thread with no delay. The viewDestroyed_ check is repeated inside the task because the
		// view may be destroyed between posting and running.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				HomeFragment_.super.setLoadingState(active);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						HomeFragment_.super.setLoadingState(active);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    protected void showToast(final String message, final int duration) {
		// Same dispatch as setLoadingState: a toast requested from a background thread appears
		// only if the view still exists when the task runs.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				HomeFragment_.super.showToast(message, duration);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						HomeFragment_.super.showToast(message, duration);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    public void redirectDataModel(final BaseItem dataModel, final int type, final Action action) {
		// Same dispatch: a redirect requested after onDestroyView is dropped, not kept for a later
		// view.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				HomeFragment_.super.redirectDataModel(dataModel, type, action);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						HomeFragment_.super.redirectDataModel(dataModel, type, action);
					}
				}
			}, 0L);
		}
	}

}
