/*
 * Binds KnowledgeInfo articles into list rows with picture, read count, tags, title and
 * alternating backgrounds, and can add a badge image after the title. TAdapter gets
 * ArticleViewHolder, whose createViewAndMapHolder inflates the row and finds its views;
 * populateItemView then fills them for each position. The "new" badge needs a publish time of
 * today and no true flag stored in shared preferences under the article id; otherwise isHot == 1
 * gives the "hot" badge, and any other article keeps the plain title.
 */
package com.evdetec.patient.article.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.entity.KnowledgeInfo;

public class ArticleAdapter extends TAdapter<KnowledgeInfo> {

    /**
     * Used for the shared-preferences lookup and to load badge drawables.
     */
    Context mContext;

    public ArticleAdapter(Context con) {
        super(con, ArticleViewHolder.class);
        mContext = con;
    }

    class ArticleViewHolder extends TAdapter<KnowledgeInfo>.ViewHolderObj {
        ImageLoaderView mImagePic;
        TextView        mTextTitle;
        TextView        mTextTags;
        TextView        mTextReadCount;

        public ArticleViewHolder() {
            super();
        }

        @Override
        protected void populateItemView(View v, KnowledgeInfo info, int position) {
            // Stores the item on the row under tag_obj so it can be read back from the view.
            v.setTag(R.id.tag_obj, info);
            mImagePic.loadImage(info.picUrl);
            // Counts above 10000 are shown in units of 万 with two decimals: 12345 gives 1.2345,
            // times 100 gives 123.45, rounded to 123, then 1.23万. Exactly 10000 shows the raw
            // string.
            int count = Integer.parseInt(info.readCount);
            if (count > 10000) {
                mTextReadCount.setText(Math.round(count / 10000.0 * 100) / 100.0 + "万");
            } else {
                mTextReadCount.setText(info.readCount);
            }
            StringBuilder tag = new StringBuilder();
            // Each tag is followed by a space, the last one included.
            for (KnowledgeInfo.Tag t : info.tags) {
                tag.append(t.tag).append(" ");
            }
            mTextTags.setText(tag.toString());
            // Plain title first; a badge branch below replaces it.
            mTextTitle.setText(info.title);

            // 设置item的背景交替色
            CommonUtility.UIUtility.backgroundAlternate(v, position, R.drawable.selector_bg_article_1,
                    R.drawable.selector_bg_article_2);

            // 热点or最新
            StringBuilder title = new StringBuilder(TextUtils.htmlEncode(info.title));

            // A stored true under the article id suppresses the "new" badge even on its publish
            // day.
            boolean isArticleItem = CommonUtility.SharedPreferencesUtility.getSharedPreferences(mContext)
                    .getBoolean(info.id, false);
            if (CommonUtility.CalendarUtility.isToday(info.getPublishTime()) && !isArticleItem) {
                // The img src holds the drawable resource id in decimal; the ImageGetter parses it
                // back, loads that drawable and gives it intrinsic bounds so Html can lay it out
                // inline.
                title.append("&nbsp;&nbsp;<img src='").append(R.drawable.icon_knowledge_new).append("'/>");
                mTextTitle.setText(Html.fromHtml(title.toString(), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        int id = Integer.parseInt(source);
                        Drawable d = mContext.getResources().getDrawable(id);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        return d;
                    }

                }, null));

            } else if (info.isHot == 1) {
                // Same inline-image scheme as the "new" badge, with the hot icon.
                title.append("&nbsp;&nbsp;<img src='").append(R.drawable.icon_knowledge_hot).append("'/>");
                mTextTitle.setText(Html.fromHtml(title.toString(), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        int id = Integer.parseInt(source);
                        Drawable d = mContext.getResources().getDrawable(id);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        return d;
                    }

                }, null));

            }
        }

        @Override
        protected View createViewAndMapHolder() {
            View v = mInflater.inflate(R.layout.item_article_list, null);
            mTextTitle = (TextView) v.findViewById(R.id.text_title);
            mTextTags = (TextView) v.findViewById(R.id.text_tags);
            mTextReadCount = (TextView) v.findViewById(R.id.text_view_count);
            mImagePic = (ImageLoaderView) v.findViewById(R.id.imageLoader_type_pic);
            return v;
        }
    }
}
