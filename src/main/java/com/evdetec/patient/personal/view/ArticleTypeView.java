/*
 * A panel of article-type choices that slides in and out. A click on any of the four mapped views
 * turns its id into a type code, passes the code to the listener if one is set, and then hides the
 * panel with the push_up_out animation. show and dismiss only run the matching animations on this
 * view.
 */
package com.evdetec.patient.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

/**
 * Description:  文章列表页展示方式选择界面
 */
@EViewGroup(R.layout.view_article_types)
public class ArticleTypeView extends LinearLayout {
    private OnArticleTypeSelectedListener mListener;

    public ArticleTypeView(Context context) {
        super(context);
    }

    public ArticleTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click({R.id.all_article, R.id.collect_article,
            R.id.doctor_recommend_article, R.id.ll_other})
    void onClick(View v) {
        // Ids map to codes 0, 1, 2 and 4, and code 3 is never produced here. An id outside the
        // switch keeps the default 0.
        int articleTypes = 0;//所有文章

        switch (v.getId()) {
            case R.id.all_article:
                articleTypes = 0;
                break;
            case R.id.collect_article:
                articleTypes = 1;
                break;
            case R.id.doctor_recommend_article:
                articleTypes = 2;
                break;
            case R.id.ll_other:
                articleTypes = 4;
                break;
            default:
                break;
        }


        // The listener is optional. Without one, a click only dismisses the panel.
        if (!CommonUtility.Utility.isNull(mListener)) {
            mListener.onArticleTypeSelected(articleTypes);
        }

        dismiss();
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null turns off
     * the callback.
     */
    public void setOnRecordTypeSelectedListener(OnArticleTypeSelectedListener listener) {
        mListener = listener;
    }

    public void show() {
        CommonUtility.AnimationUtility.show(this, R.anim.push_up_in);
    }

    public void dismiss() {
        CommonUtility.AnimationUtility.hide(this, R.anim.push_up_out);
    }

    /**
     * Receives one of the codes 0, 1, 2 or 4 from onClick, always just before the panel is
     * dismissed.
     */
    public interface OnArticleTypeSelectedListener {
        void onArticleTypeSelected(int articleType);
    }
}
