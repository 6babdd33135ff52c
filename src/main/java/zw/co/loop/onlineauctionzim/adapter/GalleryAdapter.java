/*
 * Shows listing images in a RecyclerView, with each cell giving the listing's start price and an
 * image loaded by Picasso, and hands the tapped GalleryModel to the GalleryListener.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.GalleryListener;
import zw.co.loop.onlineauctionzim.model.GalleryModel;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.FeedModelViewHolder>{

    /**
     * Kept by reference; this adapter only reads it and never changes it.
     */
    private List<GalleryModel> imagesList;
    private Context mContext;
    private GalleryListener galleryListener;

    public GalleryAdapter(List<GalleryModel> imagesList, Context mContext, GalleryListener galleryListener) {
        this.imagesList = imagesList;
        this.mContext = mContext;
        this.galleryListener = galleryListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every cell uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery_image, parent, false);

        return new FeedModelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedModelViewHolder holder, int position) {

        GalleryModel imageModel = imagesList.get(position);

        // Whole prices show without a fraction (12) and others with it (12.75).
        holder.price.setText(String.format("%s%s", imageModel.getBidCurrency(), BigDecimal.valueOf(imageModel.getBidStartPrice()).stripTrailingZeros().toPlainString()));

        // With an empty URL no request is made; the cell's earlier load is cancelled and the
        // placeholder shown instead of the earlier image.
        if (!TextUtils.isEmpty(imageModel.getUrl())) {

            // The placeholder shows while the image loads and, through error(), stays when loading
            // fails; the callbacks add nothing beyond that.
            Picasso.get()
                    .load(imageModel.getUrl())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(holder.image,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                }

                            });

        } else {
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.image_placeholder);
        }

        // Set on each bind so a reused cell passes its current item to the listener rather than an
        // earlier one.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryListener.onClick(imageModel);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Static nested holder that finds the image and price views once for each inflated cell.
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder{

        private TextView price;
        private ImageView image;
        private View imagesView;

        public FeedModelViewHolder(View imagesView) {
            super(imagesView);

            this.image = imagesView.findViewById(R.id.gallery_thumbnail);
            this.price = imagesView.findViewById(R.id.startprice);
            this.imagesView = imagesView;
        }
    }
}
