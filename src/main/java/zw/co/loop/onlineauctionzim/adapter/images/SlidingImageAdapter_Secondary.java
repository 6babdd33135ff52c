/*
 * Feeds a ViewPager with one page per sliding image model. Each page is an inflated layout whose
 * ImageView Picasso fills from the model's URL. instantiateItem adds the page to the pager and
 * returns the page view itself as the key. isViewFromObject compares that key by identity, and
 * destroyItem removes the same view again.
 */
package zw.co.loop.onlineauctionzim.adapter.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.model.SlidingImageModel;

/**
 * Sliding images in a viewpager
 */
public class SlidingImageAdapter_Secondary extends PagerAdapter {
    Context mContext;
    List<SlidingImageModel> images = new ArrayList<>();

    public SlidingImageAdapter_Secondary(Context context, List<SlidingImageModel> slidingImages) {
        images = slidingImages;
        mContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the view is attached to the pager by hand below.
        View view = inflater.inflate(R.layout.item_sliding_images_secondary, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_detail);
        //load the sliding image from its url
        try {
            // The placeholder shows while loading and also when the load fails. Any exception
            // thrown while starting the request is only printed, so the page is still added, with
            // no image.
            Picasso.get().load(images.get(position).getImageUrl())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewPager vp = (ViewPager) container;
        vp.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        // The object is the view returned by instantiateItem, so removing it detaches exactly that
        // page.
        View view = (View) object;
        vp.removeView(view);
    }
}
