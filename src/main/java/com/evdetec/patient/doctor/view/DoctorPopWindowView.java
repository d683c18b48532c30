/*
 * A panel with a close button and a grid of doctors, where each cell shows a doctor's avatar and
 * name. AndroidAnnotations fills mButton and mGridView first. The caller then calls setData, which
 * installs a new adapter over the given list together with the grid's item listener and the close
 * listener. The inner adapter reuses cell views through a holder stored in each view's tag.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.entity.Doctor;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_doctor_popwindow)
public class DoctorPopWindowView extends LinearLayout{
	@ViewById(R.id.btn_close)
	Button mButton;
	@ViewById(R.id.gd)
	GridView mGridView;

	List<Doctor> users;

	int measuredW;
	int measuredH;
	AdapterView.OnItemClickListener itemClickListener;

	private Context mContext;

	public DoctorPopWindowView(Context context) {
		super(context);
		mContext = context;
	}

	public DoctorPopWindowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public DoctorPopWindowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Each call replaces the adapter, so calling it again shows the new list. The adapter keeps
	 * the list it is given rather than a copy, and a null list fails as soon as the grid asks for
	 * the count.
	 */
	public void setData(List<Doctor> result, View.OnClickListener closeListener, AdapterView.OnItemClickListener listener) {
		mGridView.setAdapter(new GdAdapter(mContext, result));
		mGridView.setOnItemClickListener(listener);
		mButton.setOnClickListener(closeListener);
	}

	class GdAdapter extends BaseAdapter {
		List<Doctor> users;

		/**
		 * Keeps only the list; cells are inflated with the outer view's mContext.
		 */
		public GdAdapter(Context ctx, List<Doctor> result) {
			users = result;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Doctor getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the position itself; the adapter does not use any stable doctor id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderTag holderTag;
			// A new cell inflates the item layout and caches its image and text views in a
			// HolderTag, and a recycled cell reuses that holder. The item layout must therefore
			// keep the image and text ids.
			if (convertView == null) {
				holderTag = new HolderTag();
				// Inflating with a null parent means the layout params of the item's root are not
				// applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_doctor_popwindow_item, null);
				holderTag.iv = (ImageLoaderView) convertView.findViewById(R.id.image);
				holderTag.tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holderTag);
			} else {
				holderTag = (HolderTag) convertView.getTag();
			}
			// Both values are set on every call, because a recycled cell still shows the previous
			// doctor's avatar and name.
			holderTag.iv.loadImage(getItem(position).avatar);
			holderTag.tv.setText(getItem(position).name);
			return convertView;
		}

		class HolderTag {
			TextView tv;
			ImageLoaderView iv;
		}
	}
}
