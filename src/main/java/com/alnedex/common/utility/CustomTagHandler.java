package com.alnedex.common.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the app's own tag in HTML text given to Html.fromHtml (the advice texts of the blood
 * sugar tips): &lt;large&gt;...&lt;/large&gt; shows its text bold and 1.3 times the view's text
 * size, in the view's own text colours (given by the caller). The text of other unknown tags is
 * kept as plain text.
 */
public class CustomTagHandler implements Html.TagHandler {

    private static final String TAG_LARGE = "large";
    private static final float LARGE_SCALE = 1.3f;

    private final ColorStateList mTextColors;
    /** Where the open tag's text starts in the output. */
    private int mStart = -1;

    public CustomTagHandler(Context context, ColorStateList textColors) {
        mTextColors = textColors;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG_LARGE.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            mStart = output.length();
        } else if (mStart >= 0 && mStart < output.length()) {
            // size -1: the span keeps the size, which RelativeSizeSpan scales
            output.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, mTextColors, mTextColors),
                    mStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new RelativeSizeSpan(LARGE_SCALE), mStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStart = -1;
        }
    }
}
