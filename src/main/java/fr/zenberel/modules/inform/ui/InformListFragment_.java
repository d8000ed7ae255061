/*
 * Subclass that runs InformListFragment inside the fragment lifecycle. Arguments set through
 * FragmentBuilder_ are copied into the base fields in onCreate. The view is then taken from the
 * base class or inflated, and once it exists the recycler view is looked up and afterViews runs.
 * Loading state, toasts, redirects and data results are moved onto the main thread and dropped
 * while no view exists, as tracked by viewDestroyed_. The notifier swap in onCreate ties
 * view-change notifications to this one instance, so they follow the usual order of onCreate,
 * onCreateView and onViewCreated.
 */
package fr.zenberel.modules.inform.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class InformListFragment_
    extends InformListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Argument keys. The builder and injectFragmentArguments_ write and read the same strings as
    // literals, so a key changed here must also change in both places.
    public static final String ANALYTICS_ARG = "analytics";
    public static final String AUTHENTICATED_ARG = "authenticated";
    public static final String CONFIGURATION_ARG = "configuration";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    // The fragment's root view, set in onCreateView and cleared in onDestroyView. Every lookup
    // through internalFindViewById depends on it.
    private View contentView_;
    // Holds this fragment's view-change listeners and is notified from onViewCreated.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Per-instance beans keyed by class. getBean returns null for a class that was never stored.
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the listener registration in init_
        // lands here. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base class already sees the injected argument fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before onCreateView and after onDestroyView there is no root view, so lookups return
        // null instead of throwing.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the base class wins. The list layout is inflated only when the base returns
        // null.
        if (superView!= null) {
            contentView_ = superView;
        } else {
            contentView_ = inflater.inflate(R.layout.lp_inform_list, container, false);
        }
        // Reopens the gate that the main-thread methods below check.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        // From here on, direct and queued UI calls are skipped until a new view is created.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged after the base class has handled the view. As a result afterViews
        // runs on every view creation, including when the fragment comes back from the back stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformListFragment_.FragmentBuilder_ builder() {
        return new InformListFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the list by id inside contentView_. The result is null if the layout has no
        // view with that id.
        this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InformListFragment_.FragmentBuilder_, InformListFragment>
    {


        @Override
        public InformListFragment build() {
            // Always builds this subclass, so argument injection and main-thread routing apply to
            // every fragment made by the builder.
            InformListFragment_ fragment_ = new InformListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InformListFragment_.FragmentBuilder_ configuration(InformConfiguration configuration) {
            // Each setter stores its value under the key that injectFragmentArguments_ reads back.
            // Here the value goes in as Serializable, and moduleMessage below goes in as
            // Parcelable.
            args.putSerializable("configuration", configuration);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ authenticated(boolean authenticated) {
            args.putBoolean("authenticated", authenticated);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

    }

	// Starts true, so UI calls made before the first onCreateView are dropped. It is set only by
	// the view lifecycle methods above.
	private volatile boolean viewDestroyed_ = true;

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the arguments overwrite fields. A builder call that was left out
        // keeps the base class's own value, and with no arguments at all nothing changes.
        if (args_!= null) {
            if (args_.containsKey("configuration")) {
                configuration = ((InformConfiguration) args_.getSerializable("configuration"));
            }
            if (args_.containsKey("authenticated")) {
                authenticated = args_.getBoolean("authenticated");
            }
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
		// On the main thread the base method runs at once if a view exists. From any other thread
		// it is posted to the main thread with no delay and the call returns before it runs. The
		// view check is repeated when the task runs, since the view may be gone by then.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformListFragment_.super.setLoadingState(active);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformListFragment_.super.setLoadingState(active);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    protected void showToast(final String message, final int duration) {
		// Same routing as setLoadingState. A toast requested after onDestroyView is silently
		// dropped.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformListFragment_.super.showToast(message, duration);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformListFragment_.super.showToast(message, duration);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    public void redirectDataModel(final BaseItem dataModel, final int type, final Action action) {
		// Routed to the main thread like setLoadingState. A redirect asked for while no view
		// exists is lost, not queued for later.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformListFragment_.super.redirectDataModel(dataModel, type, action);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformListFragment_.super.redirectDataModel(dataModel, type, action);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    public void onDataRetrieved(final ArrayList<InformSheet> data, final DateTime expirationDate, final boolean wasInCache, final Exception exception) {
		// A result delivered from another thread is replayed on the main thread. It is dropped if
		// the view was destroyed in the meantime, so data fetched while the fragment has no view
		// never reaches the base method.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformListFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, exception);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformListFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, exception);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    public void onDataNotRetrieved(final Exception exception) {
		// Same main-thread routing. An error reported while no view exists is not passed on.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformListFragment_.super.onDataNotRetrieved(exception);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformListFragment_.super.onDataNotRetrieved(exception);
					}
				}
			}, 0L);
		}
	}

}
