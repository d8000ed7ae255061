/*
 * Subclass of ArticleFragment that injects its arguments, supplies its view and runs three UI
 * methods on the main thread only while the view exists. FragmentBuilder_ writes values into an
 * arguments bundle under fixed keys, and onCreate reads them back into the base class fields.
 * onCreateView keeps the view, onViewCreated notifies the listener, and onViewChanged calls
 * afterViews. viewDestroyed_ is shared by the lifecycle methods and by tasks posted from other
 * threads, so work queued after onDestroyView is dropped rather than run against a missing view.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Article;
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
public final class ArticleFragment_
    extends ArticleFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    // Starts true so UI callbacks arriving before onCreateView are dropped.
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this fragment's notifier in the shared slot, init_ registers the listener on it;
        // the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the base class already sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups in those
        // periods return null instead of throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build its own view; the default layout is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_article_fragment, container, false);
        }
        // Cleared only once a view exists, so UI calls made from now on are allowed to run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is dropped with the view, and the flag makes tasks still pending skip
        // their work.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here runs afterViews once for each created view, so it runs again when the
        // view is rebuilt, for example on return from the back stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ArticleFragment_.FragmentBuilder_ builder() {
        return new ArticleFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // The cast is unchecked; a key that was never put returns null.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ArticleFragment_.FragmentBuilder_, ArticleFragment>
    {

        @Override
        public ArticleFragment build() {
            ArticleFragment_ fragment_ = new ArticleFragment_();
            // The builder's bundle becomes the fragment's arguments, which Android keeps when it
            // recreates the fragment, so injectFragmentArguments_ can read them again then.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ArticleFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Each key here must match the one read in injectFragmentArguments_, or the value is
            // silently never injected.
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ article(Article article) {
            // The article is stored as Serializable; from ModuleArticleFactory it carries only its
            // id.
            args.putSerializable("article", article);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ importId(String importId) {
            args.putString("importId", importId);
            return this;
        }

        public ArticleFragment_.FragmentBuilder_ picker(boolean picker) {
            args.putBoolean("picker", picker);
            return this;
        }

    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present overwrite fields; the rest keep the base class defaults. For example,
        // a builder that set only article leaves sourceId and importId as they were.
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
            if (args_.containsKey("article")) {
                // Anything other than an Article stored under "article" makes this cast throw
                // ClassCastException.
                article = ((Article) args_.getSerializable("article"));
            }
            if (args_.containsKey("importId")) {
                importId = args_.getString("importId");
            }
            if (args_.containsKey("picker")) {
                picker = args_.getBoolean("picker");
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted to the main
        // thread with no delay. viewDestroyed_ is checked again inside the task, because the view
        // can be destroyed between posting and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                ArticleFragment_.super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same thread rule as setLoadingState: a toast asked for after the view is destroyed is
        // dropped, not shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                ArticleFragment_.super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem dataModel, final int type, final Action action) {
        // A redirect requested from a background thread after the view is gone is dropped, so no
        // navigation starts from a screen that no longer has a view.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                ArticleFragment_.super.redirectDataModel(dataModel, type, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.redirectDataModel(dataModel, type, action);
                    }
                }
            }, 0L);
        }
    }

}
