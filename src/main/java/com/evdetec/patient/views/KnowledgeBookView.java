/*
 * Square tile that shows a banner's icon and theme text. The AndroidAnnotations subclass calls
 * inject from its constructor to inflate view_knowledge_book. It then binds the three views and
 * calls afterView, which sizes mRelativeItem to a third of the screen width. setData works only
 * after that binding, since it dereferences the bound views.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class KnowledgeBookView extends RelativeLayout {

    @ViewById
    ImageLoaderView mImageLoaderIconBanner;

    @ViewById
    TextView mTextIconBanner;

    @ViewById
    View mRelativeItem;
    /**
     * Set in both constructors after super returns. The subclass's init_ runs after that, so
     * inject and afterView see a non-null context.
     */
    private Context mContext;

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_knowledge_book, this);
    }

    @AfterViews
    void afterView() {
        ViewGroup.LayoutParams params = mRelativeItem.getLayoutParams();
        // Integer division: a 1080 px wide screen gives a 360 by 360 tile, and 1000 px gives 333,
        // dropping the remainder.
        params.width = CommonUtility.UIUtility.getScreenWidth(mContext) / 3;
        params.height = CommonUtility.UIUtility.getScreenWidth(mContext) / 3;
        mRelativeItem.setLayoutParams(params);
    }


    /**
     * banner must not be null; its icon goes to the image loader and its theme to the caption.
     */
    public void setData(Banner banner) {
        mImageLoaderIconBanner.loadImage(banner.getIcon());
        mTextIconBanner.setText(banner.getTheme());
    }

    public KnowledgeBookView(Context context) {
        super(context);
        mContext = context;
    }

    public KnowledgeBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
}
