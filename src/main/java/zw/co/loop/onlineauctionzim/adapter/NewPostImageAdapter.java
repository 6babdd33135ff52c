/*
 * Shows the images picked for a new post as previews, one item_new_post_image row each, with a
 * close button. Each bind loads the entry's image URL through Glide into the preview and wires the
 * close button to report that entry to the onClickRemoveImage callback given to the constructor.
 * The adapter only reads the caller's list; taking an entry out of it, and refreshing the adapter,
 * is left to the callback's owner.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.model.SlidingImageModel;

public class NewPostImageAdapter extends RecyclerView.Adapter<NewPostImageAdapter.FeedModelViewHolder> {

    private List<SlidingImageModel> imagesList;
    private Context mContext;
    private onClickRemoveImage onClickRemoveImage;

    public NewPostImageAdapter(List<SlidingImageModel> imagesList, Context mContext, onClickRemoveImage imageListener) {
        this.imagesList = imagesList;
        this.mContext = mContext;
        this.onClickRemoveImage = imageListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_post_image, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        final SlidingImageModel imageModel = imagesList.get(position);

        // thumbnail(0.5f) shows a half-size copy first and crossFade() fades to the full image;
        // DiskCacheStrategy.ALL keeps both the source and the resized image in the disk cache.
        if (!TextUtils.isEmpty(imageModel.getImageUrl())) {
            Glide.with(mContext).load(imageModel.getImageUrl()).thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.previewImage);
        }

        // The listener captures the model bound here, so the callback receives that exact object
        // and can remove it from the shared list.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRemoveImage.onRemoveImage(imageModel);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private ImageButton close;
        private ImageView previewImage;
        private View imagesView;

        public FeedModelViewHolder(View itemView) {
            super(itemView);

            close = (ImageButton) itemView.findViewById(R.id.imB);
            previewImage = (ImageView) itemView.findViewById(R.id.imageX);

            this.imagesView = itemView;
        }
    }

    /**
     * Callback for the close button; it receives the entry whose button was tapped.
     */
    public interface onClickRemoveImage {
        void onRemoveImage(SlidingImageModel image);
    }
}
