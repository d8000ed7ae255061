package fr.zenberel.modules.notifications.ui.icon;

import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.navigation.StaticModuleIcon;
import fr.zenberel.modules.notifications.R;

/**
 * Bar icon of the notifications module, with a badge for the unread count.
 */
public class NotificationIcon extends StaticModuleIcon {

    public TextView count;

    public NotificationIcon(ViewGroup parent) {
        super(parent, R.layout.lp_notification_icon);
        // Null when lp_notification_icon has no view with the id count.
        count = itemView.findViewById(R.id.count);
    }
}
