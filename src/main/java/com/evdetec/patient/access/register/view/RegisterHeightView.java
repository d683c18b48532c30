/*
 * Registration step where the patient sets height on a ruler while a gender-specific figure glides
 * into the header image. initData subscribes this view to the ruler's smoothed values and starts
 * getLocationLoop. That method measures the start points of the male and female figures and the
 * header's position, retrying until the male figure has a nonzero x. onStartAnimation scrolls the
 * ruler to mPatient.currentHeight, picks male or female art from mPatient.gender, and moves the
 * matching figure by the measured offset. notifyValue writes each ruler value back to mTextHeight
 * and mPatient.currentHeight.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.Locale;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.widget.ruler.height.RulerHeightView;
import com.evdetec.patient.access.register.widget.ruler.height.RulerScrollView;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_register_height)
@TargetApi(11)
public class RegisterHeightView extends BaseRegisterView implements RulerHeightView.OnSmoothValueListener {

    @ViewById(R.id.ruler_height)
    RulerHeightView mRulerHeight;
    @ViewById(R.id.rsv_height)
    RulerScrollView mRsvHeight;
    @ViewById(R.id.text_height)
    TextView mTextHeight;

    @ViewById(R.id.image_male)
    ImageLoaderView mImageMale;
    @ViewById(R.id.image_female)
    ImageLoaderView mImageFemale;
    @ViewById(R.id.image_header)
    ImageLoaderView mImageHeader;

    /**
     * Screen position of mImageFemale, used as the start point of the female animation; the male
     * start point goes into the inherited mStartLocation.
     */
    private   int[] mStartLocation2;

    public RegisterHeightView(Context context) {
        super(context);
    }

    @AfterViews
    void initData() {
        mRulerHeight.setOnSmoothValueListener(this);
        getLocationLoop();
    }

    @Background
    @Override
    void getLocationLoop() {
        // 获取动画起始/结束位置坐标
        mStartLocation = CommonUtility.UIUtility.getLocation(mImageMale);
        mToLocation = CommonUtility.UIUtility.getLocation(mImageHeader);
        mStartLocation2 = CommonUtility.UIUtility.getLocation(mImageFemale);
        // An x of 0 for mImageMale is taken to mean the views are not placed yet, so the method
        // sleeps 100 ms and measures again. Only this x is tested; the female and header positions
        // are simply re-read on each pass.
        if (mStartLocation[0] == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // In a RegisterHeightView_ instance this call goes to the overriding getLocationLoop,
            // so each retry is queued as a new background task rather than deepening this stack.
            getLocationLoop();
        }
    }

    @Override
    public boolean onStartAnimation() {
        setAlpha(1.0f);
        // The ruler is moved to the stored height before the view is shown, so reopening the step
        // shows the last value written by notifyValue.
        mRsvHeight.smooth(mPatient.currentHeight);
        setVisibility(View.VISIBLE);
        TranslateAnimation animation = null;
        // Gender 1 takes the male art; any other value, including an unset one, takes the female
        // branch.
        if (1 == mPatient.gender) {
            mImageMale.setVisibility(View.VISIBLE);
            mImageFemale.setVisibility(View.GONE);
            mImageHeader.loadLocalDrawable(R.drawable.icon_register_gender_male);
            mImageBody.loadLocalDrawable(R.drawable.icon_register_male_body);
            // The offsets are deltas between two screen positions. For example, a figure at (100,
            // 800) heading for a header at (300, 200) moves by (200, -600) pixels over 1000 ms.
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                                 mToLocation[0] - mStartLocation[0],
                                 Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                                 mToLocation[1] - mStartLocation[1]);
            animation.setDuration(1000);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);
            mImageMale.startAnimation(animationSet);
        } else {
            mImageMale.setVisibility(View.GONE);
            mImageFemale.setVisibility(View.VISIBLE);
            mImageHeader.loadLocalDrawable(R.drawable.icon_register_gender_female);
            mImageBody.loadLocalDrawable(R.drawable.icon_register_female_body);
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                                 mToLocation[0] - mStartLocation2[0],
                                 Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                                 mToLocation[1] - mStartLocation2[1]);
            animation.setDuration(1000);
            mImageFemale.startAnimation(animation);
        }
        // The listener is set on the translation itself, after it has started; its end callback
        // hides both figures and reveals mViewContent.
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mImageMale.setVisibility(View.GONE);
                mImageFemale.setVisibility(View.GONE);
                mViewContent.setVisibility(View.VISIBLE);
            }
        });
        
        return true;
    }

    @Override
    public boolean onBackAnimation() {
        // Going back only hides this step and always reports true.
        setVisibility(View.GONE);
        return true;
    }

    @Override
    public void notifyValue(float result) {
        // Locale.US forces a dot as decimal separator so Float.parseFloat can read the string
        // back, and the value is rounded to one decimal. For example, 172.46 is shown as "172.5"
        // and stored as 172.5.
        String height = String.format(Locale.US, "%.1f", result);
        mTextHeight.setText(height);
        mPatient.currentHeight = Float.parseFloat(height);
    }

}
