/*
 * Shows a topic's header above the inherited post list, narrowed to that topic. When the caller
 * passes the whole SNSTopic, the header is drawn at once; with only mBBSTopicId, the topic is
 * fetched and drawn when request_1 answers. topicId() chooses which id the list parameters and the
 * participate button use.
 */
package com.alnedex.pd.sns.activity;

import android.view.View;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.sns.entity.SNSTopic;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * A community topic (mSNSTopic, or only its id: mBBSTopicId, read from /weitang/bbs/topics/detail):
 * its picture, title and heat over the topic's posts. The title bar's "参与" writes a post in it.
 */
@EActivity
public class SNSTopicActivity extends SNSTrendListActivity {

    @Extra
    SNSTopic mSNSTopic;
    /**
     * Used only while mSNSTopic is null; once a fetched topic is stored, its own id takes over.
     */
    @Extra
    String mBBSTopicId;

    private View mHeaderView;

    @AfterViews
    void initView() {
        initData();
        initActionBar();
        mActionBar.setTextNavRight("参与");
        if (mSNSTopic != null) {
            showTopic();
        } else {
            mRequestInterceptor.request(activity, "/weitang/bbs/topics/detail", NetUtility.getJSONGetMap().params("topicId", mBBSTopicId),
                    this, R.id.request_1, false);
        }
    }

    private String topicId() {
        // Prefers the object's id in text form, so a topic with id 7 gives "7", the same form the
        // text extra has.
        return mSNSTopic != null ? String.valueOf(mSNSTopic.getId()) : mBBSTopicId;
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap().params("topicId", topicId());
    }

    @Override
    public View initHeaderView() {
        mHeaderView = CommonUtility.UIUtility.inflate(activity, R.layout.view_pd_sns_topic_header);
        return mHeaderView;
    }

    private void showTopic() {
        // The title bar shows the title with a leading #, the header shows it without one; the
        // heat figure is the topic's page view count.
        mActionBar.setNavTitle(CommonUtility.formatString("#", mSNSTopic.getTitle()));
        ((ImageLoaderView) mHeaderView.findViewById(R.id.mImageTopic)).loadImage(mSNSTopic.getImg(), R.drawable.pd_screens_picture_placeholder);
        ((TextView) mHeaderView.findViewById(R.id.mTextTitle)).setText(mSNSTopic.getTitle());
        ((TextView) mHeaderView.findViewById(R.id.mTextHeat)).setText(CommonUtility.formatString("热度 ", mSNSTopic.getPageView()));
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        if (event.getTag() == R.id.request_1) {
            // If conversion fails, mSNSTopic stays null, the header stays empty and topicId()
            // keeps using mBBSTopicId.
            mSNSTopic = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), SNSTopic.class);
            if (mSNSTopic != null) {
                showTopic();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            // The new post is tied to this topic through topicId().
            NewTrendsActivity_.intent(activity).mTopicId(topicId()).start();
        }
    }
}
