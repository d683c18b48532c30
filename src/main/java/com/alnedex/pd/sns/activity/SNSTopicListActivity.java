/*
 * Pages through the community's topics with no parameters beyond the base GET map, and draws each
 * through TopicAdapter. A tap hands the whole SNSTopic object to SNSTopicActivity, which therefore
 * draws its header at once without asking for the topic again.
 */
package com.alnedex.pd.sns.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.sns.entity.SNSTopic;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * The community's topics (/weitang/bbs/topics/list), hottest first: picture, title and heat; a
 * tapped one opens with its posts.
 */
@EActivity
public class SNSTopicListActivity extends BasePullRefreshRecyclerViewActivity<SNSTopic> {

    @AfterViews
    void initView() {
        initData();
        initActionBar();
        mActionBar.setNavTitle("话题");
    }

    @Override
    public String initUrl() {
        return "/weitang/bbs/topics/list";
    }

    @Override
    public Params initParams() {
        // Nothing narrows the list; the plain GET map is sent.
        return NetUtility.getJSONGetMap();
    }

    @Override
    public TRecyclerAdapter<SNSTopic> initAdapter() {
        return new TopicAdapter();
    }

    @Override
    public void onListViewItemClick(SNSTopic topic) {
        // Passing the object rather than its id lets SNSTopicActivity skip its detail request.
        SNSTopicActivity_.intent(activity).mSNSTopic(topic).start();
    }

    class TopicAdapter extends TRecyclerAdapter<SNSTopic> {

        TopicAdapter() {
            super(activity, ViewHolderTopic.class);
        }

        /**
         * Views are looked up once per row in createViewAndMapHolder and reused by
         * populateItemView for each topic bound to that row.
         */
        class ViewHolderTopic extends TRecyclerAdapter<SNSTopic>.ViewHolderObj {

            ImageLoaderView mImageTopic;
            TextView mTextTitle;
            TextView mTextHeat;

            @Override
            protected void populateItemView(RecyclerView.ViewHolder holder, SNSTopic topic, int position) {
                mImageTopic.loadImage(topic.getImg(), R.drawable.pd_screens_picture_placeholder);
                // The title gets a leading #, as on the topic page's title bar, and heat comes
                // from getPageView.
                mTextTitle.setText(CommonUtility.formatString("#", topic.getTitle()));
                mTextHeat.setText(CommonUtility.formatString("热度 ", topic.getPageView()));
            }

            @Override
            protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
                View view = mInflater.inflate(R.layout.item_pd_sns_topic, parent, false);
                mImageTopic = (ImageLoaderView) view.findViewById(R.id.mImageTopic);
                mTextTitle = (TextView) view.findViewById(R.id.mTextTitle);
                mTextHeat = (TextView) view.findViewById(R.id.mTextHeat);
                return view;
            }
        }
    }
}
