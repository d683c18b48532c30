/*
 * Supplies the picture items of the banner cover flow, each built from one inflated layout holding
 * a single ImageLoaderView. The view holder keeps that image view and fills it with the banner's
 * icon, showing a placeholder until the image loads. It also stores the Banner on the item view,
 * where a click handler can read it back.
 */
package com.alnedex.pd.adapter;

import android.content.Context;
import android.view.View;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.Banner;

/**
 * The banners of a cover flow (FancyCoverFlow): one picture each. Each item view carries its
 * Banner (CommonUtility.UIUtility.getObjFromView) for the click handler.
 */
public class BannerFancyAdapter extends TAdapter<Banner> {

    public BannerFancyAdapter(Context context) {
        super(context, ViewHolderBanner.class);
    }

    class ViewHolderBanner extends TAdapter<Banner>.ViewHolderObj {

        ImageLoaderView mImageBanner;

        @Override
        protected void populateItemView(View convertView, Banner banner, int position) {
            mImageBanner.loadImage(banner.getIcon(), R.drawable.pd_screens_picture_placeholder);
            // This runs on every bind, not only when the view is made. A reused convertView
            // therefore carries this position's banner rather than the one it last showed.
            CommonUtility.UIUtility.setObj2View(convertView, banner);
        }

        @Override
        protected View createViewAndMapHolder() {
            // Inflating with a null parent means the root layout's layout_* attributes are not
            // applied from a parent here.
            View view = mInflater.inflate(R.layout.item_pd_banner_fancy, null);
            // The holder keeps the image view, which populateItemView uses. So this method must
            // have run for a holder before that holder is populated.
            mImageBanner = (ImageLoaderView) view.findViewById(R.id.mImageBanner);
            return view;
        }
    }
}
