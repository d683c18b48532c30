/*
 * Routes a user to a chat about mall goods. A user who is not logged in goes to login; a user
 * flagged as system XiaoBang opens XiaoBangActivity_ on chat thread 101 named 小帮 with the goods
 * attached; anyone else opens KeFuActivity_ with a MallMessage built from the goods.
 */
package com.evdetec.patient.utility;

import android.content.Context;

import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.order.entity.OrderDetail;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.mall.MallMessage;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.py.chat.activity.XiaoBangActivity_;

public class PatientIntentUtility extends IntentUtility {
    public static void go2XiaoBang(Context context, MallGoods mallGoods, OrderDetail orderDetail) {
        if (!UserUtility_.getInstance_(context).isLogin()) {
            go2Login(context, true);
        } else if (UserUtility_.getInstance_(context).getUserEntity().isSystemXiaoBang()) {
            XiaoBangActivity_.intent(context).mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(context, 101L, "小帮")).mMallGoods(mallGoods == null ? null : mallGoods).start();
        } else {
            KeFuActivity_.intent(context).mMallMessage(new MallMessage(mallGoods)).start();
        }
    }
}
