/*
 * Extends TileConfigurationActivity to fill sourceId, overidedTitle and widgetId from intent
 * extras and to run four UI operations on the main thread. Extras are read in onCreate before
 * super.onCreate runs, and read again whenever setIntent supplies a new intent. Each
 * setContentView overload fires this instance's notifier once the layout is set. IntentBuilder_
 * writes the extras under the same keys. When starting for a result, it chooses the launch path
 * depending on whether it was built from a support fragment, a platform fragment or a Context.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.common.category.core.model.BaseCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TileConfigurationActivity_ extends TileConfigurationActivity implements BeanHolder, HasViews {
    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_. The source id and title keys use the
     * same strings as ItemListFragment_'s argument keys.
     */
    public static final String WIDGET_ID_EXTRA = "widgetIdArg";
    public static final String SOURCE_ID_EXTRA = "sourceIdArg";
    public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same notifier swap as in the fragment. The extras are injected before
        // super.onCreate, so the superclass already sees the extra values.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Returns null for a missing id, and for any id before setContentView has run.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after super so the views are in place when any listener looks them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TileConfigurationActivity_.IntentBuilder_ intent(Context context) {
        return new TileConfigurationActivity_.IntentBuilder_(context);
    }

    public static TileConfigurationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TileConfigurationActivity_.IntentBuilder_(fragment);
    }

    /**
     * Overload for androidx fragments. The one above takes the platform android.app.Fragment.
     */
    public static TileConfigurationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new TileConfigurationActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public <T extends Object> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        // getExtras is null when the intent carries no extras. In that case no field changes.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Only keys that are present overwrite fields. For example, an intent holding only
            // widgetIdArg=7 sets widgetId to 7 and leaves sourceId and overidedTitle unchanged.
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                widgetId = extras_.getInt(WIDGET_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-injects from the new intent. A field whose key is missing from it keeps its previous
        // value.
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        {
            // Unlike the fragment, there is no destroyed-view guard. A call posted from a
            // background thread runs later even if the activity is finishing.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.setLoadingState(active);
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        TileConfigurationActivity_.super.setLoadingState(active);
                    }

                }, 0L);
            }
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animated) {
        {
            // Main-thread callers run the fragment transaction at once. Others post it with zero
            // delay, so it happens after the caller returns.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.startFragmentWithTag(tag, fragment, addToBackStack, animated);
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        TileConfigurationActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animated);
                    }

                }, 0L);
            }
        }
    }

    @Override
    protected void showCategoryListFragment(final List<BaseCategory> categories) {
        {
            // Same dispatch. The categories list is captured by reference until the posted call
            // runs.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.showCategoryListFragment(categories);
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        TileConfigurationActivity_.super.showCategoryListFragment(categories);
                    }

                }, 0L);
            }
        }
    }

    @Override
    protected void showItemListFragment(final BaseCategory category) {
        {
            // Same dispatch for opening the item list of one category.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                super.showItemListFragment(category);
            } else {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        TileConfigurationActivity_.super.showItemListFragment(category);
                    }

                }, 0L);
            }
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<TileConfigurationActivity_.IntentBuilder_> {
        /**
         * At most one of these is set, depending on which constructor was used. Both stay null for
         * the Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TileConfigurationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the launch context. The fragment is kept so the result
            // returns to it.
            super(fragment.getActivity(), TileConfigurationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), TileConfigurationActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order: support fragment first, then platform fragment, then an Activity context.
         * The result goes to whichever fragment or activity started the launch.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is ignored
                        // and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The starter wraps the builder's context, also on the fragment paths.
            return new PostActivityStarter(context);
        }

        public TileConfigurationActivity_.IntentBuilder_ sourceId(long sourceId) {
            // extra() stores the value in the intent and returns this builder, so calls can be
            // chained.
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public TileConfigurationActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public TileConfigurationActivity_.IntentBuilder_ widgetId(int widgetId) {
            return super.extra(WIDGET_ID_EXTRA, widgetId);
        }
    }
}
