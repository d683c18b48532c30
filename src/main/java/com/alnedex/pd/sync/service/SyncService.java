package com.alnedex.pd.sync.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.db.entity.SGSugarRecordDao;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.sync.IntentServiceResultReceiver;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.google.gson.JsonParseException;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in patient's records (Rcd), reminders (Rmd) and continuous glucose readings
 * (SGSugarRecord) the same on the device and on the server.
 *
 * <h3>The protocol</h3>
 * <ul>
 * <li>Local state: a row with state "2" (records) or any state but "1" (reminders) has changes the
 * server has not got; "1" means it is as on the server. deleted "0" marks a deleted row (it is kept
 * so that the deletion is uploaded).</li>
 * <li>Upload: the changed rows as one JSON array, PUT to ~/patient_events/patients/add_or_update
 * (records) or ~/patient_reminder/patients/add_or_update (reminders), with the server's names
 * (actionTime, createTime, lastModifyTime, userId, startDate, alertStatus, inUse, ...).
 * The answer's extendedProperties.successRecords (or successList) lists {uuid, id} of the rows
 * taken: they get the server id and state "1"; extendedProperties.overrideRecords holds rows of
 * which the server has a newer copy: that copy replaces the local one.
 * A record's local pictures go first to ~/public/upload_record_pic (multipart, "files"); the
 * answer's extendedProperties.paths replace the local paths of the same file names.</li>
 * <li>Fetch: GET ~/patient_events/patients/fetch/records or ~/patient_reminder/patients/fetch/records
 * with since (the server time of the last complete fetch, 0 at first), start and limit (pages of
 * 500). itemList holds the rows changed since then; extendedProperties.totalRecords the number of
 * them, deletedRecords (records) or deleted (reminders) the {id, uuid} of the rows deleted since
 * then, syncTime the server time of this fetch (the next since). A fetched row replaces the local
 * row of its uuid when it is newer (lastModifyTime).</li>
 * <li>Continuous glucose: GET ~/sgSugarRecord/download with patientId, startId (the highest id held)
 * and limit 500; itemList holds the readings after startId.</li>
 * </ul>
 * Each step posts EventTypeSync with its kind (records, reminders, continuous glucose); a whole
 * sync ends with EventTypeSync of TYPE_ALL, posted once isSyncing() is false again.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SyncService {

    public static final String URL_FETCH_RECORDS   = "/weitang/patient_events/patients/fetch/records";
    public static final String URL_FETCH_REMINDERS = "/weitang/patient_reminder/patients/fetch/records";
    public static final String URL_UPLOAD_RECORDS  = "/weitang/patient_events/patients/add_or_update";
    public static final String URL_UPLOAD_REMINDERS = "/weitang/patient_reminder/patients/add_or_update";
    public static final String URL_UPLOAD_PICTURES = "/weitang/public/upload_record_pic";
    public static final String URL_SG_DOWNLOAD     = "/weitang/sgSugarRecord/download";

    static final int PAGE_SIZE = 500;

    /** Preferences holding the since of the next fetch, per patient. */
    private static final String PREF_RECORD_SINCE   = "SYNC_RECORD_SINCE_";
    private static final String PREF_REMINDER_SINCE = "SYNC_REMINDER_SINCE_";

    @RootContext
    Context            mContext;
    @Bean
    UserUtility        mUserUtility;
    @Bean
    NetManager         mNetManager;
    @Bean
    RequestInterceptor mRequestInterceptor;
    @Bean
    WAlarmUtility      mAlarmUtility;

    PDApplication      mApplication;
    RcdDao             mRcdDao;
    RmdDao             mRmdDao;
    SGSugarRecordDao   mSGSugarRecordDao;

    /** One sync step at a time. */
    private final Object mLock = new Object();
    private volatile boolean isSyncing;
    /** How many sync() calls are started and not yet ended; guarded by mCountLock. */
    private final Object mCountLock = new Object();
    private int mSyncCount;

    @AfterInject
    void initSomeDao() {
        mApplication = (PDApplication) mContext.getApplicationContext();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mRmdDao = mApplication.getDaoSession().getRmdDao();
        mSGSugarRecordDao = mApplication.getDaoSession().getSGSugarRecordDao();
    }

    /** Whether a whole sync (sync()) is running. */
    public boolean isSyncing() {
        return isSyncing;
    }

    // ------------------------------------------------------------------ the syncs

    /**
     * The whole sync, in the background: records, reminders, then the continuous glucose
     * readings. Ends with EventTypeSync (TYPE_ALL) even when it could not run (nobody signed in,
     * no network).
     */
    @Background
    public void sync() {
        synchronized (mCountLock) {
            mSyncCount++;
            isSyncing = true;
        }
        boolean last;
        try {
            synchronized (mLock) {
                if (mUserUtility.isLogin() && mNetManager.checkNetwork()) {
                    Patient patient = mUserUtility.getUserEntity();
                    mergeData();
                    syncRecords(patient);
                    syncReminders(patient);
                    downloadSGRecords(patient);
                    removeDuplicateRecords();
                }
            }
        } finally {
            synchronized (mCountLock) {
                last = --mSyncCount == 0;
                isSyncing = !last;
            }
        }
        CommonUtility.DebugLog.log("sync finished");
        if (last) {
            EventBus.getDefault().post(new EventTypeSync(EventTypeSync.TYPE_ALL));
        }
    }

    /** Records and continuous glucose readings, in the background. */
    @Background
    public void syncRcdAndSGData() {
        synchronized (mLock) {
            if (mUserUtility.isLogin() && mNetManager.checkNetwork()) {
                Patient patient = mUserUtility.getUserEntity();
                mergeData();
                syncRecords(patient);
                downloadSGRecords(patient);
            }
        }
    }

    /** Reminders, in the background. */
    @Background
    public void syncRmd() {
        syncReminderNow();
    }

    /** Reminders of the signed-in patient, in the background (the patient app's plan screens). */
    @Background
    public void syncRemindBGThreadByPatientClient() {
        syncReminderNow();
    }

    /**
     * Fetches the reminders of the given patient again, in the background (a plan screen opened
     * for a patient).
     */
    @Background
    public void syncRemindBGThreadByDoctorClient(Patient patient) {
        fetchReminderNow(patient);
    }

    /**
     * Fetches all the patient's reminders again (the server changed the plan), in the
     * background; then sets the alarms again.
     */
    @Background
    public void fetchRmd(Patient patient) {
        fetchReminderNow(patient);
    }

    /** Like fetchRmd(patient), then hands the result to the receiver on the main thread. */
    @Background
    public void fetchRmd(Patient patient, IntentServiceResultReceiver.Receiver receiver) {
        sendResult(receiver, fetchReminderNow(patient));
    }

    /** Uploads the changed records, in the background (the step record alarm, a device reading). */
    @Background
    public void uploadRecord2Server() {
        uploadLocalRecord2Server();
    }

    /**
     * Uploads the changed records in the background, then hands the result to the receiver on the
     * main thread (a record screen after saving).
     */
    @Background
    public void uploadLocalRecord2Server(IntentServiceResultReceiver.Receiver receiver) {
        sendResult(receiver, uploadLocalRecord2Server());
    }

    /**
     * Uploads the signed-in patient's changed records on the calling thread (not the main thread).
     * Returns whether the server took them (false also when there was nothing to upload).
     */
    public boolean uploadLocalRecord2Server() {
        synchronized (mLock) {
            if (!mUserUtility.isLogin()) return false;
            return uploadRecords(mUserUtility.getUserEntity());
        }
    }

    /** Uploads the signed-in patient's changed reminders on the calling thread. */
    public boolean uploadLocalRemind2Server() {
        synchronized (mLock) {
            if (!mUserUtility.isLogin()) return false;
            return uploadReminders(mUserUtility.getUserEntity());
        }
    }

    /** Uploads the patient's changed reminders on the calling thread. */
    public boolean uploadLocalRemind2Server(Patient patient) {
        synchronized (mLock) {
            return uploadReminders(patient);
        }
    }

    /**
     * Gives the records and reminders kept while nobody was signed in (user id empty, null or
     * -1001) to the signed-in patient.
     */
    public void mergeData() {
        if (!mUserUtility.isLogin()) return;
        String userId = mUserUtility.getUserEntity().getUserIdStr();
        String noUser = String.valueOf(Patient.NO_USER_ID);
        List<Rcd> rcds = mRcdDao.queryBuilder().whereOr(RcdDao.Properties.User_id.eq(""), RcdDao.Properties.User_id.isNull(),
                RcdDao.Properties.User_id.eq(noUser)).list();
        for (Rcd rcd : rcds) {
            rcd.setUser_id(userId);
        }
        mRcdDao.updateInTx(rcds);
        List<Rmd> rmds = mRmdDao.queryBuilder().whereOr(RmdDao.Properties.User_id.eq(""), RmdDao.Properties.User_id.isNull(),
                RmdDao.Properties.User_id.eq(noUser)).list();
        for (Rmd rmd : rmds) {
            rmd.setUser_id(userId);
        }
        mRmdDao.updateInTx(rmds);
    }

    private void syncReminderNow() {
        synchronized (mLock) {
            if (mUserUtility.isLogin() && mNetManager.checkNetwork()) {
                mergeData();
                syncReminders(mUserUtility.getUserEntity());
            }
        }
    }

    private boolean fetchReminderNow(Patient patient) {
        boolean success = false;
        synchronized (mLock) {
            if (patient != null && patient.getUserId() > 0 && mNetManager.checkNetwork()) {
                success = fetch(URL_FETCH_REMINDERS, patient, 0L, mRmdDao);
                if (success) saveSince(PREF_REMINDER_SINCE, patient, mLastSyncTime);
            }
        }
        EventBus.getDefault().post(new EventTypeSync(EventTypeSync.TYPE_RMD));
        resetReminderAlarms();
        return success;
    }

    /** Uploads the changed records, then fetches those changed on the server. */
    private void syncRecords(Patient patient) {
        uploadRecords(patient);
        if (fetch(URL_FETCH_RECORDS, patient, getSince(PREF_RECORD_SINCE, patient), mRcdDao)) {
            saveSince(PREF_RECORD_SINCE, patient, mLastSyncTime);
        }
        EventBus.getDefault().post(new EventTypeSync(EventTypeSync.TYPE_RCD));
    }

    /** Uploads the changed reminders, then fetches those changed on the server. */
    private void syncReminders(Patient patient) {
        uploadReminders(patient);
        if (fetch(URL_FETCH_REMINDERS, patient, getSince(PREF_REMINDER_SINCE, patient), mRmdDao)) {
            saveSince(PREF_REMINDER_SINCE, patient, mLastSyncTime);
        }
        EventBus.getDefault().post(new EventTypeSync(EventTypeSync.TYPE_RMD));
        resetReminderAlarms();
    }

    /** The reminders changed: the drug, blood sugar and sport plan alarms follow them. */
    private void resetReminderAlarms() {
        mAlarmUtility.resetDrugPlanNewThread();
        mAlarmUtility.resetBloodSugarPlanNewThread();
        mAlarmUtility.resetSportPlanNewThread();
    }

    private void sendResult(IntentServiceResultReceiver.Receiver receiver, final boolean success) {
        if (receiver == null) return;
        // Posted here: a receiver without a handler (or a stand-in one) answers on the caller's thread.
        final IntentServiceResultReceiver result = new IntentServiceResultReceiver(null, receiver);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.send(success ? IntentServiceResultReceiver.RESULT_SUCCESS : IntentServiceResultReceiver.RESULT_FAILURE, new Bundle());
            }
        });
    }

    private long getSince(String prefix, Patient patient) {
        return CommonUtility.SharedPreferencesUtility.getLong(mContext, prefix + patient.getUserIdStr(), 0L);
    }

    private void saveSince(String prefix, Patient patient, long syncTime) {
        if (syncTime > 0) {
            CommonUtility.SharedPreferencesUtility.put(mContext, prefix + patient.getUserIdStr(), syncTime);
        }
    }

    /** Keeps one row (the newest) of each record uuid. */
    private void removeDuplicateRecords() {
        String table = mRcdDao.getTablename();
        String id = RcdDao.Properties._id.columnName;
        String uuid = RcdDao.Properties.Uuid.columnName;
        List<Long> duplicates = new ArrayList<Long>();
        Cursor cursor = mRcdDao.getDatabase().rawQuery("SELECT " + id + " FROM " + table + " WHERE " + uuid + " IS NOT NULL AND " + id
                + " NOT IN (SELECT MAX(" + id + ") FROM " + table + " WHERE " + uuid + " IS NOT NULL GROUP BY " + uuid + ")", null);
        try {
            while (cursor.moveToNext()) {
                duplicates.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        if (!duplicates.isEmpty()) {
            mRcdDao.deleteByKeyInTx(duplicates);
        }
    }

    // ------------------------------------------------------------------ fetch

    /** The syncTime of the last complete fetch. */
    private long mLastSyncTime;

    /**
     * Fetches, page by page, the rows of the patient changed on the server since that time, and
     * stores them. Returns whether every page came.
     */
    private boolean fetch(String path, Patient patient, long since, AbstractDao<?, ?> dao) {
        boolean isRecord = dao == mRcdDao;
        long syncTime = 0;
        int start = 0;
        while (true) {
            Params params = NetUtility.getJSONGetMap();
            params.put("patientId", patient.getUserId());
            params.put("since", since);
            params.put("start", start);
            params.put("limit", PAGE_SIZE);
            NetUtility.addReportUrl(params, path);
            JSONObject envelope = parse(mRequestInterceptor.requestInvokeDependOnCurrentThread(path, params, false));
            if (!RequestInterceptor.isRespSuccess(envelope)) {
                return false;
            }
            JSONObject extended = envelope.optJSONObject("extendedProperties");
            if (extended == null) extended = new JSONObject();
            JSONArray items = envelope.optJSONArray("itemList");
            int count = items == null ? 0 : items.length();
            if (isRecord) {
                storeRecords(items, patient, false);
            } else {
                storeReminders(items, patient, false);
            }
            markDeleted(extended.optJSONArray(isRecord ? "deletedRecords" : "deleted"), patient, dao);
            syncTime = Math.max(syncTime, extended.optLong("syncTime", 0L));
            for (int i = 0; i < count; i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) syncTime = Math.max(syncTime, item.optLong("lastModifyTime", 0L));
            }
            start += count;
            if (count == 0 || start >= extended.optInt("totalRecords", start)) {
                break;
            }
        }
        mLastSyncTime = syncTime;
        return true;
    }

    private static JSONObject parse(String body) {
        if (TextUtils.isEmpty(body)) return null;
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            CommonUtility.DebugLog.log("not a JSON answer: " + e);
            return null;
        }
    }

    /** The text of the key, null when it is missing or null. */
    private static String text(JSONObject item, String key) {
        return item.isNull(key) ? null : item.optString(key);
    }

    /** Whether the local row's last change is older than the server's (or unknown). */
    private static boolean isOlder(String localLastModifyTime, long serverLastModifyTime) {
        if (TextUtils.isEmpty(localLastModifyTime)) return true;
        try {
            return Long.parseLong(localLastModifyTime) < serverLastModifyTime;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** The uuids of the server's items (those that have one). */
    private static List<String> uuidsOf(JSONArray items) {
        List<String> uuids = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && !item.isNull("uuid")) uuids.add(item.optString("uuid"));
        }
        return uuids;
    }

    private void storeRecords(JSONArray items, Patient patient, boolean force) {
        if (items == null || items.length() == 0) return;
        String userId = patient.getUserIdStr();
        List<String> uuids = uuidsOf(items);
        Map<String, Rcd> locals = new HashMap<String, Rcd>();
        for (Rcd rcd : mRcdDao.queryBuilder().where(RcdDao.Properties.Uuid.in(uuids), RcdDao.Properties.User_id.eq(userId)).list()) {
            locals.put(rcd.getUuid(), rcd);
        }
        List<Rcd> updates = new ArrayList<Rcd>();
        List<Rcd> inserts = new ArrayList<Rcd>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || item.isNull("uuid")) continue;
            long lastModifyTime = item.optLong("lastModifyTime", 0L);
            Rcd local = locals.get(item.optString("uuid"));
            if (local != null && !force && !isOlder(local.getLast_modify_time(), lastModifyTime)) continue;
            Rcd rcd;
            try {
                rcd = CommonUtility.JSONObjectUtility.GSON.fromJson(item.toString(), Rcd.class);
            } catch (JsonParseException e) {
                CommonUtility.DebugLog.log("record not read: " + e);
                continue;
            }
            rcd.setUser_id(userId);
            rcd.setState("1");
            rcd.setDeleted("1");
            rcd.setLast_modify_time(String.valueOf(lastModifyTime));
            rcd.setCreate_time(text(item, "createTime"));
            rcd.setAction_time(text(item, "actionTime"));
            rcd.setReminder_uuid(text(item, "reminderUuid"));
            if (rcd.pictures != null) rcd.setPics(rcd.pictures);
            if (local != null) {
                rcd.set_id(local.get_id());
                updates.add(rcd);
            } else {
                inserts.add(rcd);
                locals.put(rcd.getUuid(), rcd);
            }
        }
        mRcdDao.updateInTx(updates);
        mRcdDao.insertInTx(inserts);
    }

    private void storeReminders(JSONArray items, Patient patient, boolean force) {
        if (items == null || items.length() == 0) return;
        String userId = patient.getUserIdStr();
        List<String> uuids = uuidsOf(items);
        Map<String, Rmd> locals = new HashMap<String, Rmd>();
        for (Rmd rmd : mRmdDao.queryBuilder().where(RmdDao.Properties.Uuid.in(uuids), RmdDao.Properties.User_id.eq(userId)).list()) {
            locals.put(rmd.getUuid(), rmd);
        }
        List<Rmd> updates = new ArrayList<Rmd>();
        List<Rmd> inserts = new ArrayList<Rmd>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || item.isNull("uuid")) continue;
            long lastModifyTime = item.optLong("lastModifyTime", 0L);
            Rmd local = locals.get(item.optString("uuid"));
            if (local != null && !force && !isOlder(local.getLast_modify_time(), lastModifyTime)) continue;
            Rmd rmd;
            try {
                rmd = CommonUtility.JSONObjectUtility.GSON.fromJson(item.toString(), Rmd.class);
            } catch (JsonParseException e) {
                CommonUtility.DebugLog.log("reminder not read: " + e);
                continue;
            }
            rmd.setUser_id(userId);
            rmd.setState("1");
            rmd.setLast_modify_time(String.valueOf(lastModifyTime));
            rmd.setCreate_time(text(item, "createTime"));
            rmd.setDeleted(item.isNull("inUse") ? "1" : item.optString("inUse"));
            rmd.setDevice_id(text(item, "deviceId"));
            rmd.setStart_date(text(item, "startDate"));
            rmd.setR_interval(text(item, "rInterval"));
            if (!item.isNull("alertStatus")) rmd.setAlert_status(item.optString("alertStatus"));
            if (local != null) {
                rmd.set_id(local.get_id());
                updates.add(rmd);
            } else {
                inserts.add(rmd);
                locals.put(rmd.getUuid(), rmd);
            }
        }
        mRmdDao.updateInTx(updates);
        mRmdDao.insertInTx(inserts);
    }

    /** Marks the patient's rows the server deleted ({id, uuid} each) deleted and as on the server. */
    private void markDeleted(JSONArray deleted, Patient patient, AbstractDao<?, ?> dao) {
        if (deleted == null || deleted.length() == 0) return;
        for (int i = 0; i < deleted.length(); i++) {
            JSONObject object = deleted.optJSONObject(i);
            if (object == null) continue;
            String id = object.optString("id");
            String uuid = object.optString("uuid");
            if (dao == mRcdDao) {
                QueryBuilder<Rcd> builder = mRcdDao.queryBuilder();
                List<Rcd> rows = builder.where(RcdDao.Properties.User_id.eq(patient.getUserIdStr()),
                        builder.or(RcdDao.Properties.Id.eq(id), RcdDao.Properties.Uuid.eq(uuid))).list();
                for (Rcd row : rows) {
                    row.setDeleted("0");
                    row.setState("1");
                }
                mRcdDao.updateInTx(rows);
            } else {
                QueryBuilder<Rmd> builder = mRmdDao.queryBuilder();
                List<Rmd> rows = builder.where(RmdDao.Properties.User_id.eq(patient.getUserIdStr()),
                        builder.or(RmdDao.Properties.Id.eq(id), RmdDao.Properties.Uuid.eq(uuid))).list();
                for (Rmd row : rows) {
                    row.setDeleted("0");
                    row.setState("1");
                }
                mRmdDao.updateInTx(rows);
            }
        }
    }

    // ------------------------------------------------------------------ upload

    private boolean uploadRecords(Patient patient) {
        List<Rcd> rcds = mRcdDao.queryBuilder().where(RcdDao.Properties.User_id.eq(patient.getUserIdStr()),
                RcdDao.Properties.State.eq("2")).list();
        if (rcds.isEmpty()) return false;
        for (Rcd rcd : rcds) {
            uploadPictures(rcd);
            uploadCustomMealPictures(rcd);
            rcd.record_id = rcd.getId();
            rcd.setNewFieldValue();
            rcd.pictures = rcd.getPics();
        }
        return upload(URL_UPLOAD_RECORDS, CommonUtility.JSONObjectUtility.GSON.toJson(rcds), mRcdDao, lastModifyTimes(rcds), patient);
    }

    private boolean uploadReminders(Patient patient) {
        List<Rmd> rmds = mRmdDao.queryBuilder().where(RmdDao.Properties.User_id.eq(patient.getUserIdStr()),
                RmdDao.Properties.State.notEq("1")).list();
        if (rmds.isEmpty()) return false;
        Map<String, String> lastModifyTimes = new HashMap<String, String>();
        for (Rmd rmd : rmds) {
            if (TextUtils.isEmpty(rmd.getDevice_id())) {
                rmd.setDevice_id(CommonUtility.DeviceInfoUtility.getDeviceId(mContext));
            }
            rmd.setNewFieldValue();
            lastModifyTimes.put(rmd.getUuid(), rmd.getLast_modify_time());
        }
        return upload(URL_UPLOAD_REMINDERS, CommonUtility.JSONObjectUtility.GSON.toJson(rmds), mRmdDao, lastModifyTimes, patient);
    }

    private static Map<String, String> lastModifyTimes(List<Rcd> rcds) {
        Map<String, String> times = new HashMap<String, String>();
        for (Rcd rcd : rcds) {
            times.put(rcd.getUuid(), rcd.getLast_modify_time());
        }
        return times;
    }

    /**
     * PUTs the rows (a JSON array) and applies the answer: the rows taken get their server id and
     * state "1" (unless changed again meanwhile), the rows the server has newer take its copy.
     */
    private boolean upload(String path, String jsonArray, AbstractDao<?, ?> dao, Map<String, String> sentLastModifyTimes, Patient patient) {
        Params params = NetUtility.getJSONPutMap();
        params.isJustJson(true).json(jsonArray);
        NetUtility.addReportUrl(params, path);
        JSONObject envelope = parse(mRequestInterceptor.requestInvokeDependOnCurrentThread(path, params, false));
        if (!RequestInterceptor.isRespSuccess(envelope)) {
            return false;
        }
        JSONObject extended = envelope.optJSONObject("extendedProperties");
        if (extended == null) return false;
        JSONArray taken = extended.has("successRecords") ? extended.optJSONArray("successRecords") : extended.optJSONArray("successList");
        if (taken != null && taken.length() > 0) {
            Map<String, String> ids = new HashMap<String, String>();
            for (int i = 0; i < taken.length(); i++) {
                JSONObject object = taken.optJSONObject(i);
                if (object != null) ids.put(object.optString("uuid"), object.optString("id"));
            }
            List<String> uuids = new ArrayList<String>(ids.keySet());
            if (dao == mRcdDao) {
                List<Rcd> rows = mRcdDao.queryBuilder().where(RcdDao.Properties.Uuid.in(uuids),
                        RcdDao.Properties.User_id.eq(patient.getUserIdStr())).list();
                for (Rcd row : rows) {
                    // a row changed again while it was on its way stays to be uploaded
                    if (TextUtils.equals(row.getLast_modify_time(), sentLastModifyTimes.get(row.getUuid()))) {
                        row.setState("1");
                    }
                    row.setId(ids.get(row.getUuid()));
                }
                mRcdDao.updateInTx(rows);
            } else {
                List<Rmd> rows = mRmdDao.queryBuilder().where(RmdDao.Properties.Uuid.in(uuids),
                        RmdDao.Properties.User_id.eq(patient.getUserIdStr())).list();
                for (Rmd row : rows) {
                    if (TextUtils.equals(row.getLast_modify_time(), sentLastModifyTimes.get(row.getUuid()))) {
                        row.setState("1");
                    }
                    row.setId(ids.get(row.getUuid()));
                }
                mRmdDao.updateInTx(rows);
            }
        }
        JSONArray overrides = extended.optJSONArray("overrideRecords");
        if (overrides != null && overrides.length() > 0) {
            if (dao == mRcdDao) {
                storeRecords(overrides, patient, true);
            } else {
                storeReminders(overrides, patient, true);
            }
        }
        CommonUtility.DebugLog.log("upload " + dao.getTablename() + " finished");
        return true;
    }

    /**
     * Uploads the record's pictures that are local files; the server paths replace the local paths
     * of the same file names, and the record is stored with them.
     */
    private void uploadPictures(Rcd rcd) {
        String[] pictures = rcd.getUploadPictures();
        if (pictures == null) return;
        ArrayList<File> files = new ArrayList<File>();
        for (String path : pictures) {
            if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                } else {
                    CommonUtility.DebugLog.log("picture missing: " + path);
                }
            }
        }
        if (files.isEmpty()) return;
        List<String> paths = uploadFiles(files);
        if (paths.isEmpty()) return;
        for (String serverPath : paths) {
            String fileName = serverPath.substring(serverPath.lastIndexOf('/') + 1);
            for (int j = 0; j < pictures.length; j++) {
                if (!TextUtils.isEmpty(pictures[j]) && !pictures[j].startsWith("http") && pictures[j].endsWith(fileName)) {
                    pictures[j] = serverPath;
                }
            }
        }
        rcd.setPictures(pictures);
        mRcdDao.update(rcd);
    }

    /**
     * A meal record's own foods (customMeals) with a local picture: the pictures are uploaded, and
     * the foods join the meal's foods (meals) with the server paths.
     */
    private void uploadCustomMealPictures(Rcd rcd) {
        if (!RecordType.MEAL.stringVal().equals(rcd.getType())) return;
        FoodContent foodContent;
        try {
            foodContent = rcd.getContent(FoodContent.class);
        } catch (JsonParseException e) {
            return;
        }
        List<FoodMealBean> customMeals = foodContent.getCustomMeals();
        if (customMeals == null || customMeals.isEmpty()) return;
        ArrayList<File> files = new ArrayList<File>();
        for (FoodMealBean bean : customMeals) {
            if (!TextUtils.isEmpty(bean.getPicture()) && !bean.getPicture().startsWith("http")) {
                File file = new File(bean.getPicture());
                if (file.exists()) files.add(file);
            }
        }
        if (files.isEmpty()) return;
        List<String> paths = uploadFiles(files);
        if (paths.isEmpty()) return;
        for (String serverPath : paths) {
            String fileName = serverPath.substring(serverPath.lastIndexOf('/') + 1);
            for (FoodMealBean bean : customMeals) {
                if (!TextUtils.isEmpty(bean.getPicture()) && bean.getPicture().endsWith(fileName)) {
                    bean.setPicture(serverPath);
                }
            }
        }
        List<FoodMealBean> meals = foodContent.getMeals() == null ? new ArrayList<FoodMealBean>() : foodContent.getMeals();
        meals.addAll(customMeals);
        foodContent.setMeals(meals);
        foodContent.setCustomMeals(null);
        rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(foodContent));
        mRcdDao.update(rcd);
    }

    /** Uploads the files; the server paths of those taken, or an empty list. */
    private List<String> uploadFiles(ArrayList<File> files) {
        List<String> paths = new ArrayList<String>();
        Params params = NetUtility.getJSONPostMap();
        params.put("files", files);
        NetUtility.addReportUrl(params, URL_UPLOAD_PICTURES);
        JSONObject envelope = parse(mRequestInterceptor.requestInvokeDependOnCurrentThread(URL_UPLOAD_PICTURES, params, true));
        if (RequestInterceptor.isRespSuccess(envelope)) {
            JSONObject extended = envelope.optJSONObject("extendedProperties");
            JSONArray array = extended == null ? null : extended.optJSONArray("paths");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (!TextUtils.isEmpty(array.optString(i))) paths.add(array.optString(i));
            }
        }
        return paths;
    }

    // ------------------------------------------------------------------ continuous glucose

    /** Downloads the patient's continuous glucose readings after the highest one held. */
    private void downloadSGRecords(Patient patient) {
        while (true) {
            List<SGSugarRecord> last = mSGSugarRecordDao.queryBuilder().where(SGSugarRecordDao.Properties.PatientId.eq(patient.getUserId()))
                    .orderDesc(SGSugarRecordDao.Properties.Id).limit(1).list();
            long startId = last.isEmpty() ? 0 : last.get(0).getId();
            Params params = NetUtility.getJSONGetMap();
            params.put("patientId", patient.getUserId());
            params.put("startId", startId);
            params.put("limit", PAGE_SIZE);
            NetUtility.addReportUrl(params, URL_SG_DOWNLOAD);
            JSONObject envelope = parse(mRequestInterceptor.requestInvokeDependOnCurrentThread(URL_SG_DOWNLOAD, params, false));
            if (!RequestInterceptor.isRespSuccess(envelope)) break;
            List<SGSugarRecord> records;
            try {
                records = CommonUtility.JSONObjectUtility.convertJSONArray2Array(envelope.optJSONArray("itemList"), SGSugarRecord.class);
            } catch (JsonParseException e) {
                CommonUtility.DebugLog.log("readings not read: " + e);
                break;
            }
            mSGSugarRecordDao.insertOrReplaceInTx(records);
            if (records.size() < PAGE_SIZE) break;
        }
        EventBus.getDefault().post(new EventTypeSync(EventTypeSync.TYPE_SG));
    }
}
