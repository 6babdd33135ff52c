/*
 * Shows the bids on an item, one item_question row each, with the bidder's initials, the bid's
 * currency field, the time since the bid, and an avatar. onBindViewHolder derives initials from
 * the bidder name. It shows the initials as a text avatar, except for the signed-in user's own bid
 * without the default picture address, where Picasso loads the picture. The signed-in user comes
 * from SessionModel. Every bind rebuilds one shared prices list from all bids; a tap on any row
 * sends that list to the BiddingListener, and a long press sends that row's bid. removeData takes
 * a bid out of the same list the adapter reads.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.BiddingListener;
import zw.co.loop.onlineauctionzim.model.BiddingModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.images.CircleTransform;
import zw.co.loop.onlineauctionzim.util.images.PicassoCircleTransform;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.FeedModelViewHolder> {

    private List<BiddingModel> commentsList;
    private Context mContext;
    private BiddingListener biddingListener;

    /**
     * One list for the whole adapter: every bind clears and refills it, and every row's tap
     * listener holds this same object, so a tap reports the prices as of the latest bind.
     */
    private List<Integer> prices = new ArrayList<>();

    public ReviewsAdapter(List<BiddingModel> commentsList, Context mContext, BiddingListener biddingListener) {
        this.commentsList = commentsList;
        this.mContext = mContext;
        this.biddingListener = biddingListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        final BiddingModel bidModel = commentsList.get(position);

        // The name is split on single spaces, e.g. "Top Bidder" gives ["Top", "Bidder"].
        String names[] = bidModel.getBidderName().split(" ");

        String first, last = "";

        // For a two-part name, first and last get one letter each, e.g. "Top Bidder" gives "T" and
        // "B". With one part, names[1] throws, the catch sets first to "Anonymous", and last stays
        // "". An empty name throws on substring and ends the same way.
        try {
            first = names[0].substring(0, 1);
            last = names[1].substring(0, 1);
        } catch (Exception e) {
            first = "Anonymous";
        }

        // String.valueOf prints whatever getCurrency returns in its string form.
        holder.comment.setText(String.valueOf(bidModel.getCurrency()));
        holder.timestamp.setText(bidModel.getTimeAgo());

        // The prices of the listed bids, in list order, rebuilt on every bind. The whole list is
        // handed to onContainerClicked.
        prices.clear();
        for (BiddingModel model : commentsList) {
            prices.add(model.getPrice());
        }

        if (!TextUtils.isEmpty(bidModel.getProPic())) {
            Glide.with(mContext).load("").thumbnail(0.5f)
                    .placeholder(ContextCompat.getDrawable(mContext, R.drawable.bg_circle))
                    .transform(new CircleTransform(mContext))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.profileIcon);
        }

        // A bid with the default profile picture address gets the text avatar: the image is
        // cleared and the initials shown, e.g. "Top Bidder" gives "TB" and "Top" gives "T".
        // getProPic must be non-null to reach this check.
        if (bidModel.getProPic().equals(URLs.PROFILE_IMAGE_STORE)) {

            holder.iconText.setVisibility(View.VISIBLE);
            holder.profileIcon.setImageDrawable(null);

            String[] nameParts = bidModel.getBidderName().split(" ");

            String firstName = "";

            String lastName = "";

            // An empty first name part leaves both as "". A missing second part only leaves
            // lastName as "".
            try {
                firstName = nameParts[0].substring(0, 1);
                lastName = nameParts[1].substring(0, 1);
            } catch (Exception e) {
            }

            String avatarName = String.format("%s%s", firstName, lastName);

            holder.iconText.setText(avatarName);

        } else {

            // A SessionModel is built from the context on each bind to read the signed-in user's
            // id.
            SessionModel sessionModel = new SessionModel(mContext);

            String sessionUserId = sessionModel.getUserId();

            // For the signed-in user's own bid the text avatar is hidden and Picasso loads the
            // picture as a circle, with avatar_placeholder while loading and on error. The full
            // name is set on the hidden text view.
            if (sessionUserId.equals(bidModel.getBidderId())) {

                holder.iconText.setVisibility(View.GONE);
                holder.profileIcon.setImageDrawable(null);
                holder.iconText.setText(bidModel.getBidderName());

                Picasso.get().load(bidModel.getProPic()).transform(new PicassoCircleTransform()).placeholder(R.drawable.avatar_placeholder)
                        .error(R.drawable.avatar_placeholder).into(holder.profileIcon);

            } else {

                // Other bidders with a custom picture still get initials only, built the same way
                // as in the default-picture case.
                holder.iconText.setVisibility(View.VISIBLE);
                holder.profileIcon.setImageDrawable(null);

                String[] nameParts = bidModel.getBidderName().split(" ");

                String firstName = "";

                String lastName = "";

                try {
                    firstName = nameParts[0].substring(0, 1);
                    lastName = nameParts[1].substring(0, 1);
                } catch (Exception e) {
                }

                String avatarName = String.format("%s%s", firstName, lastName);

                holder.iconText.setText(avatarName);

            }

        }

        // " (Me)" is appended when the bid's bidder id matches its confirmation owner id, e.g. "TB
        // (Me)". A one-word name shows as "Anonymous" here because of the fallback above.
        if (bidModel.getBidderId().equals(bidModel.getConfirmationOwnerId()))
            holder.bidderName.setText(String.format("%s%s%s", first, last, " (Me)"));
        else
            holder.bidderName.setText(String.format("%s%s", first, last));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biddingListener.onContainerClicked(prices);
            }
        });

        // Returning false reports the long press as not handled, so other long-press handling on
        // the view may still run after the listener is called.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                biddingListener.onContainerLongClicked(bidModel);
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return commentsList.size();
    }

    /**
     * Removes the first bid that equals the model from the shared list. Rows change only after the
     * caller notifies the adapter, and the prices list catches up on the next bind.
     */
    public void removeData(BiddingModel model) {
        commentsList.remove(model);
    }

    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView bidderName, comment, timestamp, iconText;
        private ImageView profileIcon, backgroundImage;
        private RelativeLayout container;

        private View commentView;

        public FeedModelViewHolder(View itemView) {
            super(itemView);

            bidderName = (TextView) itemView.findViewById(R.id.bidderName);
            comment = (TextView) itemView.findViewById(R.id.price);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
            profileIcon = (ImageView) itemView.findViewById(R.id.icon_profile);
            iconText = (TextView) itemView.findViewById(R.id.icon_text);
            backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
            container = (RelativeLayout) itemView.findViewById(R.id.message_container);

            this.commentView = itemView;
        }
    }
}
