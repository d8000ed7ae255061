/*
 * Extends the employment list fragment with argument injection, view lookup and main-thread
 * dispatch of UI callbacks. onCreate installs this fragment's own OnViewChangedNotifier while
 * init_ registers the fragment on it, copies the arguments bundle into fields and fetches the
 * preference manager. onViewCreated then fires that notifier, so onViewChanged looks up the
 * recycler view, the swipe layout and the new-search button. The overridden UI methods run at once
 * on the main thread or are posted there, and are skipped while viewDestroyed_ is true. The nested
 * FragmentBuilder_ writes the same bundle keys that injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.employment.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager_;
import fr.zenberel.modules.employment.core.model.EmploymentSearch;
import fr.zenberel.modules.employment.core.model.Offer;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class EmploymentListFragment_
    extends EmploymentListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys written by FragmentBuilder_ and read by injectFragmentArguments_. Both sides use
     * these constants, so the keys always match even though some values differ from the constant
     * names, such as OVERRIDE_TITLE_ARG stored under "moduleTitleArg".
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String OFFER_ARG = "offer";
    /**
     * Current notifier only while onCreate runs, so the registration in init_ lands on it. It is
     * fired in onViewCreated to trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
	/**
	 * Root view from super.onCreateView. It is null before onCreateView and after onDestroyView,
	 * and internalFindViewById then returns null instead of searching.
	 */
	private View contentView_;
    /**
     * Starts true so UI calls made before onCreateView are dropped. It is volatile so a value
     * written on one thread is seen by any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is put back after
        // super.onCreate so other objects register on it again.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields and preferences are already set when
        // the superclass onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Reads the field once, so a concurrent onDestroyView cannot null it between the check and
        // the lookup.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the view for internalFindViewById and marks the view as live, so dispatched UI
        // calls stop being dropped.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the stored view and the bound widgets after the superclass has torn down. The
        // flag is set last, and any posted task that runs after this point is skipped.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs the notifier installed by onCreate to be current, otherwise onViewChanged would
        // never be called for this fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        preferences = EmploymentUserPreferenceManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, when contentView_ is already set by onCreateView, so
        // the id lookups in onViewChanged can find their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments, e.g.
     * builder().sourceId(id).themeId(t).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is not in the inflated layout. Only the button is
        // null-checked before use.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        swipe = hasViews.internalFindViewById(R.id.swipe);
        View newSearch = hasViews.internalFindViewById(R.id.newSearch);
        if (newSearch!= null) {
            newSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmploymentListFragment_.this.newSearch();
                }
            });
        }
        // Called after swipe is assigned, so the superclass setup sees the current swipe layout
        // rather than a stale or null one.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // A field is only overwritten when its key is present, so missing keys, or a null bundle,
        // leave the field's initial value in place.
        Bundle args = getArguments();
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
            if (args.containsKey(OFFER_ARG)) {
                offer = args.getParcelable(OFFER_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Compares the calling thread with the main looper's thread. On the main thread the call
        // runs synchronously. From any other thread it is posted with UiThreadExecutor under an
        // empty id and zero delay, and the caller returns before the work runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // The posted task checks viewDestroyed_ again when it runs, because the view may be
            // destroyed between posting and running.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.setLoadingState(active);
                    }
                }
            }, 0);
        }
    }

    /**
     * Uses the same dispatch as setLoadingState. message and duration are final so the posted task
     * can capture them.
     */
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
                        EmploymentListFragment_.super.showToast(message, duration);
                    }
                }
            }, 0);
        }
    }

    /**
     * A redirect requested after onDestroyView is dropped, not queued for later.
     */
    @Override
    public void redirectDataModel(final BaseItem item, final int backgroundColor, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, backgroundColor, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.redirectDataModel(item, backgroundColor, action);
                    }
                }
            }, 0);
        }
    }

    /**
     * With the same dispatch, a batch of new items that arrives off the main thread is added to
     * the list only on the main thread.
     */
    @Override
    protected void insertNewItems() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.insertNewItems();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.insertNewItems();
                    }
                }
            }, 0);
        }
    }

    @Override
    protected void hideFooter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.hideFooter();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.hideFooter();
                    }
                }
            }, 0);
        }
    }

    /**
     * Background data callbacks reach the superclass only on the main thread. A result that
     * arrives after the view is destroyed is discarded along with its exception.
     */
    @Override
    public void onDataRetrieved(final EmploymentSearch event, final DateTime expirationDate, final boolean wasInCache, final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(event, expirationDate, wasInCache, exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.onDataRetrieved(event, expirationDate, wasInCache, exception);
                    }
                }
            }, 0);
        }
    }

    /**
     * Same dispatch and discard rule as onDataRetrieved, applied to the loaded search.
     */
    @Override
    protected void onDataLoaded(final EmploymentSearch employmentSearch) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataLoaded(employmentSearch);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.onDataLoaded(employmentSearch);
                    }
                }
            }, 0);
        }
    }

    /**
     * Failures reported after the view is gone are dropped, so no error UI is shown on a destroyed
     * view.
     */
    @Override
    public void onDataNotRetrieved(final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.onDataNotRetrieved(exception);
                    }
                }
            }, 0);
        }
    }

    /**
     * A refresh requested off the main thread is posted, so the superclass refresh always starts
     * on the main thread.
     */
    @Override
    protected void refreshData() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshData();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        EmploymentListFragment_.super.refreshData();
                    }
                }
            }, 0);
        }
    }

    /**
     * Each setter stores one value under its key and returns the builder for chaining. build
     * returns the result typed as EmploymentListFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EmploymentListFragment>
    {


        @Override
        public EmploymentListFragment build() {
            // The concrete subclass is instantiated so that the injection and dispatch above apply
            // to the built fragment.
            EmploymentListFragment_ fragment_ = new EmploymentListFragment_();
            // The arguments are attached here and are only read in onCreate, through
            // injectFragmentArguments_.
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

        public FragmentBuilder_ offer(Offer offer) {
            args.putParcelable(OFFER_ARG, offer);
            return this;
        }

    }

}
