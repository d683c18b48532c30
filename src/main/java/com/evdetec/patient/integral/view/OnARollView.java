/*
 * Overlay that plays a reward animation and then reveals the award. initView starts a rotating
 * animation on one image and a frame animation on another. A background thread then waits two
 * seconds, stops the frames and posts a message to a Handler. The Handler swaps in the completed
 * image, fills in the award name and credit text, and shows the button. The button removes the
 * overlay with a scale-fade animation. Because mContext is set by initData after the views are
 * bound, initView must run only after binding.
 */
package com.evdetec.patient.integral.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("UnusedDeclaration")
@EViewGroup(R.layout.view_integral_on_a_roll)
public class OnARollView extends RelativeLayout implements View.OnClickListener {
    @ViewById(R.id.image_on_a_roll)
    ImageView mImageOnARoll;
    @ViewById(R.id.image_on_a_roll_box)
    ImageView mImageOnARollBox;
    @ViewById(R.id.button_know)
    Button mButtonKnow;
    @ViewById(R.id.text_award_name)
    TextView mTextAwardName;
    @ViewById(R.id.text_integral_number)
    TextView mTextIntegralNumber;

    /**
     * Null until initData runs after view binding. initView passes it to AnimationUtils, so
     * calling initView earlier would load the animation with a null context.
     */
    private Context mContext;

    public OnARollView(Context context) {
        super(context);
    }

    public OnARollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @AfterViews
    void initData(){
        mContext = getContext();
    }

    /**
     * Returns this for chaining. credit and awardName are final because the Handler captures them
     * and uses them two seconds later.
     */
    public OnARollView initView(final int credit,final String awardName){
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
        mImageOnARoll.startAnimation(animation);                            //开始动画
        // The frame drawable becomes the box background and starts at once. The worker thread
        // stops it, and the Handler then removes it.
        final AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.integral_reward);
        mImageOnARollBox.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
        // A Handler built without a Looper binds to the calling thread's looper. initView must
        // therefore run on a thread with a looper, normally the UI thread, so that these view
        // updates run there.
        final Handler updateHandler  = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mImageOnARollBox.setBackgroundDrawable(null);
                mImageOnARollBox.setImageResource(R.drawable.icon_integral_animation_completed);
                mTextAwardName.setText(awardName);
                mTextIntegralNumber.setText(CommonUtility.formatString("您已获得", credit,"个积分"));
                mButtonKnow.setVisibility(VISIBLE);
            }
        };
        // The thread sleeps 2000 ms and then posts. If it is interrupted, both the stop and the
        // message are skipped, so the frames keep running and the result is never shown.
        new Thread(new Runnable()
        {
             @Override
             public void run() {
                  try {
                      Thread.sleep(2000);
                      animationDrawable.stop();
                      updateHandler.sendMessage(Message.obtain());

                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }
             }
        }).start();

        return this;
    }

    /**
     * Only button_know is handled. Other ids fall through to the empty default.
     */
    @Override
    @Click(R.id.button_know)
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_know:
                CommonUtility.UIUtility.removeView(getContext(), this, R.anim.scale_fade_out);
                break;
            default:
                break;

        }
    }
}
