/*
 * Feeds a RecyclerView of mixed home-page items, knowledge articles and banners, chosen by each
 * HomePageData's type. getItemViewType returns that type, and the inner ViewHolder inflates the
 * matching layout for it. getRecyclerViewViewHolder wraps the view in the matching holder, and
 * populateItemView hands each holder its part of the item. Both type checks use the same rule:
 * type 0 is knowledge and any other value is a banner.
 */
package com.evdetec.patient.mainpage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mainpage.bean.HomePageData;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.entity.KnowledgeInfo;

public class HomePageAdapter extends TRecyclerAdapter<HomePageData> {

	public HomePageAdapter(Context mContext) {
		super(mContext, ViewHolder.class);
	}

	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder getRecyclerViewViewHolder(
			ViewGroup viewGroup, int viewType, View view) {
		// Must agree with createViewAndMapHolder: type 0 (HomePageData.TYPE_KNOWLEDGE) gets the
		// knowledge holder, and every other type, such as TYPE_BANNER 1, gets the banner holder.
		return viewType == 0 ? new KnowledgeViewHolder(view):new BannerViewHolder(view);
	}
	
	@Override
	public int getItemViewType(int position) {
		// _dataEntries is the base adapter's data list, indexed by adapter position.
		HomePageData dataEntry = _dataEntries.get(position);
		return dataEntry.getType();
	}

	public class ViewHolder extends TRecyclerAdapter<HomePageData>.ViewHolderObj{

		@Override
		protected void populateItemView(RecyclerView.ViewHolder holder,
				HomePageData homePageData, int position) {
			// Dispatch goes by holder class, so each holder reads only the field it shows; a
			// knowledge holder reads getKnowledge and never touches getBanner.
			if (holder instanceof KnowledgeViewHolder) {
				KnowledgeViewHolder vh = (KnowledgeViewHolder) holder;
				vh.setData(homePageData.getKnowledge());
			}else if (holder instanceof BannerViewHolder) {
				BannerViewHolder vh = (BannerViewHolder) holder;
				vh.setData(homePageData.getBanner());
			}
		}

		@Override
		protected View createViewAndMapHolder(ViewGroup parent,int viewType) {
			View itemView;
			if (viewType == 0) {
				itemView = mInflater.inflate(R.layout.item_home_page_knowledge, null);
			}else {
				itemView = mInflater.inflate(R.layout.item_home_page_banner, null);
			}
			return itemView;
		}
		
	}
	
	public class BannerViewHolder extends RecyclerView.ViewHolder {
		ImageLoaderView mImageBannerPic;
		
		public BannerViewHolder(View rootView) {
			super(rootView);
			// A lookup returns null when the inflated layout lacks that id, which is why each
			// setData checks its views before use.
			mImageBannerPic = (ImageLoaderView)rootView.findViewById(R.id.mImageBannerPic);
		}
		
		public void setData(Banner banner) {
			if (mImageBannerPic !=null) {
				mImageBannerPic.loadImage(banner.getIcon());
			}
		}
	}
	
	public class KnowledgeViewHolder extends RecyclerView.ViewHolder{
		TextView mTextReadCount;
		TextView mTextTitle;
		ImageLoaderView mImagePic;
		
		public KnowledgeViewHolder(View rootView) {
			super(rootView);
			mTextReadCount = (TextView)rootView.findViewById(R.id.mTextReadCount);
			mTextTitle = (TextView)rootView.findViewById(R.id.mTextTitle);
			mImagePic = (ImageLoaderView)rootView.findViewById(R.id.mImagePic);
		}
		
		public void setData(KnowledgeInfo knowledgeInfo) {
			if (knowledgeInfo != null) {
				if (mTextTitle != null) {
					// Hot items get an inline icon after the title, separated by four non-breaking
					// spaces. In this branch the title is escaped before the HTML parse, so it shows
					// as plain text, as in the other branch.
					if (knowledgeInfo.isHot == 1) {
						StringBuilder imageAndText = new StringBuilder();
						imageAndText.append(TextUtils.htmlEncode(knowledgeInfo.title));
						imageAndText.append("&nbsp;&nbsp;&nbsp;&nbsp;");
						// The drawable's resource id is written into src as a decimal number, so
						// the ImageGetter below can turn it back into an int.
						imageAndText.append("<img src='").append(R.drawable.icon_knowledge_hot_new).append("'/>");
						mTextTitle.setCompoundDrawablePadding(CommonUtility.UIUtility.dip2px(_context, 10.0F));
						mTextTitle.setText(Html.fromHtml(imageAndText.toString(), new Html.ImageGetter() {
							
							@Override
							public Drawable getDrawable(String source) {
								// source is the src text of the img tag, that is, the id appended
								// above.
								int id = Integer.parseInt(source);
								Drawable d = _context.getResources().getDrawable(id);
								// Html needs bounds on the drawable to lay it out; the intrinsic
								// size keeps the icon at its natural size.
								d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
								return d;
							}
						}, null));
					}else {
						// When isHot is anything other than 1, the title is set as plain text with
						// no icon.
						mTextTitle.setText(knowledgeInfo.title);
					}
				}
				if (mImagePic != null) {
					mImagePic.loadImage(knowledgeInfo.getPicUrl());
				}
				if (mTextReadCount != null) {
					// The read count is shown after the "人气  " prefix.
					mTextReadCount.setText(CommonUtility.formatString("人气  ", knowledgeInfo.readCount));
				}
			}
		}
		
	}
	
}
