/*
 * Opens a full-screen swipeable gallery: the static launchers pack the address list and a start
 * index into the Intent, onCreate reads them back into mUrls, and the inner adapter builds one
 * ImageView per page, loads it through Glide and clears it when the page is dropped.
 */
package com.alnedex.common.image.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnedex.common.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows pictures full screen, one page each, swiped from one to the next. The pictures are given
 * by address (or file path).
 */
public class ImagePagerActivity extends AppCompatActivity {

    private static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String EXTRA_IMAGE_INDEX = "image_index";

    private List<String> mUrls;

    /** Shows the pictures, starting at currentUrl. */
    public static void go2ImageViewPager(Context context, List<String> urls, String currentUrl) {
        // indexOf gives -1 when currentUrl is not in the list; clamping turns that into page 0, so
        // the gallery then opens at the first picture.
        int index = Math.max(0, urls.indexOf(currentUrl));
        // putStringArrayListExtra takes an ArrayList, so the given list, which may be a singleton
        // list, is copied into one.
        Intent intent = new Intent(context, ImagePagerActivity.class)
                .putStringArrayListExtra(EXTRA_IMAGE_URLS, new ArrayList<String>(urls))
                .putExtra(EXTRA_IMAGE_INDEX, index);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows one picture. */
    public static void go2ImageViewPager(Context context, String url) {
        go2ImageViewPager(context, Collections.singletonList(url), url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_image_pager);
        mUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        ViewPager pager = (ViewPager) findViewById(R.id.image_view_pager);
        // The adapter reads mUrls, so the extras are loaded first; the start page is set only once
        // the adapter is in place.
        pager.setAdapter(new ImageAdapter());
        pager.setCurrentItem(index);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ImagePagerActivity.this).load(mUrls.get(position))
                    .placeholder(R.drawable.common_image_placeholder)
                    .error(R.drawable.common_image_placeholder)
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Cancels any load still running for the view before it leaves the pager, so a late
            // result does not land in a removed view.
            Glide.clear(view);
            container.removeView(view);
        }
    }
}
