/*
 * Runs the sync job end to end against a BackendServer started for each test, signing in by SMS
 * code first. requestCode and signIn repeat the app's login steps: they send an AES-encrypted code
 * request, log in with the code the server recorded, and store the session id, access keys and
 * user id. syncAndWait starts a sync and blocks on a latch until EventBus reports the whole sync
 * as done. One test uploads a record, wipes local rows and preferences, signs in again and syncs
 * it back. The other sends a wrong code and checks that the refusal reaches onFail and its message
 * is toasted.
 */
package com.alnedex.pd.sync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evdetec.patient.TestScreens.waitFor;

import android.content.Context;

import com.alnedex.common.cookie.CookieStoreManager_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.AESEncryAndDeEncry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.PDTestApplication;
import com.alnedex.pd.api.IAccountService;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.evdetec.patient.TestScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * The sync job against the backend stand-in: a blood sugar record saved on the phone reaches the
 * server and comes back on a fresh install; and a request the server refuses shows its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PDTestApplication.class)
public class SyncServiceTest {

    private static final String MOBILE = "13800138001";

    private BackendServer mServer;
    private PDApplication mApp;

    @Before
    public void startServer() {
        // Each test gets a new server, which stopServer shuts down after the test.
        mServer = TestScreens.startServer();
        mApp = (PDApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Asks the server for a login code, as the code screen does, and returns the code it sent. */
    private String requestCode() throws Exception {
        JSONObject para = new JSONObject().put("mobile", MOBILE).put("device_id", "test-device");
        Map<String, Object> params = NetUtility.getJSONPostMap();
        params.put("deviceId", "test-device");
        // The mobile and device id are sent only inside "para", encrypted with AESEncryAndDeEncry;
        // smsType is 8.
        params.put("para", AESEncryAndDeEncry.encrypt(para.toString()));
        params.put("smsType", 8);
        String body = RequestInterceptor_.getInstance_(mApp)
                .requestInvokeDependOnCurrentThread("/weitang/account/verification_code", params, false);
        // The response body doubles as the failure message, so a refused request shows why.
        assertTrue(body, RequestInterceptor.isRespSuccess(new JSONObject(body)));
        // The server remembers the last code it sent to each mobile, which stands in for reading
        // the SMS.
        return mServer.lastSmsCode(MOBILE);
    }

    /** Logs in by SMS code and keeps the login as BaseLoginActivity does. */
    private void signIn() throws Exception {
        JSONObject answer = ServiceManager.createService(mApp, IAccountService.class)
                .loginBySMS(NetUtility.getParams().params("verificationCode", requestCode()).params("phoneNum", MOBILE))
                .toBlocking().first();
        JSONObject domain = answer.getJSONObject("domain");
        JSONObject legacy = domain.getJSONObject("legacy");
        JSONObject keys = domain.getJSONObject("new");
        CookieStoreManager_ cookies = CookieStoreManager_.getInstance_(mApp);
        // The legacy session id is stored as the cookie and also sent as the "sessionid" header on
        // every request built by NetManager.
        cookies.setCookieValue(legacy.optString("sessionId"));
        NetManager_.getInstance_(mApp).getNetBuilder().header("sessionid", legacy.optString("sessionId"));
        cookies.setAccessIdSecretKey(keys.optString("accessId"), keys.optString("accessKey"));
        mApp.initAccessIdSecretKey();
        Patient patient = UserUtility_.getInstance_(mApp).getUserEntity();
        // The server's user id becomes the local patient's; -1001 is used if the answer lacks one.
        patient.userId = legacy.optInt("userId", -1001);
        UserUtility_.getInstance_(mApp).updateLocalUser(patient);
    }

    /** Posted when a whole sync ends. */
    public static class SyncDone {
        final CountDownLatch mLatch = new CountDownLatch(1);

        public void onEvent(EventTypeSync event) {
            if (event.getType() == EventTypeSync.TYPE_ALL) mLatch.countDown();
        }
    }

    private void syncAndWait() throws Exception {
        SyncDone done = new SyncDone();
        // Registering before sync() starts means the end event cannot be posted before anyone
        // listens. Unregistering in finally keeps a timed-out wait from leaving the subscriber
        // behind.
        EventBus.getDefault().register(done);
        try {
            SyncService_.getInstance_(mApp).sync();
            // await gives up after 20 seconds, and the assertion then fails instead of hanging.
            assertTrue("the sync ends", done.mLatch.await(20, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(done);
        }
    }

    @Test
    public void aSavedRecordReachesTheServerAndComesBackOnAFreshInstall() throws Exception {
        signIn();
        String userId = UserUtility_.getInstance_(mApp).getUserEntity().getUserIdStr();

        // saved as the record screen saves it
        long now = System.currentTimeMillis();
        Rcd rcd = new Rcd();
        rcd.setUuid(UUID.randomUUID().toString());
        rcd.setUser_id(userId);
        rcd.setType(RecordType.BLOOD.stringVal());
        rcd.setContent("{\"bldsugar_value\":\"6.8\",\"bldsugar_situation\":\"1\"}");
        rcd.setAction_time(String.valueOf(now));
        rcd.setCreate_time(String.valueOf(now));
        rcd.setLast_modify_time(String.valueOf(now));
        rcd.setDeleted("1");
        // State "2" marks the row as not yet uploaded; after the sync it must read "1".
        rcd.setState("2");
        RcdDao rcdDao = mApp.getDaoSession().getRcdDao();
        rcdDao.insertOrReplace(rcd);

        syncAndWait();
        // The server's store is read while holding its lock.
        synchronized (mServer.store()) {
            Map<String, Object> kept = mServer.store().accountByMobile(MOBILE).records.get(rcd.getUuid());
            assertNotNull("the server holds the record", kept);
            assertTrue(String.valueOf(kept.get("content")).contains("6.8"));
        }
        // Clearing the session forces load() to read the row's updated state from the database.
        mApp.getDaoSession().clear();
        assertEquals("1", rcdDao.load(rcd.get_id()).getState());

        // a fresh install: no local rows, no preferences; the patient signs in again
        rcdDao.deleteAll();
        // Clearing the app's preferences and the "cookie_store" preferences drops the earlier
        // login, as a fresh install would.
        CommonUtility.SharedPreferencesUtility.getSharedPreferences(mApp).edit().clear().commit();
        mApp.getSharedPreferences("cookie_store", Context.MODE_PRIVATE).edit().clear().commit();
        signIn();
        syncAndWait();

        mApp.getDaoSession().clear();
        List<Rcd> back = rcdDao.queryBuilder().where(RcdDao.Properties.Uuid.eq(rcd.getUuid())).list();
        // After the second sync, exactly one local row has the uuid, rebuilt from what the server
        // kept.
        assertEquals(1, back.size());
        assertEquals("6.8", back.get(0).getContent(BloodSugarContent.class).bldsugar_value);
        assertEquals(RecordType.BLOOD.stringVal(), back.get(0).getType());
        assertEquals(userId, back.get(0).getUser_id());
    }

    @Test
    public void aRefusedLoginReachesOnFailAndShowsTheServersMessage() throws Exception {
        String sent = requestCode();
        final JSONObject[] failed = new JSONObject[1];
        ApiProcess_.getInstance_(mApp).execute(mApp, ServiceManager.createService(mApp, IAccountService.class)
                        .loginBySMS(NetUtility.getParams().params("verificationCode", "000000".equals(sent) ? "111111" : "000000")
                                .params("phoneNum", MOBILE)),
                new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        throw new AssertionError("a wrong code logs in: " + data);
                    }

                    @Override
                    public void onFail(Context context, ApiProcess.Params params, JSONObject envelope) {
                        failed[0] = envelope;
                    }
                });
        // ApiProcess calls back asynchronously, so the test polls until onFail has stored the
        // envelope.
        waitFor(() -> failed[0] != null);
        assertNotNull("the refusal reaches onFail", failed[0]);
        assertEquals("1002", RequestInterceptor.getRespCode(failed[0]));
        // The toast must show the server's message word for word, and that is the envelope's
        // message.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(RequestInterceptor.getRespMsg(failed[0]), ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtility_.getInstance_(mApp).isLogin());
    }
}
