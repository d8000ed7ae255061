/*
 * Extends ItemListFragment to bind its views, fill its fields from fragment arguments, fetch a
 * location bean, and move UI callbacks onto the main thread. onCreate installs this instance's
 * OnViewChangedNotifier while init_ registers the fragment, reads the arguments and gets the
 * LocationManager_ instance, then restores the previous notifier. After the view exists,
 * onViewCreated fires the notifier, which calls onViewChanged to look up four views and then run
 * afterViews. The viewDestroyed_ flag is false only between onCreateView and onDestroyView, and
 * the five main-thread overrides drop their call whenever it is true. FragmentBuilder_ writes
 * arguments under the same keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.dynamictile.R;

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

public final class ItemListFragment_ extends ItemListFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Argument keys shared by the FragmentBuilder_ setters and injectFragmentArguments_, so both
     * sides must change together. "sourceIdArg" and "moduleTitleArg" are also the extra keys used
     * by TileConfigurationActivity_.
     */
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String CATEGORY_ARG = "category";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    /**
     * Per-instance notifier. It is the global notifier only during onCreate, which is when init_
     * registers this fragment with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class. getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Non-null only from onCreateView until onDestroyView. Outside that window
     * internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Starts true, so main-thread calls that arrive before the view is created are dropped as
     * well.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the superclass's view so that lookups during onViewCreated, which run through
        // internalFindViewById, can reach its children.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only fails with a ClassCastException
        // at the caller's assignment.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        // The view references are cleared after super returns. The flag is set last, so pending
        // Runnables posted earlier skip their work.
        super.onDestroyView();
        contentView_ = null;
        tabLayout = null;
        categoryName = null;
        map = null;
        recyclerView = null;
        viewDestroyed_ = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: swap in our notifier, register and inject in init_, run
        // super.onCreate, then restore the notifier that was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        locationManager = LocationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires only after super.onViewCreated, so the view fields are bound before
        // afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ItemListFragment_.FragmentBuilder_ builder() {
        return new ItemListFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T extends Object> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the id is missing from the layout. afterViews still runs in that
        // case.
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.tabs);
        categoryName = (TextView) hasViews.internalFindViewById(R.id.categoryName);
        map = hasViews.internalFindViewById(R.id.map);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
        afterViews();
    }

    /**
     * Only keys that are present overwrite fields, and absent keys keep the superclass defaults.
     * For example, a builder given only sourceId(42) sets sourceId to 42 and leaves title, theme
     * and category untouched.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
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
                moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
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
            if (args_.containsKey(CATEGORY_ARG)) {
                // Read back as Serializable and cast. A value that is not a BaseCategory throws
                // here during onCreate.
                category = (BaseCategory) args_.getSerializable(CATEGORY_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        {
            // On the main thread the call runs at once. From any other thread it is posted with
            // zero delay. The flag is checked when the call actually runs, so a view destroyed
            // between posting and running drops it.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (!viewDestroyed_) {
                    super.setLoadingState(active);
                }
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            ItemListFragment_.super.setLoadingState(active);
                        }
                    }

                }, 0L);
            }
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (!viewDestroyed_) {
                    super.showToast(message, duration);
                }
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            ItemListFragment_.super.showToast(message, duration);
                        }
                    }

                }, 0L);
            }
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int requestCode, final Action action) {
        {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (!viewDestroyed_) {
                    super.redirectDataModel(item, requestCode, action);
                }
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            ItemListFragment_.super.redirectDataModel(item, requestCode, action);
                        }
                    }

                }, 0L);
            }
        }
    }

    @Override
    public void onDataRetrieved(final List<DynamicItem> items, final DateTime expirationDate, final boolean wasInCache, final Exception e) {
        {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (!viewDestroyed_) {
                    super.onDataRetrieved(items, expirationDate, wasInCache, e);
                }
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            ItemListFragment_.super.onDataRetrieved(items, expirationDate, wasInCache, e);
                        }
                    }

                }, 0L);
            }
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception e) {
        {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (!viewDestroyed_) {
                    super.onDataNotRetrieved(e);
                }
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            ItemListFragment_.super.onDataNotRetrieved(e);
                        }
                    }

                }, 0L);
            }
        }
    }

    /**
     * Collects values into the inherited args bundle. Each setter returns this for chaining.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ItemListFragment_.FragmentBuilder_, ItemListFragment> {
        @Override
        public ItemListFragment build() {
            ItemListFragment_ fragment_ = new ItemListFragment_();
            // Arguments are attached before the fragment is added. injectFragmentArguments_ reads
            // them later in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ItemListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ItemListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ItemListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ItemListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            // Stored as a Parcelable and read back with getParcelable under the same key.
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ItemListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ItemListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public ItemListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public ItemListFragment_.FragmentBuilder_ category(BaseCategory category) {
            // Stored as Serializable. injectFragmentArguments_ casts it back to BaseCategory.
            args.putSerializable(CATEGORY_ARG, category);
            return this;
        }
    }
}
