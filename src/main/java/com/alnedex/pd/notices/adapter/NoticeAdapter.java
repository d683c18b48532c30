/*
 * Binds MyNotice items to list rows showing a title, a creation time without the year, and an
 * unread marker. Views are found once per row in createViewAndMapHolder and filled again on each
 * populateItemView call.
 */
package com.alnedex.pd.notices.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.R;
import com.alnedex.pd.notices.entity.MyNotice;

import org.joda.time.DateTime;

public class NoticeAdapter extends TAdapter<MyNotice> {

	public NoticeAdapter(Context con) {
		super(con, ViewHolderNotice.class);
	}

	class ViewHolderNotice extends TAdapter<MyNotice>.ViewHolderObj {
		private TextView textTitle;
		private TextView textTime;
		private EffectColorButton mIsRead;

		public ViewHolderNotice() {
			super();
		}

		@Override
		protected void populateItemView(View convertView, MyNotice notice, int position) {
			// The notice is stored on the row under R.id.tag_obj so code holding only the row view
			// can read it.
			convertView.setTag(R.id.tag_obj, notice);
			textTitle.setText(notice.getTitle());
			DateTime dt = new DateTime(notice.getCreateTime());
			// The pattern gives month/day and 24-hour time with no year.
			textTime.setText(dt.toString("MM/dd HH:mm"));
			// Any value of zero or below counts as unread and shows the marker; any positive value
			// hides it.
			if(notice.getIsRead()<=0)
				mIsRead.setVisibility(View.VISIBLE);
			else
				mIsRead.setVisibility(View.GONE);

		}

		@Override
		protected View createViewAndMapHolder() {
			// Inflated with no parent, so the parent's layout parameters are not applied to the
			// row root.
			View convertView = NoticeAdapter.this.mInflater.inflate(R.layout.item_notice,null);
			textTitle = (TextView) convertView.findViewById(R.id.tv_title);
			textTime = (TextView) convertView.findViewById(R.id.tv_time);
			mIsRead = (EffectColorButton) convertView.findViewById(R.id.effectBtn_is_read);
			return convertView;
		}

	}

}
