/*
 * Shows a grid of image files from one directory and lets the user pick some of them, while the
 * selection itself lives in the registered onSelectedImagesClickListener. Each row's path is built
 * from the directory and the item string; binding asks the listener whether that path is selected
 * and shows a check icon and a dark overlay if so. One click listener is shared by all rows: it
 * removes the item if already selected. Otherwise, in single-pick mode (getMaxNum() == 1) it drops
 * the previous pick and rebinds the grid. In multi-pick mode it adds the item only while
 * isOverStack() is false and otherwise calls errorTip().
 */
package com.alnedex.filechoose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.manager.init.InitManager_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.picturemanager.R;

import java.util.List;

public class MyAdapter extends TAdapter<String> {
	private String mDirPath;
	private List<String> mData;
	/**
	 * Must be set before any row is bound or clicked, since binding and clicks call it without a
	 * null check.
	 */
	private onSelectedImagesClickListener listener;
	
	public void setOnSelectedImagesClickListener( onSelectedImagesClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The list is kept so a single-pick click can rebind the same data through updateData.
	 */
	public MyAdapter(Context context, List<String> mData, String dirPath) {
		super(context, ImageViewHolder.class);
		this.mData = mData;
		this.mDirPath = dirPath;
		updateData(this.mData);
	}
	
	/**
	 * Callbacks that hold the selection: isExist is asked on every bind and click, and
	 * onSelect/onRemove report each change.
	 */
	public interface onSelectedImagesClickListener{
		public boolean isExist(String path);
		public void onSelect(String path);
		public void onRemove(String path);
		public boolean isOverStack();
		public int getMaxNum();
		public void errorTip();
	}

	/**
	 * TAdapter builds one holder per row from the class passed to super, and holders are reused as
	 * the grid scrolls.
	 */
	class ImageViewHolder extends TAdapter<String>.ViewHolderObj {

		private ImageLoaderView mImageView;
		private ImageView mSelectImage;
		private DisplayImageOptions options = InitManager_.getInstance_(
			_context).getOptionBuilder(0, true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		public ImageViewHolder() {
			super();
		}

		@Override
		protected void populateItemView(View v, String title, int position) {
			// The path becomes the key for the listener's selection.
			String path = CommonUtility.formatString(mDirPath, "/", title);
			mImageView.loadImage(path, options);
			// A reused holder may still show another item's selected state, so the row is reset to
			// unselected before the check below.
			mSelectImage.setImageResource(R.drawable.picture_unselected);
			mImageView.setColorFilter(null);
			// The path and select icon are stored on the image view so the shared click listener
			// can recover both from the clicked view alone.
			CommonUtility.UIUtility.setObj2View(mImageView, path);
			mImageView.setTag(R.id.tag_obj1, mSelectImage);
			if(listener.isExist(path)){
				mSelectImage.setImageResource(R.drawable.pictures_selected);
				// The colour is ARGB: black at alpha 0x77, so a partly transparent dark layer.
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}

		@Override
		protected View createViewAndMapHolder() {
			View ret = LayoutInflater.from(_context).inflate(R.layout.grid_item, null);
			mImageView = (ImageLoaderView) ret
					.findViewById(R.id.id_item_image);
			mSelectImage = (ImageView) ret
					.findViewById(R.id.id_item_select);
			mImageView.setOnClickListener(mImageClickListener);
			return ret;
		}
	}
	
	/**
	 * preImageView, preSelect and prePath remember the last pick, but only the single-pick branch
	 * sets or reads them.
	 */
	View.OnClickListener mImageClickListener = new View.OnClickListener() {

		private ImageView preImageView;
		private ImageView preSelect;
		private String prePath;

		@Override
		public void onClick(View v) {
			String path = (String) CommonUtility.UIUtility.getObjFromView(v);
			ImageView imageView = (ImageView) v;
			ImageView mSelect = (ImageView) imageView.getTag(R.id.tag_obj1);
			imageView.setTag(path);
			if(listener.isExist(path)){
				unSelected(mSelect, imageView, path);
			}else{
				// Example: pick A, then B. A's row is cleared and onRemove(A) is called, B is
				// selected, and the pre* fields now point at B.
				if(listener.getMaxNum() == 1){
					if(!CommonUtility.Utility.isNull(preImageView) && !CommonUtility.Utility.isNull(preSelect)){
						unSelected(preSelect, preImageView, prePath);
					}
					selected(mSelect, imageView, path);
					preImageView = imageView;
					preSelect = mSelect;
					prePath = path;
					// Rows may have been recycled since the last pick, so every row is rebound
					// from the listener's selection.
					updateData(mData);
				}else{
					if(!listener.isOverStack()){
						selected(mSelect, imageView,path);
					}else{
						listener.errorTip();
					}
				}
			}
		}

	};
	
	/**
	 * The listener is told first, then the row's icon and overlay are updated.
	 */
	void selected(ImageView mSelect, ImageView imageView, String path){
		listener.onSelect(path);
		mSelect.setImageResource(R.drawable.pictures_selected);
		imageView.setColorFilter(Color.parseColor("#77000000"));
	}

	/**
	 * Mirrors selected: the listener drops the path, then the row returns to the unselected look.
	 */
	void unSelected(ImageView mSelect, ImageView imageView, String path){
		listener.onRemove(path);
		mSelect.setImageResource(R.drawable.picture_unselected);
		imageView.setColorFilter(null);
	}

}
