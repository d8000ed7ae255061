/*
 * Wraps PDFFragment with argument injection, view binding and main-thread dispatch. The builder
 * stores the module arguments plus an id and a name in a Bundle, and onCreate copies them into
 * fields before PDFFragment's onCreate runs. onCreateView keeps the returned view and
 * onViewCreated fires the notifier. onViewChanged then looks up the loading, error, retry, PDF and
 * button views before calling afterViews. onDestroyView clears those references and marks the view
 * gone; after that, setLoadingState, showToast and redirectDataModel calls are dropped.
 */
package fr.zenberel.components.pdf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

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
public final class PDFFragment_
    extends PDFFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    // The view returned by PDFFragment's onCreateView; internalFindViewById searches only inside
    // it.
    private View contentView_;
    // Registry that init_ joins and onViewCreated fires, which leads to onViewChanged.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // BeanHolder storage keyed by class; a second putBean for the same class replaces the first
    // value.
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    // Starts true so UI callbacks arriving before onCreateView are dropped.
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in while init_ runs, so
        // registerOnViewChangedListener attaches to it. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the base class already sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Null before onCreateView and after onDestroyView, so any binding attempted then yields
        // null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Cleared only once a view exists, which lets the UI wrappers start running their calls.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Every bound view is nulled so the fragment keeps no references into the destroyed
        // hierarchy. onViewChanged binds them again for the next view.
        loadingText = null;
        horizontalProgressBar = null;
        loading = null;
        empty = null;
        error = null;
        loadingLayout = null;
        retryButton = null;
        pdfContainer = null;
        pdfView = null;
        buttonBar = null;
        // Set after super.onDestroyView, so calls made during PDFFragment's own teardown still
        // pass the view check.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier, as arranged in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after PDFFragment's onViewCreated, when contentView_ is already stored, so the
        // lookups in onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PDFFragment_.FragmentBuilder_ builder() {
        return new PDFFragment_.FragmentBuilder_();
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
        // Each id is looked up inside contentView_, and an id missing from the layout leaves its
        // field null. afterViews runs only after all ten fields are assigned.
        loadingText = ((TextView) hasViews.internalFindViewById(R.id.loadingText));
        horizontalProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.horizontalProgressBar));
        loading = hasViews.internalFindViewById(R.id.loading);
        empty = hasViews.internalFindViewById(R.id.empty);
        error = hasViews.internalFindViewById(R.id.error);
        loadingLayout = hasViews.internalFindViewById(R.id.loadingLayout);
        retryButton = hasViews.internalFindViewById(R.id.retryButton);
        pdfContainer = hasViews.internalFindViewById(R.id.pdfContainer);
        pdfView = ((PDFView) hasViews.internalFindViewById(R.id.pdfView));
        buttonBar = hasViews.internalFindViewById(R.id.buttonBar);
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PDFFragment_.FragmentBuilder_, PDFFragment>
    {

        @Override
        public PDFFragment build() {
            // Creates the subclass so that injection, binding and thread dispatch apply. The
            // builder's Bundle becomes the fragment's arguments.
            PDFFragment_ fragment_ = new PDFFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PDFFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public PDFFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public PDFFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public PDFFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public PDFFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public PDFFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public PDFFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        /**
         * id and name are stored under the plain keys "id" and "name", next to the shared module
         * keys.
         */
        public PDFFragment_.FragmentBuilder_ id(String id) {
            args.putString("id", id);
            return this;
        }

        public PDFFragment_.FragmentBuilder_ name(String name) {
            args.putString("name", name);
            return this;
        }

    }

    private void injectFragmentArguments_() {
        // Fields change only for keys the builder set. For example, builder().id("a").build()
        // overwrites id alone and leaves name, sourceId and the rest at their defaults.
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
            if (args_.containsKey("id")) {
                id = args_.getString("id");
            }
            if (args_.containsKey("name")) {
                name = args_.getString("name");
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs now if the view exists. From another thread it is
        // posted to the main thread with no delay. The view check is made again when the task
        // runs, since the view may be destroyed in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                PDFFragment_.super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PDFFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // A toast requested before onCreateView or after onDestroyView is dropped, not shown
        // later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                PDFFragment_.super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PDFFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem dataModel, final int type, final Action action) {
        // Redirects follow the same rule: they are dropped when there is no view and otherwise
        // always run on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                PDFFragment_.super.redirectDataModel(dataModel, type, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PDFFragment_.super.redirectDataModel(dataModel, type, action);
                    }
                }
            }, 0L);
        }
    }

}
