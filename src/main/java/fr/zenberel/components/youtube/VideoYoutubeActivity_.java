/*
 * Wires VideoYoutubeActivity's extra and web view, and builds the intents that start it. onCreate
 * puts this activity's notifier in the shared slot, registers itself as the listener and reads
 * videoId from the intent, then runs the base onCreate, restores the previous notifier and sets
 * the layout. Each setContentView notifies the listener, and onViewChanged finds the web view and
 * calls afterViews. IntentBuilder_ stores videoId under VIDEO_ID_EXTRA, the same key that
 * injectExtras_ reads, and setIntent reads it again for a new intent.
 */
package fr.zenberel.components.youtube;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.video.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoYoutubeActivity_ extends VideoYoutubeActivity implements HasViews, OnViewChangedListener {

  public static final String VIDEO_ID_EXTRA = "videoId";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes registerOnViewChangedListener in init_ attach to onViewChangedNotifier_
    // instead of whatever notifier held the slot; putting the previous one back leaves the slot as
    // it was found.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after the listener is registered and the extra injected, so the
    // notification it fires can load the page with a known videoId.
    setContentView(R.layout.video_youtube_activity);
  }

  @SuppressWarnings({
      "hiding", "unchecked"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked: asking for the wrong view type fails with ClassCastException where
    // the caller assigns the result.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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
    // The layout must hold a WebView with id player; if it does not, findViewById returns null and
    // afterViews fails on its first use of player.
    player = ((WebView) hasViews.internalFindViewById(R.id.player));
    afterViews();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras, or no videoId key, the field keeps its value, which is null on first
    // creation.
    if (extras_!= null) {
      if (extras_.containsKey(VIDEO_ID_EXTRA)) {
        videoId = extras_.getString(VIDEO_ID_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Only the field changes here; the page already loaded is not reloaded with the new id.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private androidx.fragment.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, VideoYoutubeActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), VideoYoutubeActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), VideoYoutubeActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The result goes to whatever started the activity: the support fragment first, then the
      // platform fragment, then an Activity context. A plain Context cannot receive results, so it
      // just starts the activity and requestCode is ignored.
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

    public IntentBuilder_ videoId(String videoId) {
      // Uses the same key that injectExtras_ reads, so the two must change together.
      return super.extra(VIDEO_ID_EXTRA, videoId);
    }

  }

}
