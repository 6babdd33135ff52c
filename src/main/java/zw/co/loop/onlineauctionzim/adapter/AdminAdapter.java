/*
 * Turns a list of AdminModel entries into item_admin rows and forwards taps on each row to the
 * AdminListener given at construction. Each bind fills the text fields, works out initials for the
 * letter icon, and loads or clears the round profile picture with Glide. The list is kept by
 * reference, so the rows match whatever the caller's list holds when the RecyclerView next counts
 * or binds.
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

import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.model.AdminModel;
import zw.co.loop.onlineauctionzim.util.images.CircleTransform;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.FeedModelViewHolder> {

    private List<AdminModel> requestList;
    private Context mContext;
    private AdminListener messageListener;

    /**
     * The owner of the list implements this; both callbacks receive the model of the row that was
     * touched.
     */
    public interface AdminListener {
        void onContainerClicked(AdminModel msgModel);

        void onContainerLongClicked(AdminModel msgModel);
    }

    public AdminAdapter(List<AdminModel> requestList, Context mContext, AdminListener messageListener) {
        this.requestList = requestList;
        this.mContext = mContext;
        this.messageListener = messageListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_admin, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedModelViewHolder holder, int position) {

        // RecyclerView supplies a position from 0 to getItemCount() - 1.
        AdminModel msgModel = requestList.get(position);

        holder.userName.setText(msgModel.getUserName());
        // For example, a count of 3 is shown as "3 Images".
        holder.imageCount.setText(String.format("%s%s", msgModel.getImageCount(), " Images"));
        holder.title.setText(msgModel.getTitle());
        holder.city.setText(msgModel.getLocation());
        holder.timeago.setText(msgModel.getTimeAgo());
        // Initials come from the first letters of the first two space-separated words, e.g. "first
        // second" gives "fs". A single word makes names[1] throw, and the catch falls back to one
        // letter, or none for an empty name.
        String[] names = msgModel.getUserName().split(" ");
        try {
            holder.iconText.setText(String.format("%s%s", names[0].substring(0, 1),
                    names[1].substring(0, 1)));
        } catch (Exception e) {
            holder.iconText.setText(names[0].isEmpty() ? "" : names[0].substring(0, 1));
        }

        // Loads only when a profile URL is present; otherwise a recycled holder's picture is
        // cleared. thumbnail(0.5f) shows a half-resolution preview first, and both the source and
        // the circle-transformed result are disk-cached.
        if (!TextUtils.isEmpty(msgModel.getProfileURL())) {
            // setup the profile bitmap
            Glide.with(mContext).load(msgModel.getProfileURL())
                    .thumbnail(0.5f)
                    .placeholder(ContextCompat.getDrawable(mContext, R.drawable.bg_circle))
                    .transform(new CircleTransform(mContext))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.profileIcon);
        } else {
            // Clearing cancels any request still pending from the holder's previous row, so that
            // image cannot arrive later and overwrite this one.
            Glide.clear(holder.profileIcon);
            holder.profileIcon.setImageDrawable(null);
        }

        // Listeners are replaced on every bind, so a recycled holder reports the model of the row
        // it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageListener.onContainerClicked(msgModel);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageListener.onContainerLongClicked(msgModel);
                // Returning false leaves the long press unconsumed, so the view's default handling
                // of the gesture still runs after the callback.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so callers must notify the adapter after they
        // change the list.
        return requestList.size();
    }


    /**
     * Looks up each row's views once, when the row is inflated, so binding does no view searches.
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView userName, imageCount, title, city, timeago, iconText;
        private ImageView profileIcon;
        private RelativeLayout container;
        private View adminView;

        public FeedModelViewHolder(View requestView) {
            super(requestView);
            userName = requestView.findViewById(R.id.userName);
            imageCount = requestView.findViewById(R.id.imageCount);
            title = requestView.findViewById(R.id.title);
            city = requestView.findViewById(R.id.city);
            timeago = requestView.findViewById(R.id.timestamp);
            iconText = requestView.findViewById(R.id.icon_text);
            profileIcon = requestView.findViewById(R.id.icon_profile);
            container = requestView.findViewById(R.id.message_container);
            adminView = requestView;
        }
    }
}
