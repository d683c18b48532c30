/*
 * Binds BiBi comments into rows with name, avatar, time, a like checkbox with its count, and the
 * comment text, prefixed by the reply target when it is a reply. populateItemView attaches the
 * item to the checkbox with setObj2View, and the click listener reads it back with getObjFromView
 * to know which comment was liked. A like click refuses the user's own comment; otherwise it
 * changes the count on the item and the checkbox, then sends one toggle request to the server.
 */
package com.evdetec.patient.article.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.entity.BiBi;
import com.alnedex.pd.user.utility.UserUtility_;

import java.util.HashMap;

import org.joda.time.DateTime;

public class BiBiAdapter extends TAdapter<BiBi> {

    public BiBiAdapter(Context con) {
        super(con, ViewHolder_BiBi.class);
    }

    class ViewHolder_BiBi extends TAdapter<BiBi>.ViewHolderObj {
        private CheckBox        mCheckBoxZan;
        private ImageLoaderView mImageLoaderAvatar;
        private TextView        mTextName;
        private TextView        mTextComment;
        private TextView        mTextPublishTime;

        public ViewHolder_BiBi() {
            super();
        }

        @Override
        protected void populateItemView(View v, BiBi bibi, int position) {
            mTextName.setText(bibi.getUserName());
            mImageLoaderAvatar.loadImage(bibi.getAvatar());

            // Today's times show as HH:mm, and others as yyyy-MM-dd.
            DateTime dateTime = new DateTime(bibi.getCreateTime());
            if (CommonUtility.CalendarUtility.isToday(dateTime)) {
                mTextPublishTime.setText(dateTime.toString("HH:mm"));
            } else {
                mTextPublishTime.setText(dateTime.toString("yyyy-MM-dd"));
            }
            // Checked state is set from the item on every bind, so it follows the data rather than
            // the previous row.
            if (bibi.isAppreciate()) {
                mCheckBoxZan.setChecked(true);
            } else {
                mCheckBoxZan.setChecked(false);
            }
            // Zero or fewer shows empty text instead of "0"; the click listener parses this text
            // back, so it must stay a plain number or empty.
            if (bibi.getAppreciateCount() > 0) {
                mCheckBoxZan.setText(CommonUtility.formatString(bibi.getAppreciateCount()));
            } else {
                mCheckBoxZan.setText(null);
            }
            StringBuilder comment = new StringBuilder();
            // Reply rows start with "回复", then the parent's name in a colored font tag and a
            // full-width colon, before the content.
            if(bibi.isReplyComment()){
                comment.append("回复<font color='#576b95'>").append(
                        encodeText(bibi.getParentCommentUserName())).append("：").append("</font>");
            }
            // Escaped so angle brackets and ampersands in user text display literally instead of
            // being parsed by fromHtml.
            comment.append(encodeText(bibi.getContent()));
            mTextComment.setText(Html.fromHtml(comment.toString()));
            CommonUtility.UIUtility.setObj2View(mCheckBoxZan, bibi);
        }

        /**
         * A null value renders as the literal text "null"; anything else is HTML-escaped.
         */
        private String encodeText(String text) {
            return text == null ? "null" : TextUtils.htmlEncode(text);
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_bibi, null);
            mImageLoaderAvatar = (ImageLoaderView) convertView.findViewById(R.id.imageLoader_header);
            mTextName = (TextView) convertView.findViewById(R.id.text_name);
            mTextComment = (TextView) convertView.findViewById(R.id.text_comment);
            mTextPublishTime = (TextView) convertView.findViewById(R.id.text_publish_time);
            mCheckBoxZan = (CheckBox) convertView.findViewById(R.id.checkBox_zan);
            // One listener per holder; the clicked comment comes from the view's attached object,
            // not from holder fields.
            mCheckBoxZan.setOnClickListener(mOnClickListener);
            return convertView;
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {

                                                          @Override
                                                          public void onClick(View v) {
                                                              CheckBox checkBox = (CheckBox) v;
                                                              // Read inside the click, so this is the already
                                                              // toggled state.
                                                              boolean isChecked = checkBox.isChecked();
                                                              BiBi bibi = (BiBi) CommonUtility.UIUtility
                                                                      .getObjFromView(v);
                                                              // Own comment: a toast and the box unchecked, with
                                                              // the item's count and flag left unchanged.
                                                              if (bibi.getUserId() == UserUtility_.getInstance_(_context)
                                                                      .getUserEntity().getUserId()) {
                                                                  CommonUtility.UIUtility.toast(_context, "不可以给自己点赞");
                                                                  checkBox.setChecked(false);
                                                              } else {
                                                                  // Count comes from the checkbox text, with empty
                                                                  // meaning 0: text "3" becomes 4 when checked and 2
                                                                  // when unchecked; empty text becomes 1 when checked.
                                                                  String appreciateCount = CommonUtility.UIUtility.getText(checkBox);
                                                                  int count = 0;
                                                                  if (!CommonUtility.Utility.isNull(appreciateCount)) count = (Integer.parseInt(appreciateCount));

                                                                  if (isChecked) {
                                                                      ++count;
                                                                      bibi.setIsAppreciate(true);
                                                                  } else {
                                                                      --count;
                                                                      bibi.setIsAppreciate(false);
                                                                  }
                                                                  // Stored on the item so a later rebind shows the
                                                                  // same count.
                                                                  bibi.setAppreciateCount(count);
                                                                  if(count > 0){
                                                                      checkBox.setText(CommonUtility.formatString(count));
                                                                  }else{
                                                                      checkBox.setText(null);
                                                                  }
                                                                  HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
                                                                  params.put("commentId", bibi.getId());
                                                                  // The same endpoint handles both adding and
                                                                  // removing; no listener is passed, so this code
                                                                  // never rolls back the local change.
                                                                  RequestInterceptor_.getInstance_(_context).requestByHandler(
                                                                          "/weitang/knowledge/comment/add_or_delete/appreciate", params, false, null);
                                                              }
                                                          }
                                                      };
    }

}
