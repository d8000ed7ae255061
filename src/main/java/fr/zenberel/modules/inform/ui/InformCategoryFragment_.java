/*
 * Runs the inform category screen's setup around the lifecycle and keeps late calls off a dead
 * view. onCreate registers this fragment on its own notifier and copies every argument written by
 * the builder into fields before the superclass's onCreate. onViewCreated fires the notifier, and
 * onViewChanged binds six views and calls afterViews. setLoadingState, showToast and
 * redirectDataModel always run on the main thread. Each is dropped while viewDestroyed_ is true,
 * that is, before the first view and after onDestroyView.
 */
package fr.zenberel.modules.inform.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class InformCategoryFragment_
    extends InformCategoryFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // Argument keys. The builder methods and injectFragmentArguments_ write and read literal
    // strings equal to these constants: overrideTitle travels as "moduleTitleArg" and
    // moduleMessage as "moduleFragmentArg". A key changed in one place only is silently lost.
    public static final String ANALYTICS_ARG = "analytics";
    public static final String AUTHENTICATED_ARG = "authenticated";
    public static final String CATEGORY_ARG = "category";
    public static final String CONFIGURATION_ARG = "configuration";
    public static final String DEPTH_ARG = "depth";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TITLE_BAR_ARG = "titleBar";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Beans are stored by class through putBean and getBean. There is one value per class, a
    // second put replaces the first, and an unknown class gives null.
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only during init_ and super.onCreate; then the
        // previous one is restored, so registrations made meanwhile land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            // Null before onCreateView and after onDestroyView.
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass gives no view, the common recycler layout is inflated instead, and
        // the ids bound in onViewChanged come from that layout.
        if (superView!= null) {
            contentView_ = superView;
        } else {
            contentView_ = inflater.inflate(R.layout.lp_common_recyclerview, container, false);
        }
        // From here on the guarded calls below may run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        loading = null;
        empty = null;
        recyclerView = null;
        consult = null;
        error = null;
        container = null;
        // Set after the references are cleared, so calls still pending on the main thread are
        // dropped rather than touching views that are gone.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Registration and argument injection both happen before super.onCreate, so the superclass
        // already sees configuration, category, depth and the other fields.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the superclass's onViewCreated, so afterViews runs on a complete view, and
        // runs again for each new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformCategoryFragment_.FragmentBuilder_ builder() {
        return new InformCategoryFragment_.FragmentBuilder_();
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
        // All six references are bound before afterViews runs; an id missing from the layout
        // leaves its field null.
        this.loading = hasViews.internalFindViewById(R.id.loading);
        this.empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        this.consult = ((TextView) hasViews.internalFindViewById(R.id.consult));
        this.error = ((TextView) hasViews.internalFindViewById(R.id.error));
        this.container = hasViews.internalFindViewById(R.id.container);
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InformCategoryFragment_.FragmentBuilder_, InformCategoryFragment>
    {


        @Override
        public InformCategoryFragment build() {
            InformCategoryFragment_ fragment_ = new InformCategoryFragment_();
            // The fragment gets the whole args bundle built up by the calls below.
            fragment_.setArguments(args);
            return fragment_;
        }

        public InformCategoryFragment_.FragmentBuilder_ configuration(InformConfiguration configuration) {
            // Configuration and category are stored with putSerializable, so a fragment restored
            // from saved state holds copies of them rather than the instances passed here.
            args.putSerializable("configuration", configuration);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ category(InformCategory category) {
            args.putSerializable("category", category);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ depth(int depth) {
            args.putInt("depth", depth);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ titleBar(String titleBar) {
            args.putString("titleBar", titleBar);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ authenticated(boolean authenticated) {
            // ModuleInformFactory sets this from the source for the root screen.
            args.putBoolean("authenticated", authenticated);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public InformCategoryFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

    }

	// Starts true, so the guarded calls below do nothing until onCreateView has run.
	private volatile boolean viewDestroyed_ = true;

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is set only when its key is present; a missing key leaves the field as it
            // was.
            if (args_.containsKey("configuration")) {
                configuration = ((InformConfiguration) args_.getSerializable("configuration"));
            }
            if (args_.containsKey("category")) {
                category = ((InformCategory) args_.getSerializable("category"));
            }
            if (args_.containsKey("depth")) {
                depth = args_.getInt("depth");
            }
            if (args_.containsKey("titleBar")) {
                titleBar = args_.getString("titleBar");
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
		// On the main thread the call runs at once, but only if the view still exists. From
		// another thread it is posted to the main thread with no delay, and the check is made
		// again when it runs, since the view may have been destroyed in between.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformCategoryFragment_.super.setLoadingState(active);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformCategoryFragment_.super.setLoadingState(active);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    protected void showToast(final String message, final int duration) {
		// Same rule as setLoadingState: main thread only, skipped without a live view.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformCategoryFragment_.super.showToast(message, duration);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformCategoryFragment_.super.showToast(message, duration);
					}
				}
			}, 0L);
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    public void redirectDataModel(final BaseItem dataModel, final int type, final Action action) {
		// Same rule again; a redirect asked for after the view is gone never happens.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				InformCategoryFragment_.super.redirectDataModel(dataModel, type, action);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (!viewDestroyed_) {
						InformCategoryFragment_.super.redirectDataModel(dataModel, type, action);
					}
				}
			}, 0L);
		}
	}

}
