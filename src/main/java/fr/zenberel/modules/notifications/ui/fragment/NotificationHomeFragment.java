/*
 * Shows the newest flash notification as a card on the home screen and keeps it current. Tapping
 * the card opens the categories pager, and swiping it away marks the message read and hides it.
 * While the fragment is started, notification-module push events trigger an asynchronous reload,
 * and each resume does the same. The reload calls back onPushDataUpdated, which rebuilds the card
 * from stored data. onResume first runs the location-permission steps that geo push needs and then
 * refreshes geofence zones.
 */
package fr.zenberel.modules.notifications.ui.fragment;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.SourceUpdateEvent;
import fr.zenberel.modules.common.config.AppConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.model.NotificationCategory;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;
import fr.zenberel.modules.notifications.core.push.GeofenceManager;
import fr.zenberel.modules.notifications.core.push.GeofenceManager_;

@EFragment(R.layout.module_notification_home_fragment)
public class NotificationHomeFragment extends AbstractModuleFragment implements NotificationManager.NotificationCallback {

    @Bean
    NotificationManager notificationManager;

    @ViewById
    TextView title;

    @ViewById
    TextView content;

    @ViewById
    ViewGroup pushFlashView;

    @ViewById
    ViewGroup pushFlashViewContainer;

    /**
     * Message currently shown in the card, or null when none. Clearing it after a swipe means a
     * message is marked read at most once.
     */
    private NotificationMessage pushFlashMessage = null;


    @AfterViews
    void afterViews() {

        // getActivity() is null once the fragment is detached, so a late tap does nothing.
        pushFlashView.setOnClickListener(v-> {
            ModuleFragmentListener activity = (ModuleFragmentListener) getActivity();
            if (activity != null) {
                activity.openFragment(NotificationCategoriesPagerFragment_.builder().build());
            }
        });

        // The card can be swiped off in any direction; the listener below handles the end of the
        // dismiss.
        SwipeDismissBehavior behavior = new SwipeDismissBehavior();
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                // The card is hidden even when no message is held, so a stale view never stays on
                // screen.
                pushFlashViewContainer.setVisibility(View.GONE);
                if (pushFlashMessage != null) {
                    notificationManager.markAsRead(pushFlashMessage.getId());
                    pushFlashMessage = null;
                }

                requestNavigationBarsUpdate();

               ((CoordinatorLayout.LayoutParams) pushFlashView.getLayoutParams()).setMargins(0, 0, 0, 0);
                // Margins are reset to zero and alpha to full after the swipe moved and faded the
                // view, so the same view shows correctly for the next message.
                pushFlashView.requestLayout();

                pushFlashView.setAlpha(1f);
            }

            @Override
            public void onDragStateChanged(int state) {
            }
        });

        ((CoordinatorLayout.LayoutParams) pushFlashView.getLayoutParams()).setBehavior(behavior);

        // Fills the card from already stored messages before any network update arrives.
        refreshPushFlash();
    }

    void refreshPushFlash() {
        pushFlashMessage = notificationManager.getMostRecentFlashMessage();
        // With no flash message the whole container is hidden rather than showing an empty card.
        if (pushFlashMessage == null) {
            pushFlashViewContainer.setVisibility(View.GONE);
        } else {

            // The category may be missing. In that case, or when its name is empty, the title
            // falls back to the generic "all" string.
            NotificationCategory category = notificationManager.getCategory(pushFlashMessage.getCategory());

            // title and content are checked for null, so a layout without them still shows the
            // container.
            if (title != null) {
                String name = category == null ? null : category.getName();
                if (StringUtils.isEmpty(name)) {
                    name = getResources().getText(R.string.notification_all).toString();
                }
                title.setText(name);

            }

            if (content != null) {
                content.setText(pushFlashMessage.getMessage());
            }

            pushFlashViewContainer.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(SourceUpdateEvent event) {
        // Events for other modules are ignored; only notification updates reload messages.
        if (ModuleType.NOTIFICATIONS.equals(event.moduleType)) {
            Logger.info("Push received while dashboard is visible");
            loadNewPushMessages();
        }
    }

    @UiThread
    void loadNewPushMessages() {
        // The result comes back through onPushDataUpdated. Its count is ignored and the card is
        // simply refreshed.
        notificationManager.updateDataAsync(this);
    }

    @Override
    public void onPushDataUpdated(long count) {
        refreshPushFlash();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits events to when the fragment is
        // visible, and keeps the calls paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Geo-push cases: with no config or no geo-push support, this is skipped. With foreground
        // location granted, either the background prompt is shown or the zones are updated.
        // Without it, the app asks for permission if prompting is still allowed.
        AppConfig config = Config.getInstance().getAppConfig();
        if (config != null && config.isGeoPushSupport()) {
            if (checkLocationPermission()) {
                // On Android 11+ without background access, a dialog using the system's label for
                // the background option comes before the request. With background access, or on
                // older versions, the zones are updated directly.
                if (!checkBackgroundLocationPermission() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (GeofenceManager.canAskForGeoPush()) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.settings_title)
                                .setMessage(StringUtils.fromHtml(getContext().getString(R.string.lp_notification_request_background_location_permission_message, getActivity().getPackageManager().getBackgroundPermissionOptionLabel())))
                                .setNeutralButton(android.R.string.ok, (dialog, which) -> { requestBackgroundLocation(); dialog.dismiss(); })
                                .create()
                                .show();
                    }
                } else {
                    GeofenceManager geofenceManager = GeofenceManager_.getInstance_(getContext());
                    geofenceManager.updateZones();
                }
            } else {
                if (GeofenceManager.canAskForGeoPush()) {
                    LocalizedString geopushMessage = config.getGeoPushMessage();
                    String geoMessage = geopushMessage == null ? null : geopushMessage.get();
                    // With no configured explanation text, the permission is requested without a
                    // dialog.
                    if (geoMessage == null) {
                        requestLocationPermission();
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.settings_title)
                                .setMessage(geoMessage)
                                .setNeutralButton(android.R.string.ok, (dialog, which) -> { requestLocationPermission(); dialog.dismiss(); })
                                .create()
                                .show();
                    }
                }
            }
        }

        // Messages reload on every resume, whatever the outcome of the permission steps.
        loadNewPushMessages();
    }

    @Override
    protected void onRequestBackgroundLocationPermissionResult(boolean granted) {
        super.onRequestLocationPermissionResult(granted);
        // Any answer to the background request stops further geo-push prompts.
        GeofenceManager.neverAskAgainForGeoPush();
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        super.onRequestLocationPermissionResult(granted);
        // Only a refusal stops future prompts. After a grant, the next resume moves on to the
        // background step or to the zone update.
        if (!granted) {
            GeofenceManager.neverAskAgainForGeoPush();
        }
    }
}
