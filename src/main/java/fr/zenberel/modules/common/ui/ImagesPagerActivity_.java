/*
 * Subclass of ImagesPagerActivity that fills its intent-extra fields and view fields, calls its
 * afterViews, and moves shareImage off the main thread. onCreate attaches this object to its own
 * notifier and reads the extras before super.onCreate, then sets the layout. Each setContentView
 * overload then notifies, so onViewChanged looks up the toolbar, pager and indicator before
 * afterViews. IntentBuilder_ writes the same three extra keys into an Intent and starts this
 * screen from a Context, a platform Fragment or an AndroidX Fragment.
 */
package fr.zenberel.modules.common.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagesPagerActivity_ extends ImagesPagerActivity implements HasViews, OnViewChangedListener {

  /**
   * These keys are shared by injectExtras_ and IntentBuilder_; changing one side alone leaves the
   * field at its default, because the key is then never found.
   */
  public static final String URLS_EXTRA = "urls";
  public static final String CLICKED_POSITION_EXTRA = "clickedPosition";
  public static final String MENU_SHARE_IS_PRESENT_EXTRA = "menuShareIsPresent";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // While this notifier is the current one, registerOnViewChangedListener in init_ attaches this
    // activity to onViewChangedNotifier_. The previous notifier is put back afterwards so
    // registrations outside this onCreate are not attached here.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are read before super.onCreate, so the base class's onCreate already sees urls,
    // clickedPosition and menuShareIsPresent.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // setContentView triggers onViewChanged, which binds the views and then calls afterViews.
    setContentView(R.layout.lp_common_images_pager);
  }

  @SuppressWarnings({
      "hiding", "unchecked"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the type the caller expects must match the view under id, or the
    // ClassCastException surfaces at the caller's assignment.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every content change notifies, so afterViews runs again each time a layout is set, not just
    // on the first one.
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
    // An id absent from the current layout gives null; a view of another type under the id throws
    // ClassCastException.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    pager = ((RecyclerView) hasViews.internalFindViewById(R.id.pager));
    indicator = ((Indicator) hasViews.internalFindViewById(R.id.indicator));
    afterViews();
  }

  @SuppressWarnings("unchecked")
  private void injectExtras_() {
    // getExtras returns null for an intent started without extras; then all three fields keep
    // their current values.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      // Each key is checked on its own, so a missing extra does not reset its field. For example,
      // an intent carrying only clickedPosition=3 sets clickedPosition to 3 and leaves urls and
      // menuShareIsPresent unchanged.
      if (extras_.containsKey(URLS_EXTRA)) {
        urls = (ArrayList<String>) extras_.getSerializable(URLS_EXTRA);
      }
      if (extras_.containsKey(CLICKED_POSITION_EXTRA)) {
        clickedPosition = extras_.getInt(CLICKED_POSITION_EXTRA);
      }
      if (extras_.containsKey(MENU_SHARE_IS_PRESENT_EXTRA)) {
        menuShareIsPresent = extras_.getBoolean(MENU_SHARE_IS_PRESENT_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A new intent overwrites only the fields whose keys it carries; afterViews is not called
    // here.
    injectExtras_();
  }

  @Override
  void shareImage(final String url) {
    // The task has no delay, so shareImage returns at once and the base implementation runs on a
    // BackgroundExecutor thread, not the main thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ImagesPagerActivity_.super.shareImage(url);
        } catch (Throwable e) {
          // Anything thrown by the base shareImage is passed to the default uncaught-exception
          // handler instead of ending inside the executor task.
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
      super(context, ImagesPagerActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the builder's context; for a fragment not attached to an
      // activity, getActivity() returns null.
      super(fragment.getActivity(), ImagesPagerActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ImagesPagerActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * The AndroidX fragment is used first, then the platform fragment, then an Activity context,
     * so the result reaches whichever fragment built the intent. A plain non-Activity Context
     * cannot receive a result, so it only starts the activity and requestCode is dropped.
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

    public IntentBuilder_ urls(ArrayList<String> urls) {
      return super.extra(URLS_EXTRA, urls);
    }

    public IntentBuilder_ clickedPosition(int clickedPosition) {
      return super.extra(CLICKED_POSITION_EXTRA, clickedPosition);
    }

    public IntentBuilder_ menuShareIsPresent(boolean menuShareIsPresent) {
      return super.extra(MENU_SHARE_IS_PRESENT_EXTRA, menuShareIsPresent);
    }

  }

}
