/*
 * Inflated from a layout by AndroidAnnotations, this view pairs a guide image with a tip line;
 * setContent loads a local drawable into the image, sets the tip text and returns the view so
 * calls can be chained.
 */
package com.evdetec.patient.bluetooth.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_bluetooth_guide)
public class BluetoothGuideView extends RelativeLayout {

    @ViewById(R.id.image_bluetooth_guide)
    ImageLoaderView mImageGuide;

    @ViewById(R.id.text_tip)
    TextView        mTextTip;

    public BluetoothGuideView(Context context) {
        super(context);
    }


    public BluetoothGuideView setContent(int drawableId, String text) {
        mImageGuide.loadLocalDrawable(drawableId);
        mTextTip.setText(text);
        return this;
    }
}
