/*
 * Shows category models in a RecyclerView, one row per model with its name, and passes the tapped
 * model to a CategoryListener. The list given to the constructor backs both getItemCount and
 * onBindViewHolder. Each bound row gets its own click handler for the model at that position.
 */
package zw.co.loop.onlineauctionzim.adapter.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.CategoryListener;
import zw.co.loop.onlineauctionzim.model.dialog.DialogCategoryModel;

public class DialogCategoryAdapter extends RecyclerView.Adapter<DialogCategoryAdapter.FeedModelViewHolder>{
    /**
     * The constructor stores the caller's list itself, not a copy, so later changes to that list
     * change what the adapter reports.
     */
    private List<DialogCategoryModel> categoryList = new ArrayList<>();
    private Context mContext;
    private CategoryListener categoryListener;

    public DialogCategoryAdapter(List<DialogCategoryModel> categories, Context mContext, CategoryListener listener) {
        categoryList = categories;
        this.mContext = mContext;
        categoryListener = listener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_category, viewGroup, false);
        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedModelViewHolder viewHolder, int position) {
        // The model is captured when the row is bound. A recycled row that is rebound to another
        // position gets a new click handler pointing at the new model.
        final DialogCategoryModel categoryModel = categoryList.get(position);
        viewHolder.categoryName.setText(categoryModel.getCategoryName());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryListener.onContainerClicked(categoryModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryName;
        private LinearLayout container;
        private View categoryView;

        /**
         * Looks up the title text and the clickable container once per inflated row, so binding
         * doesn't search the view tree again.
         */
        public FeedModelViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.category_title);
            container = itemView.findViewById(R.id.container);

            categoryView = itemView;
        }
    }

}
