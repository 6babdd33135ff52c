/*
 * Shows tags, one item_tag row each, with the tag text in the row's tag_title view. The holder
 * keeps only the row's root view, so onBindViewHolder looks up the title view by id on every bind
 * instead of using a cached reference.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.model.TagModel;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.FeedModelViewHolder> {

    /**
     * The constructor replaces this empty ArrayList with its argument, so the adapter reads the
     * caller's list.
     */
    private List<TagModel> tagList = new ArrayList<>();
    private Context mContext;


    public TagAdapter(List<TagModel> tagList, Context mContext) {
        this.tagList = tagList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tag, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        final TagModel tagModel = tagList.get(position);

        // findViewById searches this row's view tree, so it finds the title of the row being bound
        // and not one in another row.
        TextView tagTitle = holder.tagView.findViewById(R.id.tag_title);
        tagTitle.setText(tagModel.getTag());

    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private View tagView;

        public FeedModelViewHolder(View itemView) {
            super(itemView);
            this.tagView = itemView;
        }
    }
}
