/*
 * Feeds a RecyclerView with auction listings from a List of FeedModel, drawing each as a row with
 * title, price, category tag, location, watcher count, a live countdown and a Picasso-loaded
 * thumbnail. The tile-view setting read from SessionManager picks the row layout when a holder is
 * made and the image style when it is bound. Each holder keeps one CountDownTimer: a bind cancels
 * the earlier one before starting its own, and onViewRecycled cancels it. Clicks, long presses and
 * thumbnail taps go to the MainFeedListener with the bound item, while updateData and deleteItem
 * change the held list and notify the view.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.interfaces.MainFeedListener;
import zw.co.loop.onlineauctionzim.model.FeedModel;
import zw.co.loop.onlineauctionzim.util.images.RoundedTransformation;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedModelViewHolder>{

    /**
     * The list given to the constructor is kept by reference, so updateData and deleteItem change
     * the caller's list as well.
     */
    private List<FeedModel> feedModelList;
    private Context mContext;
    private MainFeedListener listener;
    private SessionManager sessionManager;

    /**
     * When true, every bound row shows its watchers section; when false it is hidden.
     */
    private boolean isMySales;

    String Convert(Double dnumber) {
        Double dnumber2 = dnumber + 0.005;
        int temp = (int) (dnumber2 * 100.0);
        temp /= 100;
        return Double.valueOf(temp).toString();
    }

    public FeedAdapter(List<FeedModel> feedModelList, Context mContext, MainFeedListener listener, boolean isMySales) {
        this.feedModelList = feedModelList;
        this.mContext = mContext;
        this.listener = listener;
        this.isMySales = isMySales;
        // Read in both onCreateViewHolder and onBindViewHolder to learn whether tile view is on.
        sessionManager = new SessionManager(mContext);
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // The setting is read each time a holder is made, so holders created before it changed
        // keep their earlier layout until RecyclerView inflates new ones.
        if (sessionManager.isTileView()){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bid_feed, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bid_feed_smart, parent, false);
        }

        return new FeedModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedModelViewHolder holder, int position) {

        FeedModel feedModel = feedModelList.get(position);
        Picasso picasso = Picasso.get();

        holder.title.setText(feedModel.getTitle());
        // Whole prices show without a fraction (900) and others with it (99.99).
        holder.price.setText(String.format("%s%s", feedModel.getCurrency(), BigDecimal.valueOf(feedModel.getStartPrice()).stripTrailingZeros().toPlainString()));
        holder.tags.setText(feedModel.getTags());
        holder.location.setText(feedModel.getLocation());
        holder.watchers.setText(feedModel.getWatchers());
        holder.thumbnail.requestLayout();
        // getColor turns the category text into a color resource id, which ContextCompat resolves
        // to the color itself; categories not listed get brown.
        holder.tags.setTextColor(ContextCompat.getColor(mContext, getColor(feedModel.getTags())));

        // Listeners are set again on every bind, replacing those of the holder's earlier item, so
        // each tap reports the item now shown.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMoreClicked(view, feedModel);
            }
        });

        // Both branches are needed because a reused holder keeps whatever visibility its earlier
        // item left.
        if (isMySales)
            holder.watchersLayout.setVisibility(View.VISIBLE);
        else
            holder.watchersLayout.setVisibility(View.GONE);

        // The muted category color fills the thumbnail while the image loads, and it stays when
        // there is no URL or the load fails.
        holder.thumbnail.setBackgroundColor(ContextCompat.getColor(mContext, getSilentColor(feedModel.getTags())));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBidRowClicked(feedModel);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMoreClicked(v, feedModel);
                // Returning true consumes the long press, so the row's click does not also run on
                // release.
                return true;
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClicked(view, feedModel);
            }
        });

        // A reused holder may still be running the earlier item's timer, which would keep writing
        // that item's time into this row; cancelling first leaves one running timer per holder.
        if (holder.timer != null) {
            holder.timer.cancel();
        }

        // Every bind counts on from the time really left, not from the deadline as it was loaded.
        holder.timer = new CountDownTimer(feedModel.getTimeLeft(), 1000) {
            @Override
            public void onTick(long l) {
                // l is the milliseconds still left; it is shown as hours, minutes and seconds and
                // saved on the model, e.g. 3725000 shows 01h:02m:05s.
                holder.deadline.setText(formatMilliSecondsToTime(l));
                feedModel.setCountDown(l);
            }

            @Override
            public void onFinish() {
                // Shown once the timer runs out, and it stays until the holder is bound again.
                holder.deadline.setText("EXPIRED");
            }
        };

        holder.timer.start();

        if (!TextUtils.isEmpty(feedModel.getImageUrl())) {
            // Tile rows get the plain cropped image, list rows a RoundedTransformation; fit()
            // sizes the request to the view and centerCrop fills it without distortion.
            if (sessionManager.isTileView()){
                picasso.load(feedModel.getImageUrl())
                        .fit()
                        .centerCrop()
                        .into(holder.thumbnail,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // After a successful load the background is cleared so the
                                        // category color no longer shows around the image.
                                        holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // On failure the muted category color is set again, so the
                                        // cell does not stay blank.
                                        holder.thumbnail.setBackgroundColor(ContextCompat.getColor(mContext,
                                                getSilentColor(feedModel.getTags())));
                                    }

                                });
            } else {
                picasso.load(feedModel.getImageUrl())
                        .fit()
                        .centerCrop()
                        .transform(new RoundedTransformation(18, 3))
                        .into(holder.thumbnail,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        holder.thumbnail.setBackgroundColor(ContextCompat.getColor(mContext,
                                                getSilentColor(feedModel.getTags())));
                                    }

                                });
            }
        } else {
            // No load for this row: the earlier item's load is cancelled and its image cleared.
            picasso.cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

    }

    /**
     * A holder laid aside (into the pool, or dropped with the list) stops its row's countdown.
     */
    @Override
    public void onViewRecycled(@NonNull FeedModelViewHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping any remainder below one
     * second; minutes and seconds wrap at 60 but hours do not, so 360000000 ms gives 100h:00m:00s
     * and 3725000 ms gives 1 h, 2 min, 5 s, or 01h:02m:05s.
     */
    public static String formatMilliSecondsToTime(long milliseconds) {
        int seconds = (int) (milliseconds / 1000) % 60 ;
        int minutes = (int) ((milliseconds / (1000*60)) % 60);
        int hours = (int) ((milliseconds / (1000*60*60)));

        return twoDigitString(hours)+"h:"+twoDigitString(minutes)+"m:"+twoDigitString(seconds)+"s";
    }

    /**
     * Pads values below 10 with a leading zero and returns larger ones unchanged: 0 gives 00, 7
     * gives 07, 12 gives 12 and 100 gives 100.
     */
    private static String twoDigitString(long number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    @Override
    public int getItemCount() {
        return feedModelList.size();
    }

    /**
     * index must lie within the list; the item is removed first, and then only that position is
     * notified so the rows below shift up with an animation instead of the whole list redrawing.
     */
    void deleteItem(int index) {
        feedModelList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Looks up the row's views once when it is created and holds the timer of the item now bound,
     * so bind and recycle can reach and cancel it.
     */
    public class FeedModelViewHolder extends RecyclerView.ViewHolder{

        private TextView title, price, tags, deadline, location, watchers;
        private ImageButton more;
        private LinearLayout container, watchersLayout;
        private ImageView thumbnail;
        private View bidView;
        private ProgressBar progressBar;
        /**
         * Null until the holder's first bind; after that, the countdown started for the latest
         * bound item.
         */
        private CountDownTimer timer;

        public FeedModelViewHolder(View bidView) {
            super(bidView);

            this.title = bidView.findViewById(R.id.bid_title);
            this.price = bidView.findViewById(R.id.start_price);
            this.tags = bidView.findViewById(R.id.tags);
            this.location = bidView.findViewById(R.id.location);
            this.more = bidView.findViewById(R.id.feed_more_action);
            this.deadline = bidView.findViewById(R.id.deadline);
            this.container = bidView.findViewById(R.id.article_card_root);
            this.thumbnail = bidView.findViewById(R.id.bid_thumbnail);
            this.watchers = bidView.findViewById(R.id.watchers);
            this.watchersLayout = bidView.findViewById(R.id.watchersLayout);
            this.bidView = bidView;
        }
    }

    /**
     * Replaces the held list's contents in place and redraws every row; mArticleList must be a
     * different list object, since clearing first would otherwise empty it too.
     */
    public void updateData(List<FeedModel> mArticleList){
        feedModelList.clear();
        feedModelList.addAll(mArticleList);
        notifyDataSetChanged();
    }

    /**
     * Maps the exact category text to a tag color resource; a null category throws
     * NullPointerException, as any switch on a null String does.
     */
    private int getColor(String category) {
        switch (category) {
            case "Health, Beauty, Sports, Fitness": return R.color.cat_one;
            case "Clothing, Shoes, Jewellery, Bags, Travel": return R.color.cat_two;
            case "Cars, Truck, Sales, Parts, Accessories": return R.color.cat_three;
            case "House, Hardware, Garden, Real Estate": return R.color.cat_four;
            case "Kids, Babies, Toys, Accessories": return R.color.cat_five;
            case "Wholesale, Retail, Specials, Advertising": return R.color.cat_six;
            case "Cellphones, Computer, Consumer Electronics, Accessories": return R.color.teal;
            default:return R.color.brown;
        }
    }

    /**
     * Maps a category to the muted thumbnail background; several categories share a color, and
     * "All Categories" goes with the kids and clothing ones to silent_five.
     */
    private int getSilentColor(String category) {
        switch (category) {
            case "All Categories": case "Kids, Babies, Toys, Accessories": case "Clothing, Shoes, Jewellery, Bags, Travel": return R.color.silent_five;
            case "Wholesale, Retail, Specials, Advertising": case "House, Hardware, Garden, Real Estate": return R.color.silent_six;
            default:return R.color.silent_one;
        }
    }

}
