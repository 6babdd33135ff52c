/*
 * Lists recent conversations, one item_recent_conversation row each, showing who asked, the
 * message, how long ago, and a product thumbnail. onBindViewHolder fills the row from the entry at
 * the position and loads the thumbnail with Picasso. It then wires two taps to the
 * RecentConversationClickListener: the row body calls onContainerClick and the thumbnail calls
 * onImageClicked, both with the bound entry. The list is the caller's own and is read on every
 * bind.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.RecentConversationClickListener;
import zw.co.loop.onlineauctionzim.model.RecentConversationModel;
import zw.co.loop.onlineauctionzim.util.images.RoundedTransformation;

public class RecentConversationsAdapter extends RecyclerView.Adapter<RecentConversationsAdapter.FeedModelViewHolder> {

    private List<RecentConversationModel> messageList;
    private Context mContext;
    private RecentConversationClickListener messageListener;

    public RecentConversationsAdapter(List<RecentConversationModel> messageList, Context mContext, RecentConversationClickListener messageListener) {
        this.messageList = messageList;
        this.mContext = mContext;
        this.messageListener = messageListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_conversation, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        final RecentConversationModel msgModel = messageList.get(position);

        // The label is the asker followed by " says:", e.g. an asker "Buyer" gives "Buyer says:";
        // string concatenation prints a null asker as "null".
        holder.asking.setText(msgModel.getAsking() + " says:");
        holder.message.setText(msgModel.getMessage());
        holder.timestamp.setText(msgModel.getTimeAgo());

        // fit() waits until the view is measured and resizes the image to it, and centerCrop()
        // fills the view, cutting off the overflow. The RoundedTransformation runs after that, and
        // a failed load shows avatar_placeholder.
        if (!TextUtils.isEmpty(msgModel.getImageURL())) {
            Picasso.get()
                    .load(msgModel.getImageURL())
                    .fit()
                    .centerCrop()
                    .transform(new RoundedTransformation(10, 3))
                    .error(R.drawable.avatar_placeholder)
                    .into(holder.productIcon);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListener.onContainerClick(msgModel);
            }
        });

        // The thumbnail has its own click listener, so a tap on it is handled there and goes to
        // onImageClicked with the same bound entry.
        holder.productIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageListener.onImageClicked(msgModel);
            }
        });

    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView asking, message, timestamp;
        private ImageView productIcon;
        private RelativeLayout container;

        private View conversationView;

        /**
         * Views are found once per inflated row; the ids sender and icon_thumbnail back the asking
         * and productIcon fields.
         */
        public FeedModelViewHolder(View itemView) {
            super(itemView);

            asking = itemView.findViewById(R.id.sender);
            message = itemView.findViewById(R.id.message);
            timestamp = itemView.findViewById(R.id.timestamp);
            productIcon = itemView.findViewById(R.id.icon_thumbnail);
            container = itemView.findViewById(R.id.message_container);

            this.conversationView = itemView;
        }
    }
}
