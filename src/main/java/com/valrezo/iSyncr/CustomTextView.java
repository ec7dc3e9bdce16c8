/*
 * A TextView that applies the app's regular font in every constructor. It also has a helper that
 * builds text with a bold first word and a regular remainder.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    public CustomTextView(Context ctx) {
        super(ctx);
        ISyncrApp.applyFont(ctx, this);
    }

    public CustomTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        ISyncrApp.applyFont(ctx, this);
    }

    public CustomTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        ISyncrApp.applyFont(ctx, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Splits the text at the first space. For "12 Songs" the bold span covers 0..2 ("12") and the
     * regular span covers 2..8, so the space itself takes the regular font. Text without a space
     * is bold throughout. The "sans-serif" family given to each span is overridden by the span's
     * typeface when the text is drawn.
     */
    public static Spannable createStyledText(Context ctx, String text) {
        Spannable sb = new SpannableString(text);
        if (text.contains(" ")) {
            // Use the portion up to the first space as the large text.
            String largeText = text.substring(0, text.indexOf(" "));
            sb.setSpan(new CustomTypefaceSpan("sans-serif", ISyncrApp.getBoldFont(ctx)),
                    0,
                    largeText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new CustomTypefaceSpan("sans-serif",
                            ISyncrApp.getRegularFont(ctx)),
                    largeText.length(),
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Large-only text, no need to split.
            sb.setSpan(new CustomTypefaceSpan("sans-serif", ISyncrApp.getBoldFont(ctx)),
                    0,
                    text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

}
