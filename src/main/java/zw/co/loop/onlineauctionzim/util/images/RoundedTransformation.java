/*
 * Paints the source through a BitmapShader as a rounded rectangle onto a new transparent bitmap of
 * the same size, inset by margin on every side, then recycles the source. Example: a 200×100 image
 * with margin 4 gives the rectangle (4,4)–(196,96), with corners rounded by radius.
 */
package zw.co.loop.onlineauctionzim.util.images;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Rounds a Picasso image's corners by radius px, inset by margin px.
 */
public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                source.getHeight() - margin), radius, radius, paint);
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Both parameters go into the cache key, so images rounded with different settings are
        // cached apart.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
