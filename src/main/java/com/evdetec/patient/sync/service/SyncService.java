/*
 * Keeps local Rcd and Rmd rows in step with a server and moves rows out of an older database. sync
 * runs on a background thread and works in a fixed order: mergeData copies old-database rows and
 * gives unowned rows to the logged-in patient, looper pages server rows into the local tables, and
 * the upload methods send local changes through executeUpload and operateUploadResponse. The
 * singleton holds shared state: isSyncing and isMergeDataing block re-entry, mStartIndex carries
 * the paging position between recursive looper calls, and mCompareMap holds the current page's
 * local rows keyed by uuid. initSomeDao must have run before any other method so the DAO fields
 * are set.
 */
package com.evdetec.patient.sync.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.sync.event.EventTypeSync;
import com.evdetec.patient.utility.db.help.OldVersionDataCompatibility;
import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.secret.UserSecret;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.CommonlyUseDrug;
import com.alnedex.pd.db.entity.CommonlyUseDrugDao;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.DrugType;
import com.alnedex.pd.db.entity.DrugTypeDao;
import com.alnedex.pd.db.entity.Food;
import com.alnedex.pd.db.entity.FoodCategory;
import com.alnedex.pd.db.entity.FoodCategoryDao;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.pd.db.entity.Notification;
import com.alnedex.pd.db.entity.NotificationDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope means every injection point shares one instance, so the flags, mStartIndex and
 * mCompareMap are shared by all callers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SyncService {

    @Bean
    OldVersionDataCompatibility mOldVersionDataCompatibility;

    @App
    WApplication mApplication;
    @Bean
    UserSecret mUserSecret;

    @Bean
    UserUtility mUserUtility;
    @Bean
    NetManager mNetManager;
    @Bean
    RequestInterceptor mRequestInterceptor;
    /**
     * Filled only by getData2CompareMap, which clears it first, and read by looper to match each
     * downloaded item by uuid; it only ever holds the rows of the page being processed.
     */
    public Map<String, Object> mCompareMap = new HashMap<>();
    boolean isSyncing = false;
    /**
     * Sent as the "start" parameter of each page request and set to the highest id of the page
     * just stored; each normal return path of looper resets it to 0, so getAllRemindFormServer
     * starts from 0 after getAllRecordFormServer finishes.
     */
    int mStartIndex = 0;

    RcdDao mRcdDao;
    RmdDao mRmdDao;
    CommonlyUseDrugDao mCommonlyUseDrugDao;
    NotificationDao mNotificationDao;
    DrugDao mDrugDao;
    DrugTypeDao mDrugTypeDao;
    FoodDao mFoodDao;
    FoodCategoryDao mFoodCategoryDao;

    /**
     * Its getUserIdStr is the owner filter for every query and the owner written into every
     * downloaded or claimed row; uploadLocalRecord2Server reads it without refreshing, so it uses
     * the value left by the last method that did.
     */
    Patient mPatient;

    @AfterInject
    void initSomeDao() {
        mPatient = mUserUtility.getUserEntity();
        if (CommonUtility.Utility.isNull(mRcdDao)) {
            mRcdDao = mApplication.getDaoSession().getRcdDao();
        }
        if (CommonUtility.Utility.isNull(mRmdDao)) {
            mRmdDao = mApplication.getDaoSession().getRmdDao();
        }
        if (CommonUtility.Utility.isNull(mCommonlyUseDrugDao)) {
            mCommonlyUseDrugDao = mApplication.getDaoSession().getCommonlyUseDrugDao();
        }
        if (CommonUtility.Utility.isNull(mNotificationDao)) {
            mNotificationDao = mApplication.getDaoSession().getNotificationDao();
        }
        if (CommonUtility.Utility.isNull(mDrugDao)) {
            mDrugDao = mApplication.getDaoSession().getDrugDao();
        }
        if (CommonUtility.Utility.isNull(mDrugTypeDao)) {
            mDrugTypeDao = mApplication.getDaoSession().getDrugTypeDao();
        }
        if (CommonUtility.Utility.isNull(mFoodCategoryDao)) {
            mFoodCategoryDao = mApplication.getDaoSession().getFoodCategoryDao();
        }
        if (CommonUtility.Utility.isNull(mFoodDao)) {
            mFoodDao = mApplication.getDaoSession().getFoodDao();
        }
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * AndroidAnnotations runs this off the calling thread, which lets the network requests below
     * block without stalling the caller.
     */
    @Background
    public void sync() {
        mPatient = mUserUtility.getUserEntity();
        // The sync steps run only when no sync is running, a network is available and a user is
        // logged in; otherwise the method goes straight to the cleanup and events below.
        if (!isSyncing && mNetManager.checkNetwork() && mUserUtility.isLogin()) {
            isSyncing = !isSyncing;
            // Merging comes first so migrated and unowned rows already carry the patient id when
            // downloads compare and uploads select by user_id; downloads come before uploads so
            // rows replaced by server versions get State "1" and are not sent back.
            mergeData();
            getAllRecordFormServer();
            getAllRemindFormServer();
            uploadLocalRemind2Server();
            uploadLocalRecord2Server();
            isSyncing = false;
        }
        // The dedupe and both events run even when the sync itself was skipped.
        final RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();
        // keep only the newest row for every uuid
        String sql = "delete from " + rcdDao.getTablename() + " where " + RcdDao.Properties._id.name
                + " not in ("
                + "select * from (select max(" + RcdDao.Properties._id.name + ") from "
                + rcdDao.getTablename() + " group by " + RcdDao.Properties.Uuid.name + "))";
        // Rows sharing a uuid are reduced to the one with the largest _id, e.g. _id 3 and 7 with
        // the same uuid leave only 7; SQLite groups null uuids together, so only one null-uuid row
        // survives.
        rcdDao.getDatabase().execSQL(sql);
        // Posted after the cleanup so subscribers read the reduced table; both events are sent
        // whether or not data changed.
        EventBus.getDefault().post(new EventTypeSync());
        EventBus.getDefault().post(new EventTypeRecord());
    }

    /**
     * Set for the length of one mergeData call so a nested or overlapping call returns at once
     * instead of migrating the same rows twice.
     */
    boolean isMergeDataing = false;


    public void mergeData() {
        if (isMergeDataing) return;
        isMergeDataing = true;

        // Per-user tables are copied whenever they exist in the old database, while the catalog
        // tables below are copied only when the new table is still empty; dropOldDB is called only
        // after every copy has been attempted.
        if (mOldVersionDataCompatibility.isExistOldDB()) {
            mOldVersionDataCompatibility.replaceUser();
            boolean existTableRcd = mOldVersionDataCompatibility.isTableExist(mRcdDao);
            if (existTableRcd) {
                Cursor cursorRcd = mOldVersionDataCompatibility.getDatas(mRcdDao, true);
                // With greenDAO's insertInTx the false argument means the inserted entities are
                // not given back their new primary keys, which nothing here reads afterwards.
                mRcdDao.insertInTx(mOldVersionDataCompatibility.cursor2List(cursorRcd, Rcd.class), false);
            }
            boolean existTableRmd = mOldVersionDataCompatibility.isTableExist(mRmdDao);
            if (existTableRmd) {
                Cursor cursorRmd = mOldVersionDataCompatibility.getDatas(mRmdDao, true);
                mRmdDao.insertInTx(mOldVersionDataCompatibility.cursor2List(cursorRmd, Rmd.class), false);
            }
            boolean existTableCommonUseDrug = mOldVersionDataCompatibility.isTableExist(mCommonlyUseDrugDao);
            if (existTableCommonUseDrug) {
                Cursor cursorCommonUseDrug = mOldVersionDataCompatibility.getDatas(mCommonlyUseDrugDao, true);
                mCommonlyUseDrugDao.insertInTx(mOldVersionDataCompatibility.cursor2List(cursorCommonUseDrug, CommonlyUseDrug.class), false);
            }
            boolean existTableNotification = mOldVersionDataCompatibility.isTableExist(mNotificationDao);
            if (existTableNotification) {
                Cursor cursorNotification = mOldVersionDataCompatibility.getDatas(mNotificationDao, true);
                mNotificationDao.insertInTx(mOldVersionDataCompatibility.cursor2List(cursorNotification, Notification.class), false);
            }
            // 这几个表，新版本已经有了，使用旧版本的数据做迁移
            if (mDrugTypeDao.count() == 0) {
                boolean existTableDrugType = mOldVersionDataCompatibility.isTableExist(mDrugTypeDao, false);
                if (existTableDrugType) {
                    Cursor cursorDrugType = mOldVersionDataCompatibility.getDatas(mDrugTypeDao, false);
                    List<DrugType> ddd = mOldVersionDataCompatibility.cursor2List(cursorDrugType, DrugType.class);
                    mDrugTypeDao.deleteAll();
                    mDrugTypeDao.insertInTx(ddd, false);
                }
            }
            if (mDrugDao.count() == 0) {
                boolean existTableDrug = mOldVersionDataCompatibility.isTableExist(mDrugDao, false);
                if (existTableDrug) {
                    Cursor cursorDrug = mOldVersionDataCompatibility.getDatas(mDrugDao, false);
                    mDrugDao.deleteAll();
                    mDrugDao.insertInTx(mOldVersionDataCompatibility.cursor2List(cursorDrug, Drug.class), false);
                }
            }
            if (mFoodCategoryDao.count() == 0) {
                boolean existTableFoodCategory = mOldVersionDataCompatibility.isTableExist(mFoodCategoryDao, false);
                if (existTableFoodCategory) {
                    Cursor cursorFoodCategory = mOldVersionDataCompatibility.getDatas(mFoodCategoryDao, false);
                    mFoodCategoryDao.deleteAll();
                    mFoodCategoryDao.insertInTx(mOldVersionDataCompatibility.cursor2List(cursorFoodCategory, FoodCategory.class), false);
                }
            }
            if (mFoodDao.count() == 0) {
                boolean existTableFood = mOldVersionDataCompatibility.isTableExist(mFoodDao, false);
                if (existTableFood) {
                    Cursor cursorDrug = mOldVersionDataCompatibility.getDatas(mFoodDao, false);
                    mFoodDao.deleteAll();
                    mFoodDao.insertInTx(mOldVersionDataCompatibility.cursor2List(cursorDrug, Food.class), false);
                }
            }
            mOldVersionDataCompatibility.dropOldDB();
        }

        // Rows whose user_id is empty, null or -1001 are given the logged-in patient's id, e.g. a
        // migrated row with a null user_id becomes owned by the current patient, so the user_id
        // filters used in later sync steps pick it up.
        if (mUserUtility.isLogin()) {
            QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();
            List<Rcd> rcds = rcdBuilder.whereOr(RcdDao.Properties.User_id.eq("")
                    , RcdDao.Properties.User_id.isNull(), RcdDao.Properties.User_id.eq(-1001)).build().list();
            for (Rcd rcd : rcds) {
                rcd.setUser_id(mPatient.getUserIdStr());
            }
            mRcdDao.updateInTx(rcds);

            QueryBuilder<Rmd> rmdBuilder = mRmdDao.queryBuilder();
            List<Rmd> rmds = rmdBuilder.whereOr(RmdDao.Properties.User_id.eq("")
                    , RmdDao.Properties.User_id.isNull(), RmdDao.Properties.User_id.eq(-1001)).build().list();
            for (Rmd rmd : rmds) {
                rmd.setUser_id(mPatient.getUserIdStr());
            }
            mRmdDao.updateInTx(rmds);
        }

        // Cleared only at the normal end; the early return above leaves it as another caller set
        // it.
        isMergeDataing = false;
    }


    void getAllRecordFormServer() {
        mPatient = mUserUtility.getUserEntity();
        CommonUtility.DebugLog.log("start load all record");
        HashMap<String, Object> params = CommonUtility.Utility.getPostMap();
        // Each page asks for at most 500 items; looper keeps requesting pages until the server
        // reports the last one.
        params.put("limit", 500);
        looper("patient/patientevent/new/list", params, mRcdDao);
    }


    void getAllRemindFormServer() {
        mPatient = mUserUtility.getUserEntity();
        CommonUtility.DebugLog.log("start load all remind");
        HashMap<String, Object> params = CommonUtility.Utility.getPostMap();
        params.put("limit", 500);
        looper("patient/reminder/new/list", params, mRmdDao);

    }


    /**
     * Picks the current patient's Rmd rows whose State is not "1"; under SQL rules a null State
     * also fails this test, so such rows are not sent. An empty selection counts as success
     * without a request.
     */
    public boolean uploadLocalRemind2Server() {
        mPatient = mUserUtility.getUserEntity();
        QueryBuilder<Rmd> localRmdBuilder = mRmdDao.queryBuilder();
        List<Rmd> localRmds = localRmdBuilder.where(RmdDao.Properties.User_id.eq(mPatient.getUserIdStr()),
                RmdDao.Properties.State.notEq("1")).build().list();
        return localRmds.isEmpty() ? true : uploadRemind(localRmds, mRmdDao);
    }

    /**
     * All rows go out in one JSON request under "reminders"; the uuid map lets
     * operateUploadResponse copy server ids back into these same objects. Missing device ids are
     * filled in only on the objects being sent, not written to the table here.
     */
    private boolean uploadRemind(List<Rmd> localRmds, AbstractDao dao) {
        HashMap<String, Object> paramsRemind = CommonUtility.Utility.getJSONPostMap();
        paramsRemind.put("KEY_REQUEST_METHOD_JSON_WITHOUT_ENCRYPT", "KEY_REQUEST_METHOD_JSON_WITHOUT_ENCRYPT");
        paramsRemind.put("reminders", localRmds);

        // Keyed by uuid, so of two rows with the same uuid only the later one receives the server
        // id in memory.
        HashMap<String, Object> weakReferenceObj = new HashMap<>();

        for (Rmd rmd : localRmds) {
            weakReferenceObj.put(rmd.getUuid(), rmd);
            if (CommonUtility.Utility.isNull(rmd.getDevice_id())) {
                rmd.setDevice_id(CommonUtility.DeviceInfoUtility.getDeviceId(mApplication));
            }
        }
        return executeUpload(paramsRemind, dao, weakReferenceObj);
    }

    /**
     * Only rows in State "2" are sent here, unlike the reminder upload that sends every State
     * other than "1"; nothing to send counts as success.
     */
    public boolean uploadLocalRecord2Server() {
        QueryBuilder<Rcd> localRcdBuilder = mRcdDao.queryBuilder();
        List<Rcd> localRcds = localRcdBuilder.where(RcdDao.Properties.User_id.eq(mPatient.getUserIdStr()),
                RcdDao.Properties.State.eq("2")).build().list();
        return localRcds.isEmpty() ? true : uploadRecord(localRcds);
    }

    /**
     * For each row, local picture files are uploaded first and the row's paths rewritten to the
     * returned server paths; then all rows are sent together in one JSON request under "pear".
     */
    private boolean uploadRecord(List<Rcd> localRcds) {
        ArrayList<File> files = new ArrayList<>();
        HashMap<String, Object> params = CommonUtility.Utility.getPostMap();
        HashMap<String, Object> weakReferenceObj = new HashMap<>();

        for (Rcd rcd : localRcds) {
            weakReferenceObj.put(rcd.getUuid(), rcd);
            // Cleared per row so each picture request carries only this row's files; params is
            // reused across rows and picture_file is replaced each time.
            files.clear();
            String[] picArray = rcd.getPictures();
            if (!CommonUtility.Utility.isNull(picArray) && picArray.length > 0) {
                int count = picArray.length;
                for (int i = 0; i < count; i++) {
                    String filePath = picArray[i];
                    // Entries starting with "http" are treated as already on the server and
                    // skipped; local paths whose file is missing are only logged and left
                    // unchanged.
                    if (!CommonUtility.Utility.isNull(filePath) && !filePath.startsWith("http")) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            files.add(file);
                        } else {
                            CommonUtility.DebugLog.log("图片文件不存在");
                        }
                    }
                }
            }
            if (files.size() > 0) {
                StringBuilder uploadPics = new StringBuilder();
                params.put("picture_file", files);
                params.put("KEY_REQUEST_PARAMS_REPORT_URL", "public/new/upload/picture2server");
                String result = mRequestInterceptor.requestInvokeDependOnCurrentThread(CommonUtility.formatString(mApplication.getBaseRequestPath(), "public/new/upload/picture2server"), params, true);
                CommonUtility.DebugLog.log(CommonUtility.formatString("picture_response--->", result));
                if (!CommonUtility.Utility.isNull(result)) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        if (mApplication.isRespSuccess(resultObject)) {
                            resultObject = resultObject.optJSONObject("extendedProperties");
                            if (!CommonUtility.Utility.isNull(resultObject)) {
                                JSONArray returnPicArray = resultObject.optJSONArray("paths");
                                if (!CommonUtility.Utility.isNull(returnPicArray) && returnPicArray.length() > 0) {
                                    int length = returnPicArray.length();
                                    for (int i = 0; i < length; i++) {
                                        String fullPath = returnPicArray.getString(i);
                                        // The file name is the text after the last slash, e.g.
                                        // "up/2/c.jpg" gives "c.jpg"; a path without a slash gives
                                        // lastIndexOf -1, so the whole string is used.
                                        String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
                                        uploadPics.append(fileName).append("|");
                                        // replace the local path with the uploaded full path
                                        for (int j = 0; j < picArray.length; j++) {
                                            String oldPath = picArray[j];
                                            // Any local entry containing the returned file name is
                                            // swapped for the full server path, e.g.
                                            // "/sdcard/pic/c.jpg" becomes "up/2/c.jpg".
                                            if (!CommonUtility.Utility.isNull(oldPath) && oldPath.contains(fileName)) {
                                                picArray[j] = fullPath;
                                            }
                                        }
                                    }

                                    rcd.setPictures(picArray);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The row is saved here, before pictures and pics are changed for the request
                // body, so those two changes below are not written to the table by this method; if
                // the upload failed the row is saved with its paths unchanged.
                mRcdDao.update(rcd);
                rcd.pictures = rcd.getPics();
                if (uploadPics.length() > 0) {
                    // Names were collected with a trailing separator, e.g. "a.jpg|b.jpg|", which
                    // is cut to "a.jpg|b.jpg".
                    rcd.setPics(uploadPics.substring(0, uploadPics.length() - 1));
                }
            }
            // Every row, with or without pictures, carries its Id in record_id for the request.
            rcd.record_id = rcd.getId();
        }
        HashMap<String, Object> paramsRecord = CommonUtility.Utility.getJSONPostMap();
        paramsRecord.put("KEY_REQUEST_METHOD_JSON_WITHOUT_ENCRYPT", "KEY_REQUEST_METHOD_JSON_WITHOUT_ENCRYPT");
        paramsRecord.put("pear", localRcds);
        return executeUpload(paramsRecord, mRcdDao, weakReferenceObj);
    }

    /**
     * The URL is chosen by DAO type: RcdDao goes to the patient event endpoint and any other DAO
     * to the reminder endpoint. The JSON headers are set on the application-wide header store only
     * for this request and removed right after, so later form requests do not carry them.
     */
    private boolean executeUpload(HashMap<String, Object> params, AbstractDao dao, HashMap<String, Object> weakReferenceObj) {

        boolean result = false;
        mApplication.putInfo2Header(WConstants.HEAD_CONTENT_TYPE, "application/json");
        mApplication.putInfo2Header(WConstants.HEAD_ACCEPT, "application/json");
        String url;
        if (dao instanceof RcdDao) {
            url = "patient/patientevent/new/addorupdate";
        } else {
            url = "patient/reminder/new/update";
        }
        params.put("KEY_REQUEST_PARAMS_REPORT_URL", url);
        String jsonResult = mRequestInterceptor.requestInvokeDependOnCurrentThread(CommonUtility.formatString(mApplication.getBaseRequestPath(), url), params, false);
        mApplication.removeInfoFromHeader(WConstants.HEAD_CONTENT_TYPE);
        mApplication.removeInfoFromHeader(WConstants.HEAD_ACCEPT);
        // No response or unparsable JSON leaves result false; only a parsed body reaches
        // operateUploadResponse.
        if (!CommonUtility.Utility.isNull(jsonResult)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                result = operateUploadResponse(jsonObject, dao, weakReferenceObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true for a successful response. Returns false for an unsuccessful response;
     * executeUpload also returns false when there is no response or the JSON does not parse.
     */
    private boolean operateUploadResponse(JSONObject jsonResult, AbstractDao dao, HashMap<String, Object> weakReferenceObj) {
        // A successful response lists accepted rows under "success_records", or "successList" when
        // the first key is absent; each listed uuid gets State "1" and the server id, so
        // uploadLocalRemind2Server skips those rows next time. Rows the server wants replaced come
        // under "override_records".
        if (mApplication.isRespSuccess(jsonResult)) {
            JSONArray returnArray = null;
            JSONArray overrideArray = null;
            JSONObject object = jsonResult.optJSONObject("extendedProperties");
            if (object.has("success_records")) {
                returnArray = object.optJSONArray("success_records");
            } else if (object.has("successList")) {
                returnArray = object.optJSONArray("successList");
            }
            if (object.has("override_records")) {
                overrideArray = object.optJSONArray("override_records");
            }
            if (!CommonUtility.Utility.isNull(returnArray) && returnArray.length() > 0) {
                SQLiteDatabase db = dao.getDatabase();
                // All accepted rows are updated in one transaction: if any update throws, the
                // exception is logged, none are committed, and the method still returns true.
                db.beginTransaction();
                try {
                    int length = returnArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object1 = returnArray.optJSONObject(i);
                        String uuid = object1.optString("uuid");
                        String id = object1.optString("id");
                        ContentValues values = new ContentValues();
                        values.put(RmdDao.Properties.State.name, "1");
                        values.put(RmdDao.Properties.Id.name, id);
                        String condition = " uuid = ?";
                        String[] conditionArgs = new String[]{uuid};
                        db.update(dao.getTablename(), values, condition, conditionArgs);
                        // The in-memory objects get the same id as the table rows, keeping the
                        // objects that were sent consistent with the stored rows.
                        Object obj = weakReferenceObj.get(uuid);
                        if (!CommonUtility.Utility.isNull(obj)) {
                            if (obj instanceof Rcd) {
                                ((Rcd) obj).setId(id);
                            } else if (obj instanceof Rmd) {
                                ((Rmd) obj).setId(id);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            // Each override replaces a local row found by uuid or by id: the server version keeps
            // the local _id so it updates that row, and gets State "1" and the current patient as
            // owner.
            if (!CommonUtility.Utility.isNull(overrideArray) && overrideArray.length() > 0) {
                try {
                    int length = overrideArray.length();
                    List overrideList = new ArrayList();
                    for (int i = 0; i < length; i++) {
                        JSONObject object1 = overrideArray.optJSONObject(i);
                        if (dao instanceof RcdDao) {
                            Rcd rcd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(object1, Rcd.class);
                            QueryBuilder rmdQueryBuilder = dao.queryBuilder();
                            Rcd localRcd = (Rcd) rmdQueryBuilder.whereOr(RcdDao.Properties.Uuid.eq(rcd.getUuid())
                                    , RcdDao.Properties.Id.eq(rcd.getId())).build().unique();
                            rcd.setState("1");
                            rcd.setUser_id(mPatient.getUserIdStr());
                            rcd.set_id(localRcd.get_id());
                            overrideList.add(rcd);

                        } else if (dao instanceof RmdDao) {
                            Rmd rmd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(object1, Rmd.class);
                            QueryBuilder rmdQueryBuilder = dao.queryBuilder();
                            Rmd localRmd = (Rmd) rmdQueryBuilder.whereOr(RmdDao.Properties.Uuid.eq(rmd.getUuid())
                                    , RmdDao.Properties.Id.eq(rmd.getId())).build().unique();
                            rmd.setState("1");
                            rmd.setUser_id(mPatient.getUserIdStr());
                            rmd.set_id(localRmd.get_id());
                            overrideList.add(rmd);
                        }
                        // override locale
                        dao.updateInTx(overrideList);
                    }
                } catch (Exception e) {
                    // An exception on any item, for example when unique() finds no matching local
                    // row or more than one, stops the remaining overrides, and the method still
                    // returns true.
                    e.printStackTrace();
                }
            }
            CommonUtility.DebugLog.log("upload " + dao.getTablename() + " finished.....");
            return true;
        }
        return false;
    }

    /**
     * Loads the current patient's local rows whose Id lies between startId and endId inclusive,
     * e.g. a page with ids 10 to 25 loads local rows 10 through 25, and stores them by uuid so
     * looper can tell updates from new items.
     */
    void getData2CompareMap(Object startId, Object endId, AbstractDao dao) {
        QueryBuilder queryBuilder = dao.queryBuilder();
        List compareData = null;
        if (dao instanceof RcdDao) {
            compareData = queryBuilder.where(RcdDao.Properties.Id.between(startId, endId), RcdDao.Properties.User_id.eq(mPatient.getUserIdStr())).build().list();
        } else if (dao instanceof RmdDao) {
            compareData = queryBuilder.where(RmdDao.Properties.Id.between(startId, endId), RmdDao.Properties.User_id.eq(mPatient.getUserIdStr())).build().list();
        }

        mCompareMap.clear();
        for (Object object : compareData) {
            if (dao instanceof RcdDao) {
                Rcd rcd = (Rcd) object;
                mCompareMap.put(rcd.getUuid(), rcd);
            } else if (dao instanceof RmdDao) {
                Rmd rmd = (Rmd) object;
                mCompareMap.put(rmd.getUuid(), rmd);
            }
        }
    }

    /**
     * Handles one page per call: it stores the page, applies deletions, and calls itself for the
     * next page until the server reports the last one; params is reused, so each call only changes
     * "start".
     */
    void looper(String path, HashMap<String, Object> params, AbstractDao dao) {
        mPatient = mUserUtility.getUserEntity();
        params.put("start", mStartIndex);
        params.put("KEY_REQUEST_PARAMS_REPORT_URL", path);
        String recordStr = mRequestInterceptor.requestInvokeDependOnCurrentThread(CommonUtility.formatString(mApplication.getBaseRequestPath(), path), params, false);
        if (CommonUtility.Utility.isNull(recordStr)) {
            mStartIndex = 0;
            return;
        }
        JSONObject results;
        try {
            results = new JSONObject(recordStr);
            // 请求响应成功
            if (results.getInt("error_code") == 0) {
                JSONObject result = results.getJSONObject("extendedProperties");
                // A response without the flag counts as the last page, so paging stops rather than
                // repeating requests.
                boolean isLastRecord = result.optBoolean("isLastRecord", true);
                // has deleted items
                JSONArray deleteArray = result.optJSONArray("deleted");
                // itemList is read from the top-level response, while the deletion list comes from
                // extendedProperties.
                if (results.has("itemList")) {
                    JSONArray allListArray = results.optJSONArray("itemList");
                    if (!CommonUtility.Utility.isNull(allListArray) && allListArray.length() > 0) {
                        int id_start = 0;
                        int id_end = 0;
                        int length = allListArray.length();
                        // For Rcd only the first and last ids set the range, which assumes the
                        // page is ordered either way; for Rmd all ids are sorted. E.g. ids [40,
                        // 12, 30] give 30..40 for Rcd and 12..40 for Rmd.
                        if (dao instanceof RcdDao) {
                            int start = allListArray.getJSONObject(0).optInt("id");
                            int ended = allListArray.getJSONObject(length - 1).optInt("id");
                            // in case has diffirent orders
                            if (start < ended) {
                                id_start = start;
                                id_end = ended;
                            } else {
                                id_start = ended;
                                id_end = start;
                            }
                        } else if (dao instanceof RmdDao) {
                            int[] ids = new int[length];
                            for (int i = 0; i < length; i++) {
                                JSONObject item = allListArray.optJSONObject(i);
                                ids[i] = item.optInt("id", 0);
                            }
                            Arrays.sort(ids);
                            id_start = ids[0];
                            id_end = ids[length - 1];
                        }
                        // The next request starts from the page's highest id, and the local rows
                        // in this id range are loaded for matching.
                        mStartIndex = id_end;
                        getData2CompareMap(id_start, id_end, dao);

                        List overrideList = new ArrayList();
                        List insertList = new ArrayList();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = allListArray.optJSONObject(i);
                            Object object = mCompareMap.get(item.optString("uuid"));
                            // override local
                            if (!CommonUtility.Utility.isNull(object)) {
                                if (object instanceof Rcd) {
                                    Rcd localRcd = (Rcd) object;
                                    // A local row is replaced only when it has a last_modify_time
                                    // strictly older than the server's, e.g. local 1000 and server
                                    // 1500 replaces it, equal times keep it; a missing server time
                                    // reads as 0 and never wins. A non-numeric local time throws
                                    // NumberFormatException, which is not caught here.
                                    if (!CommonUtility.Utility.isNull(localRcd.getLast_modify_time()) && Long.parseLong(localRcd.getLast_modify_time()) < item.optLong("last_modify_time", 0)) {
                                        Rcd newRcd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rcd.class);
                                        newRcd.set_id(localRcd.get_id());
                                        newRcd.setState("1");
                                        newRcd.setUser_id(mPatient.getUserIdStr());
                                        // Rows stored from the server get Deleted "1"; the
                                        // deletion step below sets Deleted "0" on rows the server
                                        // reports as removed.
                                        newRcd.setDeleted("1");
                                        overrideList.add(newRcd);
                                    }
                                } else if (object instanceof Rmd) {
                                    Rmd localRmd = (Rmd) object;
                                    if (!CommonUtility.Utility.isNull(localRmd.getLast_modify_time()) && Long.parseLong(localRmd.getLast_modify_time()) < item.optLong("last_modify_time", 0)) {
                                        Rmd newRmd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rmd.class);
                                        newRmd.set_id(localRmd.get_id());
                                        newRmd.setState("1");
                                        newRmd.setUser_id(mPatient.getUserIdStr());
                                        newRmd.setDeleted("1");
                                        overrideList.add(newRmd);
                                    }
                                }
                            } else {
                                if (dao instanceof RcdDao) {
                                    Rcd newRcd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rcd.class);
                                    // Server pictures are objects whose file_name becomes the
                                    // stored path, e.g. [{"file_name":"c.jpg"}] gives ["c.jpg"].
                                    if (item.has("pictures")) {
                                        JSONArray pictures = item.optJSONArray("pictures");
                                        String[] pics = new String[pictures.length()];
                                        for (int j = 0; j < pictures.length(); j++) {
                                            pics[j] = pictures.optJSONObject(j).optString("file_name");
                                        }
                                        newRcd.setPictures(pics);
                                    }
                                    newRcd.setUser_id(mPatient.getUserIdStr());
                                    newRcd.setState("1");
                                    newRcd.setDeleted("1");
                                    insertList.add(newRcd);
                                } else if (dao instanceof RmdDao) {
                                    // insert
                                    Rmd newRmd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rmd.class);
                                    newRmd.setUser_id(mPatient.getUserIdStr());
                                    newRmd.setState("1");
                                    newRmd.setDeleted("1");
                                    insertList.add(newRmd);
                                }
                            }
                        }
                        // Replacements and inserts for a page are written in two separate
                        // transactions; empty lists are passed as they are.
                        dao.updateInTx(overrideList);
                        dao.insertInTx(insertList);
                    }
                }
                // deleted array
                if (!CommonUtility.Utility.isNull(deleteArray) && deleteArray.length() > 0) {
                    SQLiteDatabase db = dao.getDatabase();
                    db.beginTransaction();
                    try {
                        ContentValues values = new ContentValues();
                        for (int i = 0; i < deleteArray.length(); i++) {
                            JSONObject delOb = deleteArray.getJSONObject(i);
                            values.put(RcdDao.Properties.Deleted.name, "0");
                            values.put(RcdDao.Properties.State.name, "1");
                            db.update(dao.getTablename(), values, "(id = ? or uuid = ?) and user_id = ?", new String[]{delOb.optString("id"), delOb.optString(RcdDao.Properties.Uuid.name), mPatient.getUserIdStr()});
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                // Each further page adds a level of recursion, so the call depth grows with the
                // number of pages.
                if (!isLastRecord) {
                    looper(path, params, dao);
                } else {
                    mStartIndex = 0; // reset startIndex
                }
            } else {
                // A non-zero error_code ends paging and resets the position so the next sync
                // starts from 0.
                mStartIndex = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mStartIndex = 0;
        }
    }
}
