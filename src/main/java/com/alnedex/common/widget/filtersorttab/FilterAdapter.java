/*
 * List adapter for filter options that tracks one chosen entry and shows a selected or normal
 * check drawable beside each label. Selecting a position copies that entry's label, name and value
 * into the selection fields shared with FilterSortAdapter. Each row is marked selected by
 * comparing its label with selectedText, and both its label and icon carry the row position as
 * their tag, so the shared click listener can select it.
 */
package com.alnedex.common.widget.filtersorttab;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.widget.ImageLoaderView;

import java.util.List;

public class FilterAdapter extends FilterSortAdapter<FilterJson>{
	private FilterJson filterJson;
	public FilterAdapter(Context mContext,int sId,int nId) {
		super(mContext,FilterViewHolder.class);
		this.mSelectedDrawbleId = sId;
		this.mNormalDrawbleId = nId;
	}

	@Override
	public void setSelectedPosition(int pos) {
		// A position at or past the end leaves the selection unchanged and skips the refresh.
		if(_dataEntries!=null && pos<_dataEntries.size()) {
			selectedPos = pos;
			filterJson = _dataEntries.get(pos);
			this.selectedText = filterJson.getLabel();
			selectedKey=filterJson.getName();
			selectedValue = filterJson.getValue();
			notifyDataSetChanged();
		}
	}

	@Override
	public void updateData(List<FilterJson> list) {
		if(list!=null && !list.isEmpty()) {
			// New data shows the first label as selected, but selectedPos, key and value stay as
			// they were until a position is set.
			this.selectedText = list.get(0).getLabel();
		}
		super.updateData(list);
	}

	/**
	 * Unlike setSelectedPosition, this stores pos even when it is out of range and does not
	 * refresh the list, so rows redraw only on the next notify.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
		if(_dataEntries!=null && pos<_dataEntries.size()) {
			filterJson = _dataEntries.get(pos);
			this.selectedText = filterJson.getLabel();
			selectedKey=filterJson.getName();
			selectedValue = filterJson.getValue();
		}
	}


	public class FilterViewHolder extends TAdapter<FilterJson>.ViewHolderObj {
		private TextView mLabelTextView;
		private ImageLoaderView mImageSelect;
		public FilterViewHolder() {

		}

		@Override
		protected void populateItemView(View convertView, FilterJson filterJson, int position) {

			String label = filterJson.getLabel();
			mLabelTextView.setText(label);
			mLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
			// Because matching is by label text, every row that shares the selected label is drawn
			// as selected.
			if(selectedText!=null && selectedText.equals(label)) {
				mImageSelect.loadLocalDrawable(FilterAdapter.this.mSelectedDrawbleId);
			} else {
				mImageSelect.loadLocalDrawable(mNormalDrawbleId);
			}
			//选项
			mLabelTextView.setTag(position);
			mImageSelect.setTag(position);
			mLabelTextView.setOnClickListener(onClickListener);
			mImageSelect.setOnClickListener(onClickListener);
		}

		@Override
		protected View createViewAndMapHolder() {

			View convertView = mInflater.inflate(
					R.layout.item_filter_choose,null);

			this.mLabelTextView = ((TextView)convertView.findViewById(R.id.text_title));
			this.mImageSelect = ((ImageLoaderView)convertView.findViewById(R.id.image_select));
			return convertView;
		}
	}
}
