/*
 * A RecyclerView adapter over the NotificationMessage list kept by ArrayListRecyclerAdapter. Each
 * row shows the message text and its date. The text is bold until the shared NotificationManager
 * reports the message as read. Read state is looked up at bind time, so calling
 * notifyDataSetChanged after markAsRead updates the weight. Taps pass the holder's current
 * position to fireOnClick, which reaches the listener set by the owner.
 */
package fr.zenberel.modules.notifications.ui.adapter;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.notifications.R;
import fr.zenberel.modules.notifications.core.NotificationManager;
import fr.zenberel.modules.notifications.core.model.NotificationMessage;

/**
 * The messages of one category tab; unread ones are in bold.
 */
public class NotificationMessageAdapter extends ArrayListRecyclerAdapter<NotificationMessage, NotificationMessageAdapter.MessageHolder> {

    private final NotificationManager notificationManager;

    public NotificationMessageAdapter(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageHolder holder = new MessageHolder(parent);
        // The position is read when the click happens, not at bind time, so it reflects later
        // moves. RecyclerView gives NO_POSITION while a layout is pending.
        holder.itemView.setOnClickListener(v -> fireOnClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        NotificationMessage message = getItem(position);
        holder.message.setText(message.getMessage());
        // A null typeface keeps the default font family and applies only the style.
        holder.message.setTypeface(null, notificationManager.isRead(message.getId()) ? Typeface.NORMAL : Typeface.BOLD);
        // Formats as day/month/year with 24-hour time in the DateTime's own zone. A null date
        // clears the text, so a recycled row shows no stale date.
        holder.date.setText(message.getDate() == null ? null : message.getDate().toString("dd/MM/yyyy HH:mm"));
    }

    /**
     * The two views are looked up once per holder in lp_notification_message_item.
     */
    static class MessageHolder extends BaseClickableViewHolder {
        final TextView message;
        final TextView date;

        MessageHolder(ViewGroup parent) {
            super(parent, R.layout.lp_notification_message_item);
            message = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
        }
    }
}
