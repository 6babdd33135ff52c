/*
 * A text view that, when inflated with attributes, gets a typeface from its own TypefaceFactory
 * and applies it, skipping this inside the layout editor.
 */
package zw.co.loop.onlineauctionzim.util.views.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LoopTextView extends AppCompatTextView {

    private final TypefaceFactory typeFaceFactory;

    public LoopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before initTypeface runs, because that method reads this field.
        typeFaceFactory = new TypefaceFactory();
        initTypeface(context, attrs);
    }

    public LoopTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        typeFaceFactory = new TypefaceFactory();
        initTypeface(context, attrs);
    }

    private void initTypeface(Context context, AttributeSet attributeSet) {
        // In the editor preview the view keeps its default typeface.
        if (isInEditMode()) {
            return;
        }
        Typeface typeface = typeFaceFactory.createFrom(context, attributeSet);
        setTypeface(typeface);
    }
}
