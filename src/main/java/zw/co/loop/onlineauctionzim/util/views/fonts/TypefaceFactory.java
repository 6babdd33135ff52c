/*
 * Reads fontType from a view's XML attributes and maps it to a FontType by ordinal, so the
 * attribute's values must follow the enum's declaration order. When the attribute is unset, the -1
 * default makes it fall back to the default typeface.
 */
package zw.co.loop.onlineauctionzim.util.views.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import zw.co.loop.onlineauctionzim.R;

/**
 * Turns LoopTextView's app:fontType attribute (a FontType) into its typeface from the assets.
 */
public class TypefaceFactory {

    public Typeface createFrom(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoopTextView);
        int type = a.getInt(R.styleable.LoopTextView_fontType, -1);
        a.recycle();
        if (type < 0) {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromAsset(context.getAssets(), FontType.values()[type].assetUrl);
    }
}
