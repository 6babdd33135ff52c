/*
 * Lists bids as item_comment rows showing bidder, currency with price, and age, and marks the
 * signed-in user's own bids. Every bind rebuilds the shared prices list from the whole bid list,
 * and a tap on any row passes that list to the BiddingListener. findMinIndex is a static helper
 * that returns the position of the smallest element in any list of comparable values.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.BiddingListener;
import zw.co.loop.onlineauctionzim.model.BiddingModel;
import zw.co.loop.onlineauctionzim.network.URLs;
import zw.co.loop.onlineauctionzim.session.SessionModel;
import zw.co.loop.onlineauctionzim.util.images.PicassoCircleTransform;

public class BiddingAdapter extends RecyclerView.Adapter<BiddingAdapter.FeedModelViewHolder> {

    private List<BiddingModel> commentsList;
    private Context mContext;
    private BiddingListener biddingListener;
    /**
     * The prices of the listed bids, in list order, rebuilt on every bind.
     */
    private List<Integer> prices = new ArrayList<>();

    public BiddingAdapter(List<BiddingModel> commentsList, Context mContext, BiddingListener biddingListener) {
        this.commentsList = commentsList;
        this.mContext = mContext;
        this.biddingListener = biddingListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);


        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedModelViewHolder holder, int position) {

        BiddingModel msgModel = commentsList.get(position);

        holder.bidderName.setText(msgModel.getBidderName());
        // For example, currency "USD" and price 25 are shown as "USD 25".
        holder.price.setText(String.valueOf(msgModel.getCurrency()+" "+String.valueOf(msgModel.getPrice())));
        holder.timestamp.setText(msgModel.getTimeAgo());

        // Clearing first keeps one entry per bid; without it, each bind would append every price
        // again. For example, three bids priced 10, 20 and 15 always give [10, 20, 15], whichever
        // row is bound.
        prices.clear();
        for (BiddingModel model : commentsList) {
            prices.add(model.getPrice());
        }
        // getProPic must not be null here. When it equals URLs.PROFILE_IMAGE_STORE, the name text
        // is shown instead of a picture. A picture is loaded only for the signed-in user's own
        // bids, and every other bidder gets the name text.
        if (msgModel.getProPic().equals(URLs.PROFILE_IMAGE_STORE)) {
            holder.iconText.setVisibility(View.VISIBLE);
            holder.profileIcon.setImageDrawable(null);
            holder.iconText.setText(msgModel.getBidderName());
        } else if (new SessionModel(mContext).getUserId().equals(msgModel.getBidderId())) {
            holder.iconText.setVisibility(View.GONE);
            holder.profileIcon.setImageDrawable(null);
            holder.iconText.setText(msgModel.getBidderName());

            // The same avatar drawable shows while the picture loads and stays if the load fails.
            Picasso.get().load(msgModel.getProPic())
                    .transform(new PicassoCircleTransform())
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder)
                    .into(holder.profileIcon);
        } else {
            holder.iconText.setVisibility(View.VISIBLE);
            holder.profileIcon.setImageDrawable(null);
            holder.iconText.setText(msgModel.getBidderName());
        }

        // The stored user id is compared with the bidder id to append " (Me)", which overwrites
        // the name set at the top of the method.
        if (new SessionModel(mContext).getUserId().equals(msgModel.getBidderId())) {
            holder.bidderName.setText(String.format("%s%s", msgModel.getBidderName(), " (Me)"));
        } else {
            holder.bidderName.setText(msgModel.getBidderName());
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the shared list itself, so it holds the prices of the bids listed at the
                // last bind.
                biddingListener.onContainerClicked(prices);
            }
        });
    }


    @Override
    public int getItemCount() {
        return commentsList.size();
    }

    /**
     * Returns the index of the first smallest element, or -1 for an empty list. Elements must be
     * non-null because compareTo is called on each one.
     */
    public static <T extends Comparable<T>> int findMinIndex(List<T> list) {
        if (list.isEmpty()) {
            return -1;
        } else {
            int minIndex = 0, i = 0;
            T min;

            ListIterator<T> iter = list.listIterator();
            min = iter.next();

            while (iter.hasNext()) {
                T item = iter.next();
                // Called right after next, previousIndex gives the index of the item just
                // returned.
                i = iter.previousIndex();
                // The strict comparison keeps the earliest index on ties. For [5, 3, 3], the
                // minimum moves to index 1 at the second element and stays there at the third, so
                // the method returns 1.
                if (item.compareTo(min) < 0) {
                    min = item;
                    minIndex = i;

                }
            }

            return minIndex;
        }
    }

    /**
     * Caches the row's views when the row is inflated, so each bind reuses them.
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView bidderName, price, timestamp, iconText;
        private ImageView profileIcon;
        private ImageView backgroundImage;
        private RelativeLayout container;
        private View commentView;

        public FeedModelViewHolder(View commentView) {
            super(commentView);
            bidderName = commentView.findViewById(R.id.bidderName);
            price = commentView.findViewById(R.id.price);
            timestamp = commentView.findViewById(R.id.timestamp);
            profileIcon = commentView.findViewById(R.id.icon_profile);
            iconText = commentView.findViewById(R.id.icon_text);
            backgroundImage = commentView.findViewById(R.id.background_image);
            container = commentView.findViewById(R.id.message_container);
            this.commentView = commentView;
        }
    }
}
