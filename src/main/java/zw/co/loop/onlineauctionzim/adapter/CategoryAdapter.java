/*
 * Shows CategoryModel entries as item_category rows, each with a name and an optional image that
 * Glide loads. A tap on a row reports that row's model to the CategoryListener given at
 * construction. The list passed in is kept by reference and replaces the empty default, so the row
 * count follows that list.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.CategoryListener;
import zw.co.loop.onlineauctionzim.model.CategoryModel;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.FeedModelViewHolder> {
    private List<CategoryModel> categoryList = new ArrayList<>();
    private Context mContext;
    private CategoryListener categoryListener;

    public CategoryAdapter(List<CategoryModel> categoryList, Context mContext, CategoryListener categoryListener) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.categoryListener = categoryListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedModelViewHolder holder, int position) {

        // Declared final so the click listener below can capture this row's model.
        final CategoryModel categoryModel = categoryList.get(position);
        holder.categoryTitle.setText(categoryModel.getCategoryName());

        // A null or empty image address skips loading, and the else branch empties the view so a
        // recycled row shows no image left over from its previous category.
        if (!TextUtils.isEmpty(categoryModel.getCategoryImage())) {
            // setup the bitmap
            Glide.with(mContext).load(categoryModel.getCategoryImage())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.categoryImage);
        } else {
            holder.categoryImage.setImageDrawable(null);
        }

        // Set again on every bind, so a recycled holder reports the category it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryListener.onContainerClicked(categoryModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }


    /**
     * Finds the title, the image and the clickable root once for each inflated row.
     */
    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryTitle;
        private ImageView categoryImage;
        private LinearLayout container;
        private View categoryView;


        public FeedModelViewHolder(View categoryView) {
            super(categoryView);
            categoryTitle = categoryView.findViewById(R.id.category_title);
            categoryImage = categoryView.findViewById(R.id.category_thumbnail);
            container = categoryView.findViewById(R.id.article_card_root);
            this.categoryView = categoryView;
        }
    }
}
