/*
 * Changes only the layout resource that ItemLayout inflates, which must hold every view id
 * ItemLayout looks up, with the types it casts to.
 */
package com.alnedex.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.common.R;

/**
 * An {@link ItemLayout} whose right text 1 is an input field (an EditText).
 */
public class ItemLayoutEditText extends ItemLayout {

    public ItemLayoutEditText(Context context) {
        super(context);
    }

    public ItemLayoutEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLayoutEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from ItemLayout's constructor, before this subclass is set up.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.view_common_item_layout_edit_text;
    }
}
