/*
 * Lets Glide apply the crop in PicassoCircleTransform.circleCrop, so both image loaders share one
 * cropping routine.
 */
package zw.co.loop.onlineauctionzim.util.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops a Glide image to a centred circle.
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return PicassoCircleTransform.circleCrop(toTransform);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so the class name makes cached results of this crop
        // match across instances.
        return getClass().getName();
    }
}
