/*
 * Binds a list of MessageModel entries to inbox rows in a RecyclerView. onCreateViewHolder
 * inflates item_inbox and the holder finds the row's views once, then onBindViewHolder fills them
 * from the entry at the given position: text fields, bold styling for unread entries, avatar
 * letters and the sender picture through Glide. A tap on a row hands the bound entry to the
 * MessageListener given to the constructor. The adapter reads the caller's list directly, so
 * changes to that list show only after the caller notifies the adapter.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.MessageListener;
import zw.co.loop.onlineauctionzim.model.MessageModel;
import zw.co.loop.onlineauctionzim.util.images.CircleTransform;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.FeedModelViewHolder> {

    /**
     * The caller's list, read by both getItemCount and onBindViewHolder; a position handed in by
     * RecyclerView is an index into it.
     */
    private List<MessageModel> messageList;
    private Context mContext;
    private MessageListener messageListener;

    public MessageAdapter(List<MessageModel> messageList, Context mContext, MessageListener messageListener) {
        this.messageList = messageList;
        this.mContext = mContext;
        this.messageListener = messageListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row gets layout params from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        final MessageModel msgModel = messageList.get(position);

        holder.sender.setText(msgModel.getSender());
        holder.heading.setText(msgModel.getHeading());
        holder.message.setText(msgModel.getMessage());
        holder.timestamp.setText(msgModel.getTimespan());

        // A getMsgRead of 0 marks the entry unread, and sender and heading are made bold on top of
        // their current typeface. The else branch resets both to the default typeface; without it
        // a recycled row that last showed an unread entry would stay bold.
        if (msgModel.getMsgRead() == 0) {
            holder.sender.setTypeface(holder.sender.getTypeface(), Typeface.BOLD);
            holder.heading.setTypeface(holder.heading.getTypeface(), Typeface.BOLD);
        } else {
            holder.sender.setTypeface(null, Typeface.NORMAL);
            holder.heading.setTypeface(null, Typeface.NORMAL);
        }

        // If the sender text contains the app name from resources, the avatar shows the fixed text
        // "AAO". Otherwise it shows the sender's first character, e.g. a sender "Seller" gives
        // "S". substring(0, 1) needs at least one character in the sender.
        if (msgModel.getSender().contains(mContext.getResources().getString(R.string.app_name)))
            holder.iconText.setText("AAO");
        else
            holder.iconText.setText(msgModel.getSender().substring(0, 1));

        // TextUtils.isEmpty covers both null and "". thumbnail(0.5f) shows a half-resolution copy
        // while the full image loads. A sender with no picture gets the plain circle, not the
        // picture a recycled row showed before.
        if (!TextUtils.isEmpty(msgModel.getPropic())) {
            Glide.with(mContext).load(msgModel.getPropic()).thumbnail(0.5f)
                    .placeholder(ContextCompat.getDrawable(mContext, R.drawable.bg_circle))
                    .transform(new CircleTransform(mContext))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.profileIcon);
        } else {
            Glide.clear(holder.profileIcon);
            holder.profileIcon.setImageResource(R.drawable.bg_circle);
        }

        // A new listener is set on every bind and captures this bind's entry, so a recycled row
        // reports the entry it shows now, not one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListener.onContainerClicked(msgModel);
            }
        });

    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Holds the row's views, found by id once when the row is inflated, so each bind only sets
     * values on them.
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView sender, heading, message, timestamp, iconText;
        private ImageView profileIcon;
        private RelativeLayout container;

        private View commentView;

        public FeedModelViewHolder(View itemView) {
            super(itemView);

            sender = (TextView) itemView.findViewById(R.id.sender);
            heading = (TextView) itemView.findViewById(R.id.heading);
            message = (TextView) itemView.findViewById(R.id.message);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            profileIcon = (ImageView) itemView.findViewById(R.id.icon_profile);
            container = (RelativeLayout) itemView.findViewById(R.id.message_container);
            iconText = (TextView) itemView.findViewById(R.id.icon_text);

            this.commentView = itemView;
        }
    }
}
