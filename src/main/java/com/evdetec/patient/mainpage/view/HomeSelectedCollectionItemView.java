/*
 * Tile for a single KnowledgeType. afterInject inflates the tile's layout into this view and looks
 * up the image and two text views by id. When a KnowledgeType was supplied, it also attaches the
 * model to the view and fills the image, title and description from it. A tile built without a
 * KnowledgeType keeps the layout's defaults.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.KnowledgeType;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup()
public class HomeSelectedCollectionItemView extends LinearLayout {
    KnowledgeType             mKnowledgeType;
    ImageLoaderView           mImageView;
    TextView                  mTextTitle;
    TextView                  mTextDesc;

    public HomeSelectedCollectionItemView(Context context) {
        super(context);
    }

    public HomeSelectedCollectionItemView(Context context, KnowledgeType knowledgeType) {
        this(context);
        // The field is set after this(context) returns, so a caller must run afterInject after
        // construction for the model to be shown.
        this.mKnowledgeType = knowledgeType;
    }

    public HomeSelectedCollectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    public void afterInject(){
        // The layout is inflated here, not through an annotation value, so the views exist once
        // afterInject returns.
        CommonUtility.UIUtility.inflate(R.layout.view_home_selected_collection_item, this);
        mImageView = (ImageLoaderView) findViewById(R.id.mImageView);
        mTextTitle = (TextView) findViewById(R.id.mTextTitle);
        mTextDesc = (TextView) findViewById(R.id.mTextDesc);
        if(mKnowledgeType != null){
            // The model stored on the view is read back with getObjFromView in
            // HomeSelectedCollectionView.onClick to tell which tile was clicked.
            CommonUtility.UIUtility.setObj2View(this, mKnowledgeType);
            mImageView.loadImage(mKnowledgeType.picUrl);
            mTextTitle.setText(mKnowledgeType.name);
            mTextDesc.setText(mKnowledgeType.description);
        }
    }

}
