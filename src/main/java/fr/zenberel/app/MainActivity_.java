/*
 * Subclass of MainActivity that wires its annotated members at runtime. It creates the injected
 * managers, copies intent extras into fields, binds drawerLayout and calls afterViews whenever a
 * content view is set, and moves the UI-thread and background methods onto the right thread.
 * onCreate installs its own view-change notifier around init_ and super.onCreate, then sets the
 * layout, and that step triggers onViewChanged and so afterViews. IntentBuilder_ builds launch
 * intents with the same extra keys that injectExtras_ reads.
 */
package fr.zenberel.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zenberel.app.ad.AdManager_;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.notifications.core.NotificationManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;

public final class MainActivity_ extends MainActivity implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * These keys are shared by IntentBuilder_ and injectExtras_. MainActivity.afterViews also
   * removes BASE_ITEM_EXTRA after its first pass.
   */
  public static final String BASE_ITEM_EXTRA = "baseItem";
  public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
  public static final String SOURCE_ID_EXTRA = "sourceIdArg";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
public void onCreate(Bundle savedInstanceState) {
    // While this notifier is current, the listener registration in init_ and any made during
    // super.onCreate attach to this activity. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Managers and extras are set before super.onCreate, so baseItem is already filled when
    // afterViews first runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate, so map initialization in MainActivity.onCreate
    // finishes before afterViews runs.
    setContentView(R.layout.lp_app_main);
  }

  @SuppressWarnings({
      "hiding", "unchecked"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    notificationManager = NotificationManager_.getInstance_(this, null);
    settingsManager = SettingsManager_.getInstance_(this);
    adManager = AdManager_.getInstance_(this, null);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies listeners, so onViewChanged and afterViews can run
    // more than once per instance.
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  /**
   * getBean casts without a check and returns null for a class that was never put.
   */
  private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public <T> T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // drawerLayout is bound before afterViews, which uses it in initFragments.
    drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawerLayout));
    afterViews();
  }

  private void injectExtras_() {
    // With no extras bundle, nothing changes; each field is overwritten only when its own key is
    // present.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(SOURCE_ID_EXTRA)) {
        sourceId = extras_.getLong(SOURCE_ID_EXTRA);
      }
      if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
        overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
      }
      if (extras_.containsKey(BASE_ITEM_EXTRA)) {
        baseItem = (BaseItem) extras_.getSerializable(BASE_ITEM_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A new intent refreshes the injected fields; afterViews does not run again because of it.
    injectExtras_();
  }

  /**
   * Runs the parent method directly on the main thread and otherwise posts it to the UI thread
   * with no delay. startFragmentWithTag, redirectDataModel, onRemoteDataComplete and onEvent below
   * follow the same pattern.
   */
  @Override
  public void setLoadingState(final boolean active) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setLoadingState(active);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          MainActivity_.super.setLoadingState(active);
        }
      }, 0L);
    }
  }

  @Override
  protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animated) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.startFragmentWithTag(tag, fragment, addToBackStack, animated);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          MainActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animated);
        }
      }, 0L);
    }
  }

  @Override
  protected void redirectDataModel(final BaseItem dataModel) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.redirectDataModel(dataModel);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          MainActivity_.super.redirectDataModel(dataModel);
        }
      }, 0L);
    }
  }

  @Override
  protected void onRemoteDataComplete() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onRemoteDataComplete();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          MainActivity_.super.onRemoteDataComplete();
        }
      }, 0L);
    }
  }

  @Override
  @Subscribe
  public void onEvent(final SourceUpdateEvent event) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onEvent(event);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          MainActivity_.super.onEvent(event);
        }
      }, 0L);
    }
  }

  @Override
  void managePushData(final BaseItem pushDataModel) {
    // Queues the parent method on the background executor and returns at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          MainActivity_.super.managePushData(pushDataModel);
        } catch (Throwable e) {
          // A Throwable from the push handling is passed to the default uncaught exception handler
          // instead of the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, MainActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), MainActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), MainActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * Starts from the support fragment first, then the platform fragment, then an Activity
     * context, so the result reaches whoever started it. A plain Context cannot receive results,
     * so the activity is started normally and requestCode is not used.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ sourceId(long sourceId) {
      return super.extra(SOURCE_ID_EXTRA, sourceId);
    }

    public IntentBuilder_ overidedTitle(String overidedTitle) {
      return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
    }

    /**
     * Stores the item under BASE_ITEM_EXTRA, where injectExtras_ reads it back as a Serializable.
     */
    public IntentBuilder_ baseItem(BaseItem baseItem) {
      return super.extra(BASE_ITEM_EXTRA, baseItem);
    }

  }

}
