/*
 * Crops a Picasso image to its largest centred square and paints that square through an
 * anti-aliased circle onto a new transparent bitmap. transform then recycles the source, as
 * Picasso expects when a new bitmap is returned. Example: 300×200 gives size 200, x 50, y 0 and
 * radius 100.
 */
package zw.co.loop.onlineauctionzim.util.images;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a Picasso image to a centred circle.
 */
public class PicassoCircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circle = circleCrop(source);
        if (circle != source) {
            source.recycle();
        }
        return circle;
    }

    static Bitmap circleCrop(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        // createBitmap may hand back the source itself when the crop covers it whole, and
        // recycling it here would free the bitmap that transform still uses.
        if (squared != source) {
            squared.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key can be constant because the result depends on no parameters.
        return "circle";
    }
}
