/*
 * Fills a RecyclerView with ProfileModel entries, one item_profile row each, showing the entry's
 * title and description. The holder finds the two text views once when the row is inflated, and
 * onBindViewHolder only sets their text, so these rows have no click handling and no images. The
 * list given to the constructor is the one read by getItemCount and onBindViewHolder.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.model.ProfileModel;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.FeedModelViewHolder> {

    private List<ProfileModel> profileModelList;
    private Context mContext;


    public ProfileAdapter(List<ProfileModel> profileModelList, Context mContext) {
        this.profileModelList = profileModelList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        // position comes from RecyclerView and lies in 0 to getItemCount() - 1 while the list is
        // unchanged between notifications.
        final ProfileModel model = profileModelList.get(position);

        holder.title.setText(model.getItemTitle());
        holder.description.setText(model.getItemDescription());

    }

    @Override
    public int getItemCount() {
        return profileModelList.size();
    }

    /**
     * Finds each view by id once per inflated row, so binding does no lookups.
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView title, description;
        private RelativeLayout profileContainer;
        private View profileView;

        public FeedModelViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.profile_title);
            description = (TextView) itemView.findViewById(R.id.profile_description);
            profileContainer = (RelativeLayout) itemView.findViewById(R.id.profile_container);

            this.profileView = itemView;
        }
    }
}
