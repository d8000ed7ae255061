/*
 * Binds the employment search screen to its layout, its arguments and its helper objects, as a
 * subclass of EmploymentFragment. In onCreate the fragment copies its Bundle arguments into fields
 * and obtains the preference manager and the job title adapter. Once the view exists,
 * onViewCreated triggers onViewChanged, which looks up the views, attaches the click handlers and
 * then calls afterViews. Several UI methods are overridden so they run on the main thread and are
 * dropped while no view exists. FragmentBuilder_ writes arguments under the same keys that
 * injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.employment.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.employment.R;
import fr.zenberel.modules.employment.core.EmploymentUserPreferenceManager_;
import fr.zenberel.modules.employment.core.model.EmploymentConfiguration;
import fr.zenberel.modules.employment.ui.adapter.JobTitleAdapter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class EmploymentFragment_
    extends EmploymentFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * True except between onCreateView and onDestroyView; every UI-thread wrapper below drops its
     * call while it is true, so it starts true to cover calls made before a view exists.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Each key is shared by the builder methods and injectFragmentArguments_; renaming it on one
     * side only means the value is silently lost.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the static current one, so the
        // registerOnViewChangedListener call inside init_ lands here; the previous notifier is
        // restored afterwards so that later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so arguments and helper objects are already in their fields
        // when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so view lookups made then return null.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class takes precedence; otherwise lp_employment_fragment is
        // inflated without attaching it to the container, as onCreateView expects.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_employment_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases every view reference so the destroyed view hierarchy is not held, and marks the
        // view as gone for the wrappers below.
        contentView_ = null;
        image = null;
        searchTitle = null;
        searchJobTitle = null;
        searchButton = null;
        list = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        employmentUserPreferenceManager = EmploymentUserPreferenceManager_.getInstance_(getActivity());
        searchAdapter = JobTitleAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so views are bound and afterViews runs only after the base
        // onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored under that class; the cast is not checked.
        return ((T) beans_.get(beanClass));
    }

    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Any lookup may return null if the layout lacks that id, which is why click listeners are
        // attached only to views that were found.
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        searchTitle = ((TextView) hasViews.internalFindViewById(R.id.searchTitle));
        searchJobTitle = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.searchJobTitle));
        searchButton = hasViews.internalFindViewById(R.id.searchButton);
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        View retry_button = hasViews.internalFindViewById(R.id.retry_button);
        if (searchButton!= null) {
            searchButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmploymentFragment_.this.searchButton();
                }

            }
            );
        }
        if (retry_button!= null) {
            retry_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmploymentFragment_.this.retry_button();
                }

            }
            );
        }
        // Called last so that afterViews sees every view field already assigned.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A field is overwritten only when its key is present, so a missing argument leaves the
        // field's existing value in place.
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
        }
    }

    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once unless the view is gone; from any other thread
        // it is posted to the main thread with no delay, and the flag is checked again when the
        // task runs, because the view may be destroyed in between.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    EmploymentFragment_.super.setLoadingState(active);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch and destroyed-view check as setLoadingState.
     */
    protected void showToast(final String message, final int toastId) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.showToast(message, toastId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    EmploymentFragment_.super.showToast(message, toastId);
                }

            }
            , 0);
        }
    }

    /**
     * Same dispatch as setLoadingState; while no view exists the redirect is dropped rather than
     * queued.
     */
    public void redirectDataModel(final BaseItem item, final int flag, final Action pAction) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.redirectDataModel(item, flag, pAction);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    EmploymentFragment_.super.redirectDataModel(item, flag, pAction);
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread dispatch and destroyed-view check as setLoadingState.
     */
    protected void refresh() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.refresh();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    EmploymentFragment_.super.refresh();
                }

            }
            , 0);
        }
    }

    /**
     * Same dispatch as setLoadingState; if the view is gone, the base class never sees the data or
     * the error.
     */
    public void onDataRetrieved(final EmploymentConfiguration employmentConfiguration, final DateTime expirationDate, final boolean fromCache, final Exception error) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onDataRetrieved(employmentConfiguration, expirationDate, fromCache, error);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    EmploymentFragment_.super.onDataRetrieved(employmentConfiguration, expirationDate, fromCache, error);
                }

            }
            , 0);
        }
    }

    /**
     * Same dispatch as setLoadingState; a failure reported after the view is destroyed is ignored.
     */
    public void onDataNotRetrieved(final Exception exception) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (viewDestroyed_) {
                return ;
            }
            super.onDataNotRetrieved(exception);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (viewDestroyed_) {
                        return ;
                    }
                    EmploymentFragment_.super.onDataNotRetrieved(exception);
                }

            }
            , 0);
        }
    }

    /**
     * Accumulates arguments in the inherited args Bundle; build creates this subclass, so the
     * arguments are injected when it is created.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EmploymentFragment>
    {


        @Override
        public EmploymentFragment build() {
            EmploymentFragment_ fragment_ = new EmploymentFragment_();
            // The arguments must be attached here because onCreate reads them through
            // getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // Example: builder().sourceId(5).build() gives a fragment whose sourceId field is 5
            // once onCreate has run.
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

    }

}
