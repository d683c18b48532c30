/*
 * Base view for register steps that starts hidden, then slides a body figure from one layout's
 * position to another's and reveals the content. init makes the view transparent and takes the
 * patient from the hosting Register1Activity. getLocationLoop runs in the background and stores
 * both positions, and onStartAnimation reads them, so it needs that loop to have finished. The
 * back methods and onStartWithoutAnimation only fade the view, and onBackWithoutAnimation also
 * hides the content.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.activity.Register1Activity;
import com.evdetec.patient.access.register.listener.IViewAnimation;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.user.entity.Patient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@EViewGroup
public class BaseRegisterView extends LinearLayout implements IViewAnimation {
    @ViewById(R.id.ll_content_view)
    View mViewContent;
    @ViewById(R.id.ll_male_body)
    ViewGroup mLayoutBodyBeforeAnimation;
    @ViewById(R.id.image_body)
    ImageLoaderView mImageBody;
    @ViewById(R.id.image_header)
    ImageLoaderView mImageHeader;
    @ViewById(R.id.ll_body_after_animation)
    ViewGroup mLayoutBodyAfterAnimation;
    /**
     * Positions of the before and after body layouts as returned by getLocation, with x at index 0
     * and y at index 1; both stay null until getLocationLoop has run.
     */
    int[]   mStartLocation;
    int[]   mToLocation;
    /**
     * Set in init from the host's getUserEntity; subclasses write answers into it, as the birthday
     * step does with birthday.
     */
    public Patient mPatient;

	public BaseRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRegisterView(Context context) {
        super(context);
    }

    @AfterViews
    void init(){
        // Fully transparent until onStartAnimation sets alpha back to 1.
        this.setAlpha(0f);
        // The host context must be a Register1Activity, or this cast throws ClassCastException.
        mPatient = ((Register1Activity)getContext()).getUserEntity();
    }

    /** 轮询直到布局完成，取得动画起止位置 */
    @Background
    void getLocationLoop() {
        // Runs off the UI thread. It retries every 100 ms until the start layout reports a
        // non-zero x, with no retry limit. Retries run in a loop, so the stack does not grow.
        mStartLocation = CommonUtility.UIUtility.getLocation(mLayoutBodyBeforeAnimation);
        mToLocation = CommonUtility.UIUtility.getLocation(mLayoutBodyAfterAnimation);
        // An x of 0 is read as layout not yet done; both positions are read again together on each
        // pass.
        while (mStartLocation[0] == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mStartLocation = CommonUtility.UIUtility.getLocation(mLayoutBodyBeforeAnimation);
            mToLocation = CommonUtility.UIUtility.getLocation(mLayoutBodyAfterAnimation);
        }
    }

    @Override
    public boolean onStartAnimation(){
        this.setAlpha(1.0f);
        this.setVisibility(View.VISIBLE);
        mLayoutBodyBeforeAnimation.setVisibility(View.VISIBLE);
        // The slide moves by the difference of the two positions. For example, a start of (100,
        // 400) and an end of (300, 200) give a shift of 200 right and 200 up over 1000 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, mToLocation[0] - mStartLocation[0],
                0f, mToLocation[1] - mStartLocation[1]);
        // Gender 1 picks the male images and any other value the female ones, set alike in both
        // layouts. Each layout's first child must be a ViewGroup whose first two children are
        // ImageLoaderViews.
        if (mPatient.gender == 1) {
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyBeforeAnimation.getChildAt(0)).getChildAt(0)).loadLocalDrawable(R.drawable.icon_register_gender_male);
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyBeforeAnimation.getChildAt(0)).getChildAt(1)).loadLocalDrawable(R.drawable.icon_register_male_body);
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(0)).loadLocalDrawable(R.drawable.icon_register_gender_male);
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(1)).loadLocalDrawable(R.drawable.icon_register_male_body);
        } else {
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyBeforeAnimation.getChildAt(0)).getChildAt(0)).loadLocalDrawable(R.drawable.icon_register_gender_female);
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyBeforeAnimation.getChildAt(0)).getChildAt(1)).loadLocalDrawable(R.drawable.icon_register_female_body);
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(0)).loadLocalDrawable(R.drawable.icon_register_gender_female);
            ((ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(1)).loadLocalDrawable(R.drawable.icon_register_female_body);
        }
        translateAnimation.setDuration(1000);
        mLayoutBodyBeforeAnimation.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends, the moving figure is hidden and the step's content is
                // shown.
                mLayoutBodyBeforeAnimation.setVisibility(View.GONE);
                mViewContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return true;
    }

    @Override
    public boolean onBackAnimation(){
        CommonUtility.AnimationUtility.hide(this,R.anim.fade_out);
        return true;
    }

    @Override
    public void onBackWithoutAnimation(){
        CommonUtility.AnimationUtility.hide(this, R.anim.fade_out);
        // The content view is checked first because it stays unset until the views are bound.
        if (!CommonUtility.Utility.isNull(mViewContent))
            mViewContent.setVisibility(View.GONE);
    }

    @Override
    public void onStartWithoutAnimation(){
        CommonUtility.AnimationUtility.show(this, R.anim.fade_in);
    }
}
