/*
 * Guide panel showing one image and one tip text, both filled by setContent, which returns the
 * view for chaining. inject() inflates the layout into the view itself, and BluetoothGuideView_
 * binds the two view fields afterwards. setContent therefore works only on instances made by
 * BluetoothGuideView_.build; with the plain constructor the fields stay null.
 */
package com.alnedex.py.bluetooth.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup()
public class BluetoothGuideView extends RelativeLayout {

    @ViewById
    ImageLoaderView image_bluetooth_guide;
    @ViewById
    TextView text_tip;

    public BluetoothGuideView(Context context) {
        super(context);
    }

    /**
     * set layout content
     * @param imageId layout image
     * @param content layout content, show for hint
     */
    public BluetoothGuideView setContent(int imageId, String content){
        image_bluetooth_guide.loadLocalDrawable(imageId);
        text_tip.setText(content);
        return this;
    }

    @AfterInject() void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_bluetooth_guide, this);
    }
}
