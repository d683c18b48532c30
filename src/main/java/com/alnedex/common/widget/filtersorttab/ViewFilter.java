/*
 * Panel that inflates a list layout and fills it with a FilterAdapter using check icons and 16sp
 * text. setListData keeps the list and passes it to the adapter. A row click records that row's
 * label as the display text and passes this view and the chosen FilterJson to the optional
 * OnSelectListener. show and hide do nothing.
 */
package com.alnedex.common.widget.filtersorttab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alnedex.common.R;
import com.alnedex.common.utility.CommonUtility;

import java.util.List;

/**
 * Intro:筛选页面
 */
public class ViewFilter extends RelativeLayout implements ViewBaseAction {

	/**
	 * This is the label of the last clicked row. It stays at its initial value until a click, and
	 * setListData does not change it.
	 */
	private String showText = "item1";
	private Context mContext;
	private String mDistance;
	private List<FilterJson> mListData;
	private FilterAdapter adapter;
	private ListView mListView;
	public ViewFilter(Context context) {
		super(context);
		init(context);
	}

	public ViewFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Intro:获取当前显示文本
	 */
	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(R.layout.view_sort,this,true);
		mListView = (ListView)findViewById(R.id.listView);
		adapter = new FilterAdapter(context, R.drawable.icon_check_selected, R.drawable.icon_check_selector);
		adapter.setTextSize(16);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new FilterSortAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos) {
				// The row is looked up in mListData, so setListData must have supplied the same
				// list the adapter shows before any click.
				showText = mListData.get(pos).getLabel();
				CommonUtility.DebugLog.e("mark", "showText:" + showText);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(ViewFilter.this,mListData.get(pos));
				}
			}
		});
	}

	/**
	 * Intro:设置数据集
	 */
	public void setListData(List<FilterJson> filterJsonList) {
		mListData = filterJsonList;
		if(adapter!=null) {
			adapter.updateData(filterJsonList);
		}
	}

	/**
	 * Intro:获取数据集
	 */
	public List<FilterJson> getListData() {
		return  mListData;
	}

	/**
	 * Intro:获取适配器
	 */
	public FilterAdapter getAdapter() {
		return adapter;
	}


	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	/**
	 * 点击选择item后的回调
	 * 
	 */
	public interface OnSelectListener {
		/**
		 * Receives the panel that fired and the whole chosen entry, not only its label.
		 */
		void getValue(ViewFilter view,FilterJson showText);
	}

	private OnSelectListener mOnSelectListener;

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}
}
