/*
 * Adds to SplashscreenActivity the extra injection, view binding, click wiring and main-thread
 * dispatch it relies on, plus an intent builder for launching it. onCreate reads the intent extras
 * into fields, runs the base onCreate, then sets the splash layout. Setting the layout fires the
 * notifier, and onViewChanged then binds the views, wires the retry button and calls afterViews,
 * which starts loading the config. onConfigurationError, onConfigurationReady, setLoadingState and
 * startFragmentWithTag are moved onto the main thread, so they can be called from any thread.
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashscreenActivity_ extends SplashscreenActivity implements HasViews, OnViewChangedListener {

  /**
   * SplashscreenActivity reuses BASE_ITEM_EXTRA when it passes the chosen item on to the main
   * screen.
   */
  public static final String BASE_ITEM_EXTRA = "baseItem";
  public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
  public static final String SOURCE_ID_EXTRA = "sourceIdArg";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The current notifier is replaced by this activity's own while init_ registers the listener,
    // then the previous one is restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier swap has been undone. This still works because the
    // listener was registered on onViewChangedNotifier_, which setContentView fires directly, so
    // binding and afterViews still happen here.
    setContentView(R.layout.lp_app_splashscreen);
  }

  @SuppressWarnings({
      "hiding", "unchecked"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Searches the whole activity window; an id that is not in the layout gives null.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant fires the notifier. Setting content again therefore rebinds the
    // views and runs afterViews again, which starts a new config load.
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

  @Override
  public void onViewChanged(HasViews hasViews) {
    splashLoading = hasViews.internalFindViewById(R.id.splashLoading);
    splashError = hasViews.internalFindViewById(R.id.splashError);
    splashTitle = ((TextView) hasViews.internalFindViewById(R.id.splashTitle));
    View view_retryButton = hasViews.internalFindViewById(R.id.retryButton);

    // The click listener is set only when the layout contains a retry button.
    if (view_retryButton != null) {
      view_retryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SplashscreenActivity_.this.retryButton();
        }
      });
    }
    // afterViews runs last, so splashTitle and the loading and error views are already bound when
    // it starts the config load.
    afterViews();
  }

  private void injectExtras_() {
    // A field changes only when its key is present; an intent with no extras leaves all three
    // fields untouched. baseItem is read with getSerializable and cast to BaseItem.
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
    // A new intent runs injection again. Keys missing from it keep the values taken from the
    // previous intent, because fields are never cleared.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void setLoadingState(final boolean active) {
    // Runs at once on the main thread, otherwise it is posted there with no delay. The activity's
    // state is not checked here; onConfigurationReady makes its own isFinishing check.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setLoadingState(active);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          SplashscreenActivity_.super.setLoadingState(active);
        }
      }, 0L);
    }
  }

  @Override
  protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animated) {
    // Fragment transactions are moved to the main thread in the same way.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.startFragmentWithTag(tag, fragment, addToBackStack, animated);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          SplashscreenActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animated);
        }
      }, 0L);
    }
  }

  @Override
  public void onConfigurationError() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onConfigurationError();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          SplashscreenActivity_.super.onConfigurationError();
        }
      }, 0L);
    }
  }

  @Override
  void onConfigurationReady() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onConfigurationReady();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          SplashscreenActivity_.super.onConfigurationReady();
        }
      }, 0L);
    }
  }

  /**
   * Builds the intent that launches SplashscreenActivity_, starting from a Context, a platform
   * Fragment or an AndroidX Fragment.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, SplashscreenActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity serves as the context; a fragment that is not yet attached gives
      // null here.
      super(fragment.getActivity(), SplashscreenActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), SplashscreenActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launches from the AndroidX fragment first, then from the platform fragment, so the result
      // goes back to the fragment that started it. With neither, an Activity context starts for a
      // result. Any other context just starts the activity, and no result is delivered.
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

    /**
     * Each setter stores one extra under the same key that injectExtras_ reads, and returns the
     * builder.
     */
    public IntentBuilder_ sourceId(long sourceId) {
      return super.extra(SOURCE_ID_EXTRA, sourceId);
    }

    public IntentBuilder_ overidedTitle(String overidedTitle) {
      return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
    }

    public IntentBuilder_ baseItem(BaseItem baseItem) {
      return super.extra(BASE_ITEM_EXTRA, baseItem);
    }

  }

}
