package com.alnedex.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.common.R;
import com.alnedex.common.utility.CommonUtility;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * An image view that shows pictures from a URL or a local file path (loaded with Glide, with a
 * placeholder until they arrive), local drawables and SVG files from res/raw.
 */
public class ImageLoaderView extends AppCompatImageView {

    /**
     * Told when a picture loaded by {@link #loadImage(String)} has arrived, with the picture.
     */
    public interface OnImageLoadingListener {
        void onCompleted(View view, Bitmap bitmap);
    }

    private OnImageLoadingListener mOnImageLoadingListener;

    public ImageLoaderView(Context context) {
        super(context);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnImageLoadingListener(OnImageLoadingListener listener) {
        mOnImageLoadingListener = listener;
    }

    /** Shows the picture at url (http(s) address or file path), the default placeholder meanwhile. */
    public void loadImage(String url) {
        loadImage(url, R.drawable.common_image_placeholder);
    }

    /** Shows the picture at url; defaultResId stands in while it loads and if it can't be had. */
    public void loadImage(String url, int defaultResId) {
        if (mOnImageLoadingListener != null) {
            Glide.with(getContext()).load(url).asBitmap()
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .into(new BitmapImageViewTarget(this) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            if (mOnImageLoadingListener != null) {
                                mOnImageLoadingListener.onCompleted(ImageLoaderView.this, resource);
                            }
                        }
                    });
        } else {
            Glide.with(getContext()).load(url)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .into(this);
        }
    }

    /**
     * Shows the picture at url and tells the listener how loading ended (its answer is Glide's:
     * true means the listener has dealt with the result itself).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadImage(String url, final RequestListener<? super String, ? super GlideDrawable> listener) {
        Glide.with(getContext()).load(url)
                .placeholder(R.drawable.common_image_placeholder)
                .error(R.drawable.common_image_placeholder)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return ((RequestListener) listener).onException(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return ((RequestListener) listener).onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                    }
                })
                .into(this);
    }

    /**
     * Shows the picture at url with the loading and failure images of the given
     * universal-image-loader options.
     */
    public void loadImage(String url, DisplayImageOptions options) {
        DrawableRequestBuilder<String> request = Glide.with(getContext()).load(url);
        Drawable loading = options.getImageOnLoading(getResources());
        Drawable fail = options.getImageOnFail(getResources());
        request.placeholder(loading != null ? loading : getResources().getDrawable(R.drawable.common_image_placeholder));
        request.error(fail != null ? fail : getResources().getDrawable(R.drawable.common_image_placeholder));
        request.into(this);
    }

    /** Shows a drawable of the app, replacing any picture still loading into this view. */
    public void loadLocalDrawable(int resId) {
        Glide.clear(this);
        setImageResource(resId);
    }

    /**
     * Shows an SVG file from res/raw, drawn at its own size (in dp) or, once the view has a size,
     * at the view's size.
     */
    public void loadSVGDrawable(int rawResId) {
        Glide.clear(this);
        try {
            SVG svg = SVG.getFromResource(getResources(), rawResId);
            float density = getResources().getDisplayMetrics().density;
            RectF viewBox = svg.getDocumentViewBox();
            float width = svg.getDocumentWidth();
            float height = svg.getDocumentHeight();
            if (width <= 0 || height <= 0) {
                width = viewBox != null ? viewBox.width() : 24;
                height = viewBox != null ? viewBox.height() : 24;
            }
            int pixelWidth = getWidth() > 0 ? getWidth() : Math.max(1, Math.round(width * density));
            int pixelHeight = getHeight() > 0 ? getHeight() : Math.max(1, Math.round(height * density));
            if (viewBox == null) {
                svg.setDocumentViewBox(0, 0, width, height);
            }
            svg.setDocumentWidth(pixelWidth);
            svg.setDocumentHeight(pixelHeight);
            Bitmap bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap));
            setImageBitmap(bitmap);
        } catch (SVGParseException e) {
            CommonUtility.DebugLog.e("ImageLoaderView", "bad SVG in raw resource " + rawResId + ": " + e.getMessage());
        }
    }
}
