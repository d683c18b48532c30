/*
 * Pop-up panel of four article filter choices that reports the chosen type as an int to one
 * listener and then slides itself out. inject inflates the layout into this view and routes the
 * four children's clicks to onClick. show and dismiss animate the panel in and out. The listener
 * comes from setOnRecordTypeSelectedListener and may be absent.
 */
package com.alnedex.py.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class ArticleTypeView extends LinearLayout implements View.OnClickListener{
    private OnArticleTypeSelectedListener mListener;

    public ArticleTypeView(Context context) {
        super(context);

    }

    public ArticleTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnArticleTypeSelectedListener{
        void onArticleTypeSelected(int articleType);
    }

    @AfterInject
    void inject(){
        // Inflating here creates the four children, so the findViewById calls after it can find
        // them.
        CommonUtility.UIUtility.inflate(R.layout.view_article_types, this);
        findViewById(R.id.all_article).setOnClickListener(this);
        findViewById(R.id.collect_article).setOnClickListener(this);
        findViewById(R.id.doctor_recommend_article).setOnClickListener(this);
        findViewById(R.id.ll_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Mapping: all 0, collect 1, doctor recommend 2, other 4; a click from any other id keeps
        // this default 0, the same as all.
        int type = 0;
        switch(v.getId()){
            case R.id.all_article:
                type = 0;
                break;

            case R.id.collect_article:
                type = 1;
                break;

            case R.id.doctor_recommend_article:
                type = 2;
                break;

            case R.id.ll_other:
                type = 4;
                break;
        }
        if(!CommonUtility.Utility.isNull(mListener)){
            mListener.onArticleTypeSelected(type);
        }
        // The panel hides after every click, whether or not a listener is set.
        dismiss();
    }

    public void setOnRecordTypeSelectedListener(OnArticleTypeSelectedListener listener){
        mListener = listener;
    }

    public void show(){
        CommonUtility.AnimationUtility.show(this, R.anim.push_up_in);
    }

    public void dismiss(){
        CommonUtility.AnimationUtility.hide(this, R.anim.push_up_out);
    }

}
