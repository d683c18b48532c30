/*
 * WebView bridge extending PDJavaScriptObject whose JavaScript-callable overrides open app screens
 * or post EventBus events. WebView calls these methods on its own bridge thread, so most of the
 * work is posted through the inherited mHandler and runs there instead. Chat entry points check
 * login through mUserUtility first. Parameters are checked before posting where the code filters
 * input, as gotoService and openChat do.
 */
package com.evdetec.patient.utility;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.evdetec.patient.event.EventTypeNewServiceComment;
import com.evdetec.patient.integral.activity.MyIntegralActivity_;
import com.evdetec.patient.order.activity.GoodsAndServicePayActivity_;
import com.evdetec.patient.personal.activity.AllOrdersActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.event.EventTypeChatRefresh;
import com.alnedex.pd.entity.PDJavaScriptObject;
import com.alnedex.pd.entity.UserEntity;
import com.alnedex.pd.i.JavaScriptCallbackInterface;
import com.alnedex.pd.pay.entity.CreateOrder;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptObject extends PDJavaScriptObject {
    WApplication mApplication;

    public JavaScriptObject(Context context,
                            JavaScriptCallbackInterface javaScriptCallbackInterface) {
        super(context, javaScriptCallbackInterface);
        // Cast so that forward2LoginPage is available to logged-out users.
        mApplication = (WApplication) context.getApplicationContext();
    }

    @Override
    @JavascriptInterface
    public void chatWithXiaoBang() {
        mHandler.post(new Runnable() {
            @Override public void run() {
                // A logged-out user gets a toast and is sent to the login page instead of the
                // support chat.
                if (mUserUtility.isLogin()) {
                    KeFuActivity_.intent(mContext).start();
                } else {
                    CommonUtility.UIUtility.toast(mContext, "请先登录");
                    mApplication.forward2LoginPage(true);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void loginByNative() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LoginActivity_.intent(mContext).start();
            }
        });
    }

    /**
     * 关闭WebView.
     */
    @Override
    @JavascriptInterface
    public void closeWebView(final int type) {
        // The parent handling runs first on the calling thread, and the events below are posted
        // afterwards.
        super.closeWebView(type);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Types 3, 5 and 6 post a chat refresh, type 12 posts a new-service-comment event,
                // and all other types add nothing beyond the parent behaviour.
                switch (type) {
                    case 3:
                    case 5:
                    case 6:
                        EventBus.getDefault().post(new EventTypeChatRefresh());
                        break;
                    case 12:
                    EventBus.getDefault().post(new EventTypeNewServiceComment());
                    break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void onlinePayment(final String jsonObject) {
        mHandler.post(new Runnable() {
            @Override public void run() {
                try {
                    // The JSON string becomes a CreateOrder for the pay screen, and malformed JSON
                    // is only logged, so no screen opens.
                    CreateOrder createOrder = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(new JSONObject(jsonObject),CreateOrder.class);
                    GoodsAndServicePayActivity_.intent(mContext).mCreateOrder(createOrder).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void orders() {
        mHandler.post(new Runnable() {
            @Override public void run() {
                AllOrdersActivity_.intent(mContext).start();
            }
        });
    }

    @Override @JavascriptInterface
    public void gotoService(String serviceType) {
        // Only service type "26" opens a screen, and null or any other value is silently ignored.
        if (!CommonUtility.Utility.isNull(serviceType)) {
            if (serviceType.equals(String.valueOf(26))) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ServiceDetailActivity_.intent(mContext).mTitle("孝心必选").mServiceType(26).start();
                    }
                });
            }
        }
    }

    @Override
    @JavascriptInterface
    public void goToCouponList(final int tabIndex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyIntegralActivity_.intent(mContext).start();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void openChat(final String id, final String name, final String message) {
        // An empty or null id is ignored before anything is posted.
        if (!TextUtils.isEmpty(id)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mUserUtility.isLogin()) {
                        // The id is parsed as a long, and support-account ids go to the support
                        // chat with the message instead of a normal thread.
                        if (UserEntity.isXiaoBang(Long.parseLong(id))) {
                            KeFuActivity_.intent(mContext).extra("EXTRA_MESSAGE", message).start();
                        } else {
                            ChatThreadEntity chatThreadEntity = ChatThreadEntity.getChatThreadEntity(mContext, Long.parseLong(id), name);
                            // When no chat thread comes back for the id, nothing opens.
                            if (chatThreadEntity != null) {
                                Intent intent = ChatActivity_.intent(mContext).mChatThreadEntity(chatThreadEntity).get();
                                // The JavaScript message travels as EXTRA_MESSAGE here, as in the
                                // support branch.
                                intent.putExtra("EXTRA_MESSAGE", message);
                                mContext.startActivity(intent);
                            }
                        }
                    } else {
                        // Unlike chatWithXiaoBang, this path only shows a toast and doesn't open
                        // the login page.
                        CommonUtility.UIUtility.toast(mContext, "请先登录才能和医生聊天");
                    }
                }
            });
        }
    }
}
