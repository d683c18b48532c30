package com.evdetec.patient.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.event.EventTypeInfoCenter;
import com.evdetec.patient.infocenter.entity.InfoCenterUnReadEntity;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.task.net.RequestInterceptor_;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unread counts of the message centre (notifications and private letters), worked out in the
 * background and handed to the screens as EventTypeInfoCenter: asked of the server
 * (~/notices/patients/new), or, after some were just read (MODE_MINUS_READ), the last counts less
 * those.
 */
public class InfoCenterIntentService extends IntentService {

    /** Ask the server for the counts. */
    public static final int MODE_FETCH      = 0;
    /** The last counts less the ones just read. */
    public static final int MODE_MINUS_READ = 1;

    private static final String EXTRA_MODE               = "mode";
    private static final String EXTRA_MINUS_READ_COUNT   = "minusReadCount";

    /** The last counts handed out; null until the server answered once. */
    private static InfoCenterUnReadEntity sUnReadEntity;

    public InfoCenterIntentService() {
        super("InfoCenterIntentService");
    }

    /** Asks the server for the unread counts. */
    public static void startInfoCenterService(Context context) {
        startInfoCenterService(context, MODE_FETCH, 0);
    }

    /**
     * @param mode           MODE_FETCH or MODE_MINUS_READ
     * @param minusReadCount with MODE_MINUS_READ: how many were just read
     */
    public static void startInfoCenterService(Context context, int mode, int minusReadCount) {
        Intent intent = new Intent(context, InfoCenterIntentService.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_MINUS_READ_COUNT, minusReadCount);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        InfoCenterUnReadEntity entity;
        if (intent.getIntExtra(EXTRA_MODE, MODE_FETCH) == MODE_MINUS_READ && sUnReadEntity != null) {
            entity = minusRead(sUnReadEntity, intent.getIntExtra(EXTRA_MINUS_READ_COUNT, 0));
        } else {
            entity = fetch();
        }
        if (entity != null) {
            sUnReadEntity = entity;
            EventBus.getDefault().post(new EventTypeInfoCenter(entity));
        }
    }

    /** The counts the server gives (on this thread); null when it gave none. */
    private InfoCenterUnReadEntity fetch() {
        String body = RequestInterceptor_.getInstance_(this).requestInvokeDependOnCurrentThread(
                WConstants.URL.REQUEST_HAS_NEW_NOTIFICATION, NetUtility.getJSONGetMap(), false);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject envelope = new JSONObject(body);
            JSONObject domain = envelope.optJSONObject("domain");
            if (!RequestInterceptor.isRespSuccess(envelope) || domain == null) {
                return null;
            }
            InfoCenterUnReadEntity entity = new InfoCenterUnReadEntity();
            entity.setNoticeCount(domain.optInt("noticeCount"));
            entity.setPrivateLetterCount(domain.optInt("privateLetterCount"));
            return entity;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A copy of last less count read messages: notifications first, then private letters. */
    private static InfoCenterUnReadEntity minusRead(InfoCenterUnReadEntity last, int count) {
        InfoCenterUnReadEntity entity = new InfoCenterUnReadEntity();
        int notices = Math.max(0, last.getNoticeCount() - count);
        int rest = Math.max(0, count - last.getNoticeCount());
        entity.setNoticeCount(notices);
        entity.setPrivateLetterCount(Math.max(0, last.getPrivateLetterCount() - rest));
        return entity;
    }
}
