package com.alnedex.pd.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Banner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's banner: the common banner showing {@link Banner} items by their icon. With a banner
 * type set, {@link #freshBanner()} fetches that type's banners from the server and shows them.
 */
public class BannerView extends com.alnedex.common.widget.banner.BannerView {

    /** The request that answers the banners of one or more tags. */
    public static final String URL_BANNERS = "/weitang/banners/users";

    private int mBannerType;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The key under which the banners answer's extendedProperties holds the banners of tag, e.g.
     * "tag_21" for tag 21.
     */
    public static String formatTag(int tag) {
        return CommonUtility.formatString("tag_", tag);
    }

    /** The tag of the banners that {@link #freshBanner()} fetches. */
    public void setBannerType(int bannerType) {
        mBannerType = bannerType;
    }

    /**
     * Fetches the banners of the set type for the patient role and shows them; an answer without
     * banners of that type leaves the view as it was.
     */
    public void freshBanner() {
        final int bannerType = mBannerType;
        RequestInterceptor_.getInstance_(getContext()).requestByHandler(URL_BANNERS,
                NetUtility.getJSONGetMapNoErrorTip().params("tags", bannerType).params("role", 2),
                new RequestHandler(getContext(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONArray bannersArray = ((JSONObject) object).optJSONObject("extendedProperties")
                                .optJSONArray(formatTag(bannerType));
                        if (bannersArray == null) {
                            return;
                        }
                        setDataSource(CommonUtility.JSONObjectUtility.convertJSONArray2Array(bannersArray, Banner.class));
                    }
                }));
    }

    @Override
    protected String getImageUrl(Object item) {
        if (item instanceof Banner) {
            return ((Banner) item).getIcon();
        }
        return super.getImageUrl(item);
    }
}
