/*
 * Subclass that launches and wires LoginActivity. IntentBuilder_ puts extras on the intent, and
 * onCreate copies them into the fields and then sets the shared activity layout. Each
 * setContentView notifies this instance, which runs afterViews. setIntent copies the extras again
 * when a new intent replaces the old one.
 */
package fr.zenberel.modules.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {

  /**
   * Extra keys. The builder writes these same constants and injectExtras_ reads them.
   */
  public static final String SOURCE_ID_EXTRA = "sourceIdArg";
  public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
  public static final String SOURCE_ID_TO_LAUNCH_EXTRA = "sourceIdToLaunch";
  public static final String FULLSCREEN_MODE_EXTRA = "fullscreenMode";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this instance's notifier current so init_ registers the activity on it. The previous
    // notifier is restored before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are injected before super.onCreate, so the base class already sees the injected
    // fields.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // setContentView triggers onViewChanged, which calls afterViews.
    setContentView(R.layout.lp_common_activity);
  }

  @SuppressWarnings({
      "hiding", "unchecked"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Views are looked up across the activity's whole window content.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies. So every call to any setContentView overload runs afterViews again,
    // and that starts the login fragment again.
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
    afterViews();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // Only extras that are present overwrite fields. Missing ones keep their initial values; for
    // example, fullscreenMode stays false.
    if (extras_!= null) {
      if (extras_.containsKey(SOURCE_ID_EXTRA)) {
        sourceId = extras_.getLong(SOURCE_ID_EXTRA);
      }
      if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
        overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
      }
      if (extras_.containsKey(SOURCE_ID_TO_LAUNCH_EXTRA)) {
        sourceIdToLaunch = extras_.getLong(SOURCE_ID_TO_LAUNCH_EXTRA);
      }
      if (extras_.containsKey(FULLSCREEN_MODE_EXTRA)) {
        fullscreenMode = extras_.getBoolean(FULLSCREEN_MODE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads the extras after the intent is replaced but does not rerun afterViews. A fragment
    // already shown keeps the old source.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, LoginActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's current activity is used as the builder's context.
      super(fragment.getActivity(), LoginActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), LoginActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starts from the support fragment first, then the platform fragment, so the result comes
      // back to the fragment that asked. From an activity context it starts for a result. From any
      // other context it starts plainly and no result is returned.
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

    public IntentBuilder_ sourceIdToLaunch(long sourceIdToLaunch) {
      return super.extra(SOURCE_ID_TO_LAUNCH_EXTRA, sourceIdToLaunch);
    }

    public IntentBuilder_ fullscreenMode(boolean fullscreenMode) {
      return super.extra(FULLSCREEN_MODE_EXTRA, fullscreenMode);
    }
  }
}
