package com.alnedex.pd.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.fragment.AppUpdateView;
import com.alnedex.pd.user.utility.UserUtility_;

import org.json.JSONObject;

/**
 * Helpers of the data layer: the app update check, the unread count of the assistant (小帮) chat,
 * the signed-in user's id, the client variant.
 */
public class PDUtility {

    /** The newest version of the app: domain {versionCode, versionName, content, downloadUrl, force}. */
    public static final String URL_APP_VERSION = "/weitang/app_versions/latest";

    private static final String PREF_XIAOBANG_UNREAD_COUNT = "PREF_XIAOBANG_UNREAD_COUNT";

    /** Told the update notice shown (null when there is no newer version or the check failed). */
    public interface OnAppUpdateListener {
        void setAppUpdateView(AppUpdateView view);
    }

    /**
     * Asks the server for the newest version of the app. When it is newer than the installed one,
     * the update notice is laid over the screen and handed to the listener; otherwise the listener
     * gets null, and a check the user asked for (isManual) says the app is up to date.
     */
    public static void syncVersion(final Context context, final boolean isManual, final OnAppUpdateListener listener) {
        Params params = NetUtility.getJSONGetMapNoErrorTip();
        params.put("platform", "android");
        params.put("packageName", context.getPackageName());
        NetUtility.addReportUrl(params, URL_APP_VERSION);
        RequestInterceptor_.getInstance_(context).requestByHandler(URL_APP_VERSION, params, new RequestHandler(context, new HandlerCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject domain = object instanceof JSONObject ? ((JSONObject) object).optJSONObject("domain") : null;
                AppUpdateView view = null;
                if (domain != null && domain.optInt("versionCode", 0) > getVersionCode(context)) {
                    view = new AppUpdateView(context);
                    view.setData(domain.optString("versionName"), domain.optString("content"), domain.optString("downloadUrl"),
                            domain.optBoolean("force", false));
                    view.show();
                } else if (isManual) {
                    CommonUtility.UIUtility.toast(context, "已是最新版本");
                }
                if (listener != null) listener.setAppUpdateView(view);
            }

            @Override
            public void onFailure(Context c, Object object) {
                super.onFailure(c, object);
                if (isManual) {
                    CommonUtility.UIUtility.toast(context, "检查更新失败，请稍后重试");
                }
                if (listener != null) listener.setAppUpdateView(null);
            }
        }));
    }

    /** The installed version code (0 when unknown). */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Unread messages of the assistant chat. */
    public static int getXiaoBangUnreadCount(Context context) {
        return CommonUtility.SharedPreferencesUtility.getInt(context, PREF_XIAOBANG_UNREAD_COUNT, 0);
    }

    public static void setXiaoBangUnreadCount(Context context, int count) {
        CommonUtility.SharedPreferencesUtility.put(context, PREF_XIAOBANG_UNREAD_COUNT, count);
    }

    /** The signed-in user's id (-1001 when nobody is signed in). */
    public static long getUserId(Context context) {
        return UserUtility_.getInstance_(context).getUserEntity().getUserId();
    }

    public static String getStrUserId(Context context) {
        return UserUtility_.getInstance_(context).getUserEntity().getUserIdStr();
    }

    /** Whether this is the YiDu client (its package name holds ".yidu"). */
    public static boolean isYiDuClient(Context context) {
        return CommonUtility.isYiDuClient(context);
    }
}
