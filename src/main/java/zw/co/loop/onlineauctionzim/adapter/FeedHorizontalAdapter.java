/*
 * Binds auction listings from a List of FeedModel into a single horizontal row layout, showing
 * title, price, category tag, location, a live countdown and a rounded Picasso thumbnail. Each
 * holder keeps one CountDownTimer, which a new bind cancels and replaces and which onViewRecycled
 * cancels. Clicks, long presses and thumbnail taps go to the MainFeedListener with the bound item,
 * and updateData and deleteItem change the list given to the constructor and notify the view. The
 * row layout is fixed, and the watchers section is hidden when each holder is made.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.MainFeedListener;
import zw.co.loop.onlineauctionzim.model.FeedModel;
import zw.co.loop.onlineauctionzim.util.images.RoundedTransformation;

public class FeedHorizontalAdapter extends RecyclerView.Adapter<FeedHorizontalAdapter.FeedModelViewHolder>{

    /**
     * Kept by reference, so changes made through updateData and deleteItem reach the caller's list
     * too.
     */
    private List<FeedModel> feedModelList;
    private Context mContext;
    private MainFeedListener listener;

    String Convert(Double dnumber) {
        Double dnumber2 = dnumber + 0.005;
        int temp = (int) (dnumber2 * 100.0);
        temp /= 100;
        return Double.valueOf(temp).toString();
    }

    public FeedHorizontalAdapter(List<FeedModel> feedModelList, Context mContext, MainFeedListener mainFeedListener) {
        this.feedModelList = feedModelList;
        this.mContext = mContext;
        this.listener = mainFeedListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // One layout serves every row, so viewType plays no part here.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bid_feed_smart_horizontal, parent, false);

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
        // The tag text color comes from getColor, and any category not listed there gets brown.
        holder.tags.setTextColor(ContextCompat.getColor(mContext, getColor(feedModel.getTags())));

        // This muted color shows behind the thumbnail while it loads and remains when there is no
        // image or the load fails.
        holder.thumbnail.setBackgroundColor(ContextCompat.getColor(mContext, getSilentColor(feedModel.getTags())));

        // Listeners are reset on each bind so a reused holder reports the item it now shows, not
        // one it showed earlier.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMoreClicked(view, feedModel);
            }
        });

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
                // Returning true consumes the long press, so the row click does not also fire on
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

        // Cancelling the earlier timer first stops a reused holder from running two countdowns
        // that would both write into the same deadline view.
        if (holder.timer != null) {
            holder.timer.cancel();
        }

        // Each bind counts on from the time really left, not from the deadline as it was loaded.
        holder.timer = new CountDownTimer(feedModel.getTimeLeft(), 1000) {
            @Override
            public void onTick(long l) {
                // Each second the remaining milliseconds are shown, e.g. 59000 as 00h:00m:59s, and
                // saved on the model.
                holder.deadline.setText(formatMilliSecondsToTime(l));
                feedModel.setCountDown(l);
            }

            @Override
            public void onFinish() {
                // Stays in place until the holder is bound to another item.
                holder.deadline.setText("EXPIRED");
            }
        };

        holder.timer.start();

        if (!TextUtils.isEmpty(feedModel.getImageUrl())) {
            // Every thumbnail here is rounded with RoundedTransformation; fit() sizes the request
            // to the view and centerCrop fills it.
            picasso.load(feedModel.getImageUrl())
                    .fit()
                    .centerCrop()
                    .transform(new RoundedTransformation(18, 3))
                    .into(holder.thumbnail,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    // After a successful load the background is made transparent
                                    // so the muted color does not show at the edges.
                                    holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
                                }

                                @Override
                                public void onError(Exception e) {
                                    // After a failed load the muted category color is set again to
                                    // fill the empty thumbnail.
                                    holder.thumbnail.setBackgroundColor(ContextCompat.getColor(mContext,
                                            getSilentColor(feedModel.getTags())));
                                }

                            });

        } else {
            // No load for this row: the earlier item's load is cancelled and its thumbnail cleared.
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
     * Splits milliseconds into whole hours, minutes and seconds, dropping the remainder below one
     * second; hours are not wrapped, so 90000000 ms gives 25h:00m:00s, and 61000 ms gives
     * 00h:01m:01s.
     */
    public static String formatMilliSecondsToTime(long milliseconds) {
        int seconds = (int) (milliseconds / 1000) % 60 ;
        int minutes = (int) ((milliseconds / (1000*60)) % 60);
        int hours = (int) ((milliseconds / (1000*60*60)));

        return twoDigitString(hours)+"h:"+twoDigitString(minutes)+"m:"+twoDigitString(seconds)+"s";
    }

    /**
     * Adds a leading zero below 10, so 5 gives 05 and 0 gives 00, while 10 or more is returned as
     * is.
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
     * index must lie within the list; removing first and then notifying only that position lets
     * RecyclerView animate the single removal.
     */
    void deleteItem(int index) {
        feedModelList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Holds the row's looked-up views and the timer of the item now bound, so bind and recycle can
     * both reach and cancel it.
     */
    public class FeedModelViewHolder extends RecyclerView.ViewHolder{

        private TextView title, price, tags, deadline, location;
        private ImageButton more;
        private LinearLayout container, watchersLayout;
        private ImageView thumbnail;
        private View bidView;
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
            this.watchersLayout = bidView.findViewById(R.id.watchersLayout);
            // Hidden once at creation because no bind ever shows it again, so it stays hidden for
            // every item this holder displays.
            this.watchersLayout.setVisibility(View.GONE);
            this.bidView = bidView;
        }
    }

    /**
     * Clears and refills the held list and redraws every row; passing the same list object as the
     * one held would leave it empty, because it is cleared before being copied.
     */
    public void updateData(List<FeedModel> mArticleList){
        feedModelList.clear();
        feedModelList.addAll(mArticleList);
        notifyDataSetChanged();
    }

    /**
     * Maps the exact category text to a tag color resource, with brown for anything not listed; a
     * null category throws NullPointerException, as a switch on a null String does.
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
     * Public and static so other classes can use this muted mapping without an adapter; it returns
     * the same colors as the private version in FeedAdapter.
     */
    public static int getSilentColor(String category) {
        switch (category) {
            case "All Categories": case "Kids, Babies, Toys, Accessories": case "Clothing, Shoes, Jewellery, Bags, Travel": return R.color.silent_five;
            case "Wholesale, Retail, Specials, Advertising": case "House, Hardware, Garden, Real Estate": return R.color.silent_six;
            default:return R.color.silent_one;
        }
    }

    private int getRandomMaterialColor(String typeColor) {
        int returnColor = Color.GRAY;
        int arrayId = mContext.getResources().getIdentifier("mdcolor_" + typeColor, "array", mContext.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = mContext.getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.GRAY);
            colors.recycle();
        }
        return returnColor;
    }
}
