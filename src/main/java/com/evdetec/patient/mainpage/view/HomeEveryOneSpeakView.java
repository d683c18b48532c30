/*
 * Home-page card that shows one SNSTopic. After its views are bound it sets the card header and
 * sizes the background image from the screen width. It then requests the IBBSNetService home
 * endpoint, and a success response with a "domain" object becomes an SNSTopic that setData stores
 * and renders. A header click logs a report and opens MainActivity_ at index 1. A container click
 * logs a report and opens the topic screen, but only once mSNSTopic is set.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.api.IBBSNetService;
import com.alnedex.pd.sns.activity.SNSTopicActivity_;
import com.alnedex.pd.sns.entity.SNSTopic;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

// 所有人都在说
@EViewGroup(R.layout.view_home_every_one_speek)
public class HomeEveryOneSpeakView extends LinearLayout{

    @ViewById
    HomeCardTitleView mHomeCardTitleView;
    @ViewById
    ImageLoaderView mImageBackground;
    @ViewById
    TextView mTextTitle;
    @ViewById
    TextView mTextDesc;
    @Bean
    ApiProcess mApiProcess;

    /**
     * Set by setData, including from the network callback; while it is null a container click does
     * nothing.
     */
    SNSTopic mSNSTopic;

    public HomeEveryOneSpeakView(Context context) {
        super(context);
    }

    public HomeEveryOneSpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterView(){
        mHomeCardTitleView.setHomeTitle(R.drawable.icon_home_card_everyone_speak, "大家都在说");
        mHomeCardTitleView.setImageArrowVisible(View.VISIBLE);
        // Integer division runs before the multiply: for a 1080-pixel-wide screen, 1080 / 75 = 14,
        // then 14 * 42 = 588, a little under the exact 42/75 share of 604.8.
        int height = CommonUtility.UIUtility.getScreenWidth(getContext()) / 75 * 42;
        // This changes the image's current layout params in place rather than assigning new ones.
        mImageBackground.getLayoutParams().height = height;
        getData();
    }

    public void getData() {
        // Only onSuccess is handled here, and a response without "domain" leaves the card as it
        // was.
        mApiProcess.executeWithoutShowErrorAndDialog(getContext(), ServiceManager.createService(getContext(), IBBSNetService.class).home(), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject.has("domain")){
                    mSNSTopic = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), SNSTopic.class);
                    setData(mSNSTopic);
                }
            }
        });
    }


    /**
     * The argument is stored even when null, which disables the container click, but a null topic
     * leaves the shown image and texts untouched.
     */
    public void setData(SNSTopic SNSTopic){
        this.mSNSTopic = SNSTopic;
        if(SNSTopic != null){
            mImageBackground.loadImage(SNSTopic.getImg());
            mTextTitle.setText("#"+SNSTopic.getTitle());
            // The page-view count is wrapped in a font tag so Html.fromHtml shows it in red after
            // the label.
            mTextDesc.setText(Html.fromHtml("热度:"+"  <font color='#ff0000'>"+SNSTopic.getPageView()+"</font>"));
        }
    }

    @Click({R.id.mHomeCardTitleView, R.id.mLayoutContainer})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.mHomeCardTitleView:
                // The report is saved before the activity starts, and this case needs no loaded
                // topic.
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1003", 205));
                MainActivity_.intent(getContext()).mIndexID(1).start();
                break;
            case R.id.mLayoutContainer:
                if(mSNSTopic != null){
                    // The topic id is formatted into the report before the topic is passed to
                    // SNSTopicActivity_.
                    WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1003", 298, CommonUtility.formatString(mSNSTopic.getId())));
                    SNSTopicActivity_.intent(getContext()).mSNSTopic(mSNSTopic).start();
                }
                break;
        }
    }

}
