/*
 * Binds posts into rows of R.layout.item_pd_sns_trend through the static showTrend, which the
 * detail page also calls on its header. The holder keeps no view fields: showTrend looks up each
 * view under the given root on every call, so any view inflated from that layout can be filled.
 * Times are shown as month-day hour:minute.
 */
package com.alnedex.pd.sns.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.sns.entity.SNSTrend;

import org.joda.time.DateTime;

/**
 * Posts of the community: the writer's avatar and name, when, the text, the picture, the topic,
 * and the counts of likes and comments.
 */
public class SNSTrendAdapter extends TRecyclerAdapter<SNSTrend> {

    public SNSTrendAdapter(Context context) {
        super(context, ViewHolderTrend.class);
    }

    class ViewHolderTrend extends TRecyclerAdapter<SNSTrend>.ViewHolderObj {

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, SNSTrend trend, int position) {
            // holder.itemView is the row inflated in createViewAndMapHolder.
            showTrend(holder.itemView, trend);
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            return mInflater.inflate(R.layout.item_pd_sns_trend, parent, false);
        }
    }

    /** Fills a post's views (R.layout.item_pd_sns_trend) with trend; the detail page shows it the same way. */
    public static void showTrend(View view, SNSTrend trend) {
        ((ImageLoaderView) view.findViewById(R.id.mImageAvatar)).loadImage(trend.avatar, R.drawable.pd_view_user_avatar);
        ((TextView) view.findViewById(R.id.mTextName)).setText(trend.userName);
        ((TextView) view.findViewById(R.id.mTextTime)).setText(new DateTime(trend.createTime).toString("MM-dd HH:mm"));
        ((TextView) view.findViewById(R.id.mTextContent)).setText(trend.content);
        ImageLoaderView picture = (ImageLoaderView) view.findViewById(R.id.mImagePicture);
        // Visibility is set both ways on every bind because a recycled row may have shown a
        // picture before; the image loads only when there is an address.
        picture.setVisibility(TextUtils.isEmpty(trend.picture) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(trend.picture)) {
            picture.loadImage(trend.picture, R.drawable.pd_screens_picture_placeholder);
        }
        TextView topic = (TextView) view.findViewById(R.id.mTextTopic);
        // Only visibility depends on topicTitle being empty; the text is set either way. The
        // counts below show the like label chosen by isPraised, then praiseCount, then
        // commentCount.
        topic.setVisibility(TextUtils.isEmpty(trend.topicTitle) ? View.GONE : View.VISIBLE);
        topic.setText(CommonUtility.formatString("#", trend.topicTitle));
        ((TextView) view.findViewById(R.id.mTextCounts)).setText(CommonUtility.formatString(
                trend.isPraised ? "已赞 " : "赞 ", trend.praiseCount, "    评论 ", trend.commentCount));
    }
}
