package com.alnedex.common.widget.filtersorttab;

import android.content.Context;
import android.view.View;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;

/**
 * Base for single-choice adapters. It holds the selected position, key, value and label, the item
 * text size and the two check drawables, and it supplies one click listener shared by every row. A
 * click parses the row position from the view's tag, lets the subclass apply that selection, and
 * then notifies the optional item click listener.
 */
public abstract class FilterSortAdapter<T> extends TAdapter<T> {

	protected int selectedPos = -1;
	protected String selectedKey = "";
	protected String selectedValue = "";
	protected String selectedText = "";
	protected View.OnClickListener onClickListener;
	protected float textSize;//项的文字大小
	protected int mSelectedDrawbleId,mNormalDrawbleId;
	public FilterSortAdapter(Context context, Class<? extends TAdapter<T>.ViewHolderObj> holderClass) {
		super(context, holderClass);
		init();
	}

	private void init() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag must hold the row position, as populateItemView sets it; a view without
				// a tag fails here, before any selection happens.
				CommonUtility.DebugLog.e("mark","view.getTag().toString():"+view.getTag().toString());
				selectedPos = Integer.parseInt(view.getTag().toString());
				setSelectedPosition(selectedPos);
				if(mOnItemClickListener!=null) mOnItemClickListener.onItemClick(view,selectedPos);
			}
		};
	}

	public void setTextSize(float tSize) {
		this.textSize = tSize;
	}

	protected OnItemClickListener mOnItemClickListener;
	public interface OnItemClickListener{
		public void onItemClick(View view,int pos);
	}
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public int getSelectedPosition() {
		// Returns -1 when there is no data or the stored position lies past the end.
		return (_dataEntries!=null && selectedPos<_dataEntries.size())?selectedPos:-1;
	}

	protected abstract void setSelectedPosition(int pos);
}
