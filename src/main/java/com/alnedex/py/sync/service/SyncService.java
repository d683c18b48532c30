/*
 * Keeps the local greenDAO tables for records (Rcd) and reminders (Rmd) in step with the server,
 * and downloads sensor sugar history into the SGSugarRecord table. A sync pass first gives
 * ownerless local rows the logged-in user's id. It then pages records and reminders down through
 * looper, which merges each page against local rows keyed by uuid, and then uploads pending local
 * rows through uploadRecord or uploadRemind and executeUpload. operateUploadResponse writes the
 * server's reply back, storing returned ids and setting state "1". Paging positions and busy flags
 * are plain fields on this singleton, so every run depends on them being put back to their start
 * values when it ends.
 */
package com.alnedex.py.sync.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.CommonlyUseDrugDao;
import com.alnedex.pd.db.entity.FoodCategoryDao;
import com.alnedex.pd.db.entity.FoodDao;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.MedicineTypeDao;
import com.alnedex.pd.db.entity.NotificationDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.db.entity.SGSugarRecordDao;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.sync.event.EventTypeSync;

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
 * TODO 服务器同步service
 * 
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class SyncService {

    @Bean
    UserUtility        mUserUtility;

    @RootContext
    Context            mContext;

    @Bean
    NetManager         mNetManager;

    @Bean
    RequestInterceptor mRequestInterceptor;

    /**
     * Current user. sync, the fetch and upload entry points and looper re-read it, and the user id
     * stamped on rows and used in every user filter comes from it.
     */
    Patient            mPatient;

    /**
     * The DAOs below are filled from the application's DaoSession by initSomeDao, and every query
     * in this class goes through them.
     */
    RcdDao             mRcdDao;
    RmdDao             mRmdDao;
    CommonlyUseDrugDao mCommonlyUseDrugDao;
    NotificationDao    mNotificationDao;
    FoodDao            mFoodDao;
    FoodCategoryDao    mFoodCategoryDao;
    MedicineDao        mDrugDao;
    MedicineTypeDao    mDrugTypeDao;
    SGSugarRecordDao   mSGSugarRecordDao;

    PYApplication      mApplication;

    /**
     * Maps uuid to the local Rcd or Rmd for the page looper is merging. getData2CompareMap clears
     * and refills it for each page, so it holds only the current page's id range.
     */
    public Map<String, Object> mCompareMap  = new HashMap<String, Object>();

    /**
     * Guards sync against re-entry. It is checked and set without locking, so it only stops a
     * second pass that starts after the first has set it.
     */
    boolean            isSyncing            = false;
    /**
     * Used as the "limit" of each record and reminder page, as the multiplier that turns
     * mStartIndex into the "start" offset, and in looper's last-page test.
     */
    static final int   sPageSize            = 500;
    /*搜索条件*/
    int                mStartIndex          = 0;

    /**
     * Id after which the next sensor download starts. 0 means "start from the highest id stored
     * locally", and getSGSugarRecord resets it to 0 when a download chain ends or fails.
     */
    long               mSGStartId           = 0;

    /**
     * Busy flags for mergeData and the two upload paths. Each is set on entry and cleared at the
     * end of its method, so a call made while one is set returns at once; the upload methods
     * return false.
     */
    boolean            isMergeDataing       = false;
    boolean            isUploadingRecord    = false;
    boolean            isUploadingRemind    = false;

    /**
     * Runs once after the injected beans exist, because it needs mContext and mUserUtility. It
     * captures the current user and fills any DAO field that is still null from the DaoSession.
     */
    @AfterInject
    void initSomeDao() {
        mApplication = (PYApplication) mContext.getApplicationContext();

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
            mDrugDao = mApplication.getDaoSession().getMedicineDao();
        }
        if (CommonUtility.Utility.isNull(mDrugTypeDao)) {
            mDrugTypeDao = mApplication.getDaoSession().getMedicineTypeDao();
        }
        if (CommonUtility.Utility.isNull(mFoodCategoryDao)) {
            mFoodCategoryDao = mApplication.getDaoSession().getFoodCategoryDao();
        }
        if (CommonUtility.Utility.isNull(mFoodDao)) {
            mFoodDao = mApplication.getDaoSession().getFoodDao();
        }
        if (CommonUtility.Utility.isNull(mSGSugarRecordDao)) {
            mSGSugarRecordDao = mApplication.getDaoSession().getSGSugarRecordDao();
        }
        mApplication = (PYApplication) mContext.getApplicationContext();
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * Runs on a background thread, so the blocking network calls made by the steps below stay off
     * the UI thread.
     */
    @Background
    public void sync() {
        mPatient = mUserUtility.getUserEntity();
        // The pass runs only if none is already running, the network check passes and a user is
        // logged in. Otherwise it goes straight to the duplicate cleanup below.
        if (!isSyncing && mNetManager.checkNetwork() && mUserUtility.isLogin()) {
            // isSyncing is false inside this branch, so the toggle sets it to true until the steps
            // below finish.
            isSyncing = !isSyncing;

            // mergeData must come before the uploads, because both upload queries select rows by
            // the current user id, and rows stamped by the merge would otherwise be left out.
            mergeData();
            getAllRecordFromServer();
            getAllRemindFromServer();
            uploadLocalRemind2Server();
            uploadLocalRecord2Server();
            isSyncing = false;
        }
        
        // 删除重复同步下来的record
        RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();
        // Keeps only the row with the highest _id for each uuid. For example, three rows sharing
        // one uuid with _id 4, 9 and 12 leave only the row with 12. This runs after every call,
        // whether or not the guarded block ran.
        String sql = "delete from " + rcdDao.getTablename() + " where " + RcdDao.Properties._id.name + " not in (select * from (select max(" + RcdDao.Properties._id.name + ") from " + rcdDao.getTablename() + " group by " + RcdDao.Properties.Uuid.name + "))";
        rcdDao.getDatabase().execSQL(sql);
        
        CommonUtility.DebugLog.log("sync data.............");
        // Posted on every call, so subscribers are told even when the guarded block was skipped.
        EventBus.getDefault().post(new EventTypeSync());
        // 获取全部瞬感历史数据
        getSGRecord();
    }

    /**
     * 对离线下的数据进行合并
     */
    public void mergeData() {
        // Rows saved with an empty, null or -1001 user_id are given the logged-in user's id
        // string, in one transaction per table.
        if (!isMergeDataing) {
            isMergeDataing = true;
            if (mUserUtility.isLogin()) {
                //Local data
                QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();
                // mPatient is not re-read here. mergeData relies on the caller, such as sync,
                // having refreshed it first.
                List<Rcd> rcds = rcdBuilder.whereOr(RcdDao.Properties.User_id.eq(""), RcdDao.Properties.User_id.isNull(), RcdDao.Properties.User_id.eq(-1001)).build().list();
                for (Rcd rcd : rcds) {
                    rcd.setUser_id(mPatient.getUserIdStr());
                }
                mRcdDao.updateInTx(rcds);

                QueryBuilder<Rmd> rmdBuilder = mRmdDao.queryBuilder();
                List<Rmd> rmds = rmdBuilder.whereOr(com.alnedex.pd.db.entity.RmdDao.Properties.User_id.eq(""), com.alnedex.pd.db.entity.RmdDao.Properties.User_id.isNull(), com.alnedex.pd.db.entity.RmdDao.Properties.User_id.eq(-1001)).build().list();
                for (Rmd rmd : rmds) {
                    rmd.setUser_id(mPatient.getUserIdStr());
                }
                mRmdDao.updateInTx(rmds);
            }
            isMergeDataing = false;
        }
    }

    /**
     * 获得所有瞬感历史数据
     */
    void getSGRecord() {
        // The limit of 500 here matches the literal 500 that getSGSugarRecord compares against to
        // decide whether another page follows.
        CommonUtility.DebugLog.e("9527", "获取瞬感数据");
        Params params = NetUtility.getJSONGetMap();
        params.put("limit", 500);
        params.put("patientId", mPatient.getUserId());
        getSGSugarRecord(params);
    }

    /**
     * TODO 1、获取服务器上的记录
     */
    void getAllRecordFromServer() {
        // Records are fetched with a POST parameter map and reminders with a GET map. Both page
        // through looper, starting from mStartIndex, which is 0 after any earlier looper run that
        // returned.
        mPatient = mUserUtility.getUserEntity();
        CommonUtility.DebugLog.log("start load all record");
        Params params = NetUtility.getJSONPostMap();
        params.put("limit", sPageSize);
        looper("/weitang/patient_events/patients/fetch/records", params, mRcdDao);
    }

    /**
     * TODO 1、获取服务器上的remind
     */
    void getAllRemindFromServer() {
        mPatient = mUserUtility.getUserEntity();
        CommonUtility.DebugLog.log("start load all remind");
        Params params = NetUtility.getJSONGetMap();
        params.put("limit", sPageSize);
        looper("/weitang/patient_reminder/patients/fetch/records", params, mRmdDao);
    }

    /**
     * Selects the user's reminders whose state is anything but "1". operateUploadResponse writes
     * "1" on success, so reminders that failed to upload are picked up again on the next call.
     */
    public boolean uploadLocalRemind2Server() {
        if (isUploadingRemind) return false;
        isUploadingRemind = true;
        mPatient = mUserUtility.getUserEntity();
        QueryBuilder<Rmd> localRmdBuilder = mRmdDao.queryBuilder();
        List<Rmd> localRmds = localRmdBuilder.where(RmdDao.Properties.User_id.eq(mPatient.getUserIdStr()), RmdDao.Properties.State.notEq("1")).build().list();
        boolean re = false;
        if (!localRmds.isEmpty()) {
            for (Rmd rmd : localRmds) {
                rmd.setNewFieldValue();
            }
            re = uploadRemind(localRmds, mRmdDao);
        }
        isUploadingRemind = false;
        return re;
    }

    /**
     * Builds a uuid-to-object map so the ids returned by the server can be written back into these
     * same objects, then sends the whole list as one JSON array.
     */
    private boolean uploadRemind(List<Rmd> localRmds, AbstractDao dao) {
        HashMap<String, Object> weakReferenceObj = new HashMap<String, Object>();

        for (Rmd rmd : localRmds) {
            // A reminder without a device id gets this device's id before it is serialized.
            if (CommonUtility.Utility.isNull(rmd.getDevice_id())) {
                rmd.setDevice_id(CommonUtility.DeviceInfoUtility.getDeviceId(mApplication));
            }
            rmd.setNewFieldValue();
            weakReferenceObj.put(rmd.getUuid(), rmd);
        }

        Params paramsRemind = NetUtility.getJSONPutMap();
        try {
            paramsRemind.isJustJson(true);
            // The list is serialized with GSON and re-parsed as a JSONArray. On a JSONException
            // the stack trace is printed and the request is still sent through executeUpload.
            paramsRemind.json(new JSONArray(CommonUtility.JSONObjectUtility.GSON.toJson(localRmds)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return executeUpload(paramsRemind, dao, weakReferenceObj);
    }

    @Background
    public void uploadRecord2Server() {
        uploadLocalRecord2Server();
    }
    
    /**
     * 上传本地记录到服务器
     */
    public boolean uploadLocalRecord2Server() {
        // Uploads only the current user's records with state "2". Records the server confirms get
        // state "1" and are not selected again.
        if (isUploadingRecord) return false;
        isUploadingRecord = true;
        mPatient = mUserUtility.getUserEntity();
        //Local data
        QueryBuilder<Rcd> localRcdBuilder = mRcdDao.queryBuilder();
        List<Rcd> localRcds = localRcdBuilder.where(RcdDao.Properties.User_id.eq(mPatient.getUserIdStr()), RcdDao.Properties.State.eq("2")).build().list();
        boolean uploadSuccess = false;
        if (!localRcds.isEmpty()) {
            uploadSuccess = uploadRecord(localRcds);
        }
        isUploadingRecord = false;
        return uploadSuccess;
    }

    /**
     * For each record, this uploads local picture files first and custom-meal pictures second,
     * swaps the local paths for the returned server paths, and fills record_id. It then sends all
     * records in one request. The same params object is reused for every record's picture upload.
     */
    private boolean uploadRecord(List<Rcd> localRcds) {

        ArrayList<File> files = new ArrayList<File>();
        Params params = NetUtility.getJSONPostMap();
        HashMap<String, Object> weakReferenceObj = new HashMap<String, Object>();
        for (Rcd rcd : localRcds) {
            weakReferenceObj.put(rcd.getUuid(), rcd);
            //保存图片
            files.clear();
            String[] picArray = rcd.getUploadPictures();

            // Entries starting with "http" are skipped, as are entries whose file does not exist,
            // so only existing local files go into files.
            if (!CommonUtility.Utility.isNull(picArray)) {
                int count = picArray.length;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String filePath = picArray[i];
                        if (!CommonUtility.Utility.isNull(filePath) && !filePath.startsWith("http")) {
                            File file = new File(filePath);
                            if (!file.exists()) {
                                CommonUtility.DebugLog.log("图片文件不存在");
                            } else {
                                files.add(file);
                            }
                        }
                    }
                }
                // Pictures are uploaded only when at least one local file exists. A record whose
                // pictures are all remote or missing makes no picture request.
                if (files.size() > 0) {
                    String serverReturnPic = "";
                    StringBuilder uploadPics = new StringBuilder();
                    params.put("files", files);
                    NetUtility.addReportUrl(params, "/weitang/public/upload_record_pic");
                    String result = mRequestInterceptor.requestInvokeDependOnCurrentThread("/weitang/public/upload_record_pic", params, true);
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
                                            serverReturnPic = returnPicArray.getString(i);
                                            // The file name is the text after the last "/". For
                                            // example, a server path "/p/2/abc.jpg" gives
                                            // "abc.jpg", and any local entry containing "abc.jpg"
                                            // is replaced by the full server path.
                                            String fileName = serverReturnPic.substring(serverReturnPic.lastIndexOf("/") + 1);
                                            uploadPics.append(fileName).append("|");
                                            // 把返回的图片名称，设置给原 rcd 的图片
                                            for (int j = 0; j < picArray.length; j++) {
                                                String oldPath = picArray[j];
                                                if (!CommonUtility.Utility.isNull(oldPath) && oldPath.contains(fileName)) {
                                                    picArray[j] = serverReturnPic;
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
                    //更新本地数据库
                    mRcdDao.update(rcd);
                    //将图片字符串传到服务器
                    if (uploadPics.length() > 0) {
                        // Joins the returned names, for example "a.jpg|b.jpg|", and drops the
                        // trailing "|" to give "a.jpg|b.jpg". This is set after the local update
                        // above, so it goes only into the uploaded JSON.
                        rcd.setPics(uploadPics.substring(0, uploadPics.length() - 1));
                    }
                }
            }

            // 上传自定义食物图片，并将自定义食物合并到 meals
            try {
                CommonUtility.DebugLog.e("sync", "------------------------------------------------->>>>>>>>a");
                // The type string is parsed as an int. A non-numeric type throws, the catch below
                // prints the trace, and the record is still uploaded without the meal handling.
                int type = Integer.parseInt(rcd.getType());
                if (RecordType.MEAL.intVal() == type) {
                    CommonUtility.DebugLog.e("sync", "------------------------------------------------->>>>>>>>b");
                    FoodContent foodContent = rcd.getContent(FoodContent.class);
                    List<FoodMealBean> foodMealBeanList = foodContent.getMeals();
                    List<FoodMealBean> customMeals = foodContent.getCustomMeals();
                    if (customMeals != null && customMeals.size() > 0) {
                        CommonUtility.DebugLog.e("sync", "------------------------------------------------->>>>>>>>customMeals.size():" + customMeals.size());
                        ArrayList<File> foodFiles = new ArrayList<File>();
                        for (FoodMealBean bean : customMeals) {
                            if (!TextUtils.isEmpty(bean.getPicture())) {
                                File file = new File(bean.getPicture());
                                if (!file.exists()) {
                                    CommonUtility.DebugLog.log("图片文件不存在");
                                } else {
                                    foodFiles.add(file);
                                }
                            }
                        }
                        CommonUtility.DebugLog.e("sync", "------------------------------------------------->>>>>>>>foodFiles.size()" + foodFiles.size());
                        // Custom-meal pictures are sent in their own request to the same upload
                        // endpoint. Meals whose picture file does not exist are not sent.
                        if (foodFiles.size() > 0) {
                            Params foodFileParams = NetUtility.getJSONPostMap();
                            foodFileParams.put("files", foodFiles);
                            NetUtility.addReportUrl(foodFileParams, "/weitang/public/upload_record_pic");
                            String result = mRequestInterceptor.requestInvokeDependOnCurrentThread("/weitang/public/upload_record_pic", foodFileParams, true);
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
                                                    String serverReturnPic = returnPicArray.getString(i);
                                                    String fileName = serverReturnPic.substring(serverReturnPic.lastIndexOf("/") + 1);
                                                    for (int j = 0; j < customMeals.size(); j++) {
                                                        FoodMealBean customMeal = customMeals.get(j);
                                                        String oldPath = customMeal.getPicture();
                                                        if (!CommonUtility.Utility.isNull(oldPath) && oldPath.contains(fileName)) {
                                                            customMeal.setPicture(serverReturnPic);
                                                        }
                                                    }
                                                }
                                                // Custom meals are moved into meals, and customMeals
                                                // is cleared, only when the server returned at least
                                                // one path. If no paths come back, they stay in
                                                // customMeals.
                                                foodMealBeanList.addAll(customMeals);
                                                foodContent.setMeals(foodMealBeanList);
                                                foodContent.setCustomMeals(null);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Every meal record has its content re-serialized, whether or not any custom
                    // meal was merged.
                    rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(foodContent));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 设置 record_id
            rcd.record_id = rcd.getId();
            // record_id is copied from the server id just before the record is serialized. A
            // record the server has never confirmed sends whatever getId returns.
            rcd.setNewFieldValue();
            CommonUtility.DebugLog.e("sync", "------------------------------------------------->>>>>>>>rcd toString:" + CommonUtility.JSONObjectUtility.GSON.toJson(rcd));
        }
        // The whole batch goes as a single JSON array. A JSONException is logged, and the request
        // is still made.
        Params paramsRecord = NetUtility.getJSONPutMap();

        try {
            paramsRecord.isJustJson(true);
            paramsRecord.json(new JSONArray(CommonUtility.JSONObjectUtility.GSON.toJson(localRcds)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return executeUpload(paramsRecord, mRcdDao, weakReferenceObj);
    }

    /**
     * The endpoint is chosen by DAO type: RcdDao goes to the events endpoint, and any other DAO
     * goes to the reminder endpoint. A null result or a body that is not JSON gives false.
     */
    private boolean executeUpload(Params params, AbstractDao dao, HashMap<String, Object> weakReferenceObj) {
        boolean returnSuccess = false;
        String url = "";
        if (dao instanceof RcdDao) {
            url = "/weitang/patient_events/patients/add_or_update";
        } else {
            url = "/weitang/patient_reminder/patients/add_or_update";
        }
        NetUtility.addReportUrl(params, url);
        String result = mRequestInterceptor.requestInvokeDependOnCurrentThread(url, params, false);
        if (!CommonUtility.Utility.isNull(result)) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                returnSuccess = operateUploadResponse(jsonResult, dao, weakReferenceObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnSuccess;
    }

    /**
     * 设置上传后的返回的id或者uuid
     * 
     * @param jsonResult
     */
    private boolean operateUploadResponse(JSONObject jsonResult, AbstractDao dao, HashMap<String, Object> weakReferenceObj) {
        // A success response without extendedProperties returns false, as does a response that
        // is not a success. Every other path returns true.
        if (mApplication.isRespSuccess(jsonResult)) {
            // Successful rows come from "successRecords", or from "successList" if the first key
            // is absent. Rows the server replaced come from "overrideRecords".
            JSONArray returnArray = null, overrideArray = null;
            JSONObject object = jsonResult.optJSONObject("extendedProperties");
            if (CommonUtility.Utility.isNull(object)) return false;
            if (object.has("successRecords")) {
                returnArray = object.optJSONArray("successRecords");
            } else if (object.has("successList")) {
                returnArray = object.optJSONArray("successList");
            }
            if (object.has("overrideRecords")) {
                overrideArray = object.optJSONArray("overrideRecords");
            }

            // In one transaction, each returned uuid's row gets state "1" and the server id. The
            // column names come from RmdDao properties and are applied to whichever table this DAO
            // names.
            if (!CommonUtility.Utility.isNull(returnArray) && returnArray.length() > 0) { // 更新返回成功的数据
                SQLiteDatabase db = dao.getDatabase();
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
                        String[] conditionArgs = new String[] { uuid };

                        db.update(dao.getTablename(), values, condition, conditionArgs);

                        // Keeps the in-memory Rcd or Rmd in step with the row by giving it the
                        // same server id.
                        Object obj = weakReferenceObj.get(uuid);
                        if (!CommonUtility.Utility.isNull(obj)) {
                            if (obj instanceof Rcd) {
                                ((Rcd) obj).setId(id);
                            } else if (obj instanceof Rmd) {
                                ((Rmd) obj).setId(id);
                            }
                        }
                    }
                    // Any exception before this point skips it, so endTransaction rolls back every
                    // row in this batch.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            // The server's copy replaces the local row. Each item is matched by uuid or id to find
            // the local _id, so the update hits that row. The first exception stops the rest of
            // the array.
            if (!CommonUtility.Utility.isNull(overrideArray) && overrideArray.length() > 0) { // 覆盖数据
                try {
                    int length = overrideArray.length();
                    QueryBuilder<?> rmdQueryBuilder;
                    List<Object> overrideList = new ArrayList<Object>();
                    for (int i = 0; i < length; i++) {
                        JSONObject object1 = overrideArray.optJSONObject(i);
                        if (dao instanceof RcdDao) {
                            Rcd rcd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(object1, Rcd.class);
                            rmdQueryBuilder = dao.queryBuilder();
                            // unique() returns one row or null, and it throws when more than one
                            // row matches. Any such exception ends the loop through the catch
                            // below.
                            Rcd localRcd = (Rcd) rmdQueryBuilder.whereOr(RcdDao.Properties.Uuid.eq(rcd.getUuid()), RcdDao.Properties.Id.eq(rcd.getId())).build().unique();
                            rcd.setState("1");
                            rcd.set_id(localRcd.get_id());
                            overrideList.add(rcd);
                        } else if (dao instanceof RmdDao) {
                            Rmd rmd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(object1, Rmd.class);
                            rmdQueryBuilder = dao.queryBuilder();
                            Rmd localRmd = (Rmd) rmdQueryBuilder.whereOr(com.alnedex.pd.db.entity.RmdDao.Properties.Uuid.eq(rmd.getUuid()), com.alnedex.pd.db.entity.RmdDao.Properties.Id.eq(rmd.getId())).build().unique();
                            rmd.setState("1");
                            rmd.set_id(localRmd.get_id());
                            overrideList.add(rmd);
                        }
                        dao.updateInTx(overrideList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CommonUtility.DebugLog.log("upload " + dao.getTablename() + " finished.....");
            return true;
        }
        return false;
    }

    /**
     * Loads the user's local rows whose server id lies in [startId, endId] and indexes them by
     * uuid in mCompareMap. looper then tells updates from inserts with a single map lookup per
     * item.
     */
    void getData2CompareMap(Object startId, Object endId, AbstractDao dao) {
        List<?> compareData = null;
        QueryBuilder<?> queryBuilder = dao.queryBuilder();
        if (dao instanceof RcdDao) {
            compareData = queryBuilder.where(RcdDao.Properties.Id.between(startId, endId), RcdDao.Properties.User_id.eq(mPatient.getUserIdStr())).build().list();
        } else if (dao instanceof RmdDao) {
            compareData = queryBuilder.where(com.alnedex.pd.db.entity.RmdDao.Properties.Id.between(startId, endId), com.alnedex.pd.db.entity.RmdDao.Properties.User_id.eq(mPatient.getUserIdStr())).build().list();
        }
        // The map is cleared after the query, so it holds only this page's range. A DAO that is
        // neither RcdDao nor RmdDao leaves compareData null.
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
     * 获取瞬感历史记录
     * 
     * @param params 
     * 
     */
    public synchronized void getSGSugarRecord(Params params) {
        // Synchronized so that overlapping calls cannot interleave changes to mSGStartId. The
        // method recurses, page by page, until a page comes back shorter than 500.
        CommonUtility.DebugLog.e("9527", "进入数据方法");
        // On a fresh chain, the query sorts local sensor rows by id ascending and takes the last
        // one as the highest id. With no local rows, startId stays 0.
        if (mSGStartId == 0) {
            QueryBuilder<SGSugarRecord> sgBuilder = mSGSugarRecordDao.queryBuilder();
            List<SGSugarRecord> rcds = sgBuilder.orderAsc(SGSugarRecordDao.Properties.Id).list();
            if (rcds.size() > 0) {
                mSGStartId = rcds.get(rcds.size() - 1).getId();
            }
        }
        CommonUtility.DebugLog.e("9527", "mSGStartId==" + mSGStartId);
        params.put("startId", mSGStartId);
        NetUtility.addReportUrl(params, "/weitang/sgSugarRecord/download");
        String recordStr = mRequestInterceptor.requestInvokeDependOnCurrentThread("/weitang/sgSugarRecord/download", params, false);
        // A null response ends the chain and resets mSGStartId, so the next call starts again from
        // the local maximum.
        if (CommonUtility.Utility.isNull(recordStr)) {
            mSGStartId = 0;
            return;
        }

        JSONObject results;
        try {
            results = new JSONObject(recordStr);
            int resultCode = results.getInt("status");
            if (resultCode == 0) {
                CommonUtility.DebugLog.e("9527", "获取瞬感数据成功");
                if (results.has("itemList")) {
                    JSONArray allListArray = results.optJSONArray("itemList");
                    CommonUtility.DebugLog.e("9527", "获取瞬感数据size==" + allListArray.length());
                    List<SGSugarRecord> records = CommonUtility.JSONObjectUtility.convertJSONArray2Array(allListArray, SGSugarRecord.class);
                    // A full page of 500 means more may follow. The next startId is the id of the
                    // last item, and the same params are sent again with the updated startId. For
                    // example, pages of 500, 500 and 120 make three requests in all.
                    if (allListArray.length() == 500) {
                        mSGStartId = records.get(records.size() - 1).getId();
                        mSGSugarRecordDao.insertOrReplaceInTx(records);
                        getSGSugarRecord(params);
                    } else {
                        // A short page is stored, and the chain ends with mSGStartId reset to 0. A
                        // page missing "itemList", or with a non-zero status, leaves mSGStartId as
                        // it was.
                        mSGSugarRecordDao.insertOrReplaceInTx(records);
                        mSGStartId = 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mSGStartId = 0;
        }
    }

    /**
     * TODO 循环获取服务器数据
     * 
     * @param params
     * @param dao
     */
    void looper(String path, Params params, AbstractDao dao) {
        // Downloads one page, merges it into the local table, marks deletions, then recurses for
        // the next page. mStartIndex is shared by the record and reminder loops, and each ending
        // path resets it to 0.
        mPatient = mUserUtility.getUserEntity();
        // The offset is page index times page size, so index 0, 1, 2 give start 0, 500, 1000.
        params.put("start", mStartIndex * sPageSize);
        NetUtility.addReportUrl(params, path);
        String recordStr = mRequestInterceptor.requestInvokeDependOnCurrentThread(path, params, false);
        if (CommonUtility.Utility.isNull(recordStr)) {
            mStartIndex = 0;
            return;
        }

        JSONObject results;
        try {
            results = new JSONObject(recordStr);
            int resultCode = results.getInt("status");
            if (resultCode == 0) {
                JSONObject result = results.getJSONObject("extendedProperties");
                // For example, with totalRecords 1200: page 0 gives 1200 − 500 = 700, page 1 gives
                // 200, page 2 gives −300, which is the last page. If totalRecords is missing, the
                // default of 500 makes the first page the last.
                boolean isLastRecord = result.optInt("totalRecords", sPageSize) - (mStartIndex + 1) * sPageSize <= 0;
                // Deletions are read from "deletedRecords" for records and from "deleted" for
                // reminders.
                JSONArray deleteArray = null;
                if (dao instanceof RcdDao) {
                    deleteArray = result.optJSONArray("deletedRecords");
                } else if (dao instanceof RmdDao) {
                    deleteArray = result.optJSONArray("deleted");
                }

                if (results.has("itemList")) {
                    JSONArray allListArray = results.optJSONArray("itemList");
                    if (!CommonUtility.Utility.isNull(allListArray) && allListArray.length() > 0) {
                        int length = allListArray.length();
                        // The ids of the first and last items bound the local lookup. For example,
                        // a page running 120 down to 101 gives minId 101, and endId is raised to
                        // 120, so the range queried is 101–120 in either order.
                        int startId = allListArray.getJSONObject(0).optInt("id");
                        int endId = allListArray.getJSONObject(length - 1).optInt("id");
                        int minId = startId > endId ? endId : startId;
                        if (endId <= startId) {
                            endId = startId;
                        }

                        getData2CompareMap(minId, endId, dao);

                        Rcd rcd;
                        Rmd rmd;
                        List<Object> overrideList = new ArrayList<Object>();
                        List<Object> insertList = new ArrayList<Object>();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = allListArray.optJSONObject(i);
                            // Items are matched to local rows by uuid alone, and only among local
                            // rows whose id lies in this page's range.
                            Object object = mCompareMap.get(item.optString("uuid"));
                            long lastModifyTime = item.optLong("lastModifyTime", 0);
                            JSONArray pictures;
                            String[] pics;
                            if (!CommonUtility.Utility.isNull(object)) {
                                if (object instanceof Rcd) {
                                    Rcd localRcd = (Rcd) object;
                                    // The server copy replaces the local row only if the local
                                    // last_modify_time is set and older than the item's
                                    // lastModifyTime. A local row with no time, or an equal or
                                    // newer time, is left alone.
                                    if (!CommonUtility.Utility.isNull(localRcd.getLast_modify_time()) && Long.parseLong(localRcd.getLast_modify_time()) < lastModifyTime) {
                                        rcd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rcd.class);
                                        if (item.has("pictures")) {
                                            pictures = item.optJSONArray("pictures");
                                            pics = new String[pictures.length()];
                                            for (int j = 0; j < pictures.length(); j++) {
                                                pics[j] = pictures.optJSONObject(j).optString("fileName");
                                            }
                                            rcd.setPictures(pics);
                                        }

                                        // Reusing the local _id makes updateInTx overwrite the
                                        // existing row instead of leaving a second copy.
                                        rcd.set_id(localRcd.get_id());
                                        rcd.setState("1");
                                        rcd.setUser_id(mPatient.getUserIdStr());
                                        rcd.setDeleted("1");
                                        rcd.setLast_modify_time(lastModifyTime + "");
                                        rcd.setCreate_time(item.optString("createTime"));
                                        rcd.setAction_time(item.optString("actionTime"));

                                        overrideList.add(rcd);
                                    }
                                } else if (object instanceof Rmd) {
                                    Rmd localRmd = (Rmd) object;
                                    if (!CommonUtility.Utility.isNull(localRmd.getLast_modify_time()) && Long.parseLong(localRmd.getLast_modify_time()) < item.optLong("lastModifyTime", 0)) {
                                        rmd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rmd.class);

                                        rmd.set_id(localRmd.get_id());
                                        rmd.setState("1");
                                        rmd.setUser_id(mPatient.getUserIdStr());
                                        rmd.setDeleted("1");
                                        rmd.setLast_modify_time(lastModifyTime + "");
                                        rmd.setCreate_time(item.optString("createTime"));
                                        // Deleted ends up holding the server's "inUse" value,
                                        // replacing the "1" set a few lines above.
                                        rmd.setDeleted(item.optString("inUse"));
                                        rmd.setDevice_id(item.optString("deviceId"));
                                        rmd.setStart_date(item.optString("startDate"));
                                        rmd.setR_interval(item.optString("rInterval"));

                                        overrideList.add(rmd);
                                    }
                                }
                            } else {
                                // Items with no local match are inserted as new rows for the
                                // current user, with state "1" and the server's times and picture
                                // file names.
                                if (dao instanceof RcdDao) {
                                    rcd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rcd.class);
                                    if (item.has("pictures")) {
                                        pictures = item.optJSONArray("pictures");
                                        pics = new String[pictures.length()];
                                        for (int j = 0; j < pictures.length(); j++) {
                                            pics[j] = pictures.optJSONObject(j).optString("fileName");
                                        }
                                        rcd.setPictures(pics);
                                    }
                                    rcd.setUser_id(mPatient.getUserIdStr());
                                    rcd.setState("1");
                                    rcd.setDeleted("1");
                                    rcd.setLast_modify_time(lastModifyTime + "");
                                    rcd.setCreate_time(item.optString("createTime"));
                                    rcd.setAction_time(item.optString("actionTime"));
                                    insertList.add(rcd);
                                } else if (dao instanceof RmdDao) {
                                    rmd = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(item, Rmd.class);

                                    rmd.setUser_id(mPatient.getUserIdStr());
                                    rmd.setState("1");
                                    rmd.setDeleted("1");
                                    rmd.setLast_modify_time(lastModifyTime + "");
                                    rmd.setCreate_time(item.optString("createTime"));
                                    rmd.setDevice_id(item.optString("deviceId"));
                                    rmd.setDeleted(item.optString("inUse"));
                                    rmd.setStart_date(item.optString("startDate"));
                                    rmd.setR_interval(item.optString("rInterval"));

                                    insertList.add(rmd);
                                }
                            }
                        }
                        // Updates and inserts run in two separate transactions for the whole page.
                        dao.updateInTx(overrideList);
                        dao.insertInTx(insertList);
                    }
                }
                // Rows the server reports as deleted are kept, with Deleted set to "0" and state
                // "1". Each one is matched by id or uuid and limited to the current user, all in
                // one transaction.
                if (!CommonUtility.Utility.isNull(deleteArray) && deleteArray.length() > 0) { // 标记服务器已删除的数据
                    SQLiteDatabase db = dao.getDatabase();
                    db.beginTransaction();
                    try {
                        JSONObject deleteObject;
                        ContentValues deleteValues = new ContentValues();
                        for (int i = 0; i < deleteArray.length(); i++) {
                            deleteObject = deleteArray.getJSONObject(i);
                            deleteValues.put(RcdDao.Properties.Deleted.name, "0");
                            deleteValues.put(RcdDao.Properties.State.name, "1");

                            db.update(dao.getTablename(), deleteValues, "(id = ? or uuid = ?) and user_id = ?", new String[] { deleteObject.optString("id"), deleteObject.optString(RcdDao.Properties.Uuid.name), mPatient.getUserIdStr() });
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                }

                // Another page follows by recursion with the incremented index. The last page, a
                // non-zero status and a JSON error each reset mStartIndex to 0, so the next loop
                // starts at offset 0.
                if (!isLastRecord) {
                    mStartIndex = mStartIndex + 1;
                    looper(path, params, dao);
                } else {
                    mStartIndex = 0;
                }
            } else {
                mStartIndex = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mStartIndex = 0;
        }
    }
}
