/*
 * Shows whether a blood-glucose box and its paired meter are bound, and imports the box's
 * readings. afterViews loads the cached meter catalogue, or expires it, and then requests the bind
 * status. The status reply drives initConfidantBoxViews. That method either resets the screen to
 * the unbound layout or requests the records, plus the meter list when no catalogue is cached.
 * onSuccess routes replies by tag: request_1 is unbind, request_2 is status, request_3 is records
 * and request_4 is meters. These replies and the click listeners share mConfidantBoxStatus,
 * mGlucoseMeterData, mCache and mConfidantRcds, so initOnClickListener must run before the first
 * reply is handled.
 */
package com.alnedex.py.bluetooth.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.db.entity.Caches;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.CachesDao;
import com.alnedex.pd.db.entity.GlucoseMeter;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.bluetooth.entity.ConfidantBoxRecord;
import com.alnedex.py.bluetooth.entity.ConfidantBoxStatus;
import com.alnedex.py.bluetooth.event.EventBindBoxData;
import com.alnedex.py.bluetooth.event.EventBindBoxStatus;
import com.alnedex.py.bluetooth.event.EventConfidantNewData;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.web.WebOperateActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class ConfidantBoxActivity extends PYBaseActivity {

    /**
     * Type key of the Caches row that holds the raw fetch_glucose_meters response. Only the first
     * row with this type is read, and a successful meter fetch replaces that row.
     */
    public static final String IDENTITY_CACHE_TYPE = "ChooseGlucoseMeterActivity_12300000000";
    @ViewById
    ImageLoaderView mImageConfidantBox;
    @ViewById
    ImageLoaderView mImageGlucoseMeter;
    @ViewById
    ItemLayout mItemData;
    @ViewById
    EffectColorButton mEffectBtnConfidantBox;
    @ViewById
    EffectColorButton mEffectBtnGlucoseMeter;
    @ViewById
    LinearLayout mLinearGlucoseMeter;
    @ViewById
    TextView mTextConfidantModel;
    @ViewById
    TextView mTextGlucoseMeterModel;
    /**
     * Cached meter catalogue row, or null when none exists or afterViews has expired it. While it
     * is non-null, initConfidantBoxViews parses it instead of fetching the list again.
     */
    Caches mCache;
    CachesDao mCachesDao;
    /**
     * 接口返回的jsonarray转化数据集合的缓存对象
     */
    ArrayList<Rcd> mConfidantRcds = new ArrayList<Rcd>();
    /**
     * Last bind status received. It stays null until the first successful status reply, and the
     * unbind listener checks it for null.
     */
    private ConfidantBoxStatus mConfidantBoxStatus;
    /**
     * Meter catalogue passed to the scan and choose-meter screens. It is filled either from the
     * cache or from the request_4 reply.
     */
    private ArrayList<GlucoseMeter> mGlucoseMeterData = new ArrayList<GlucoseMeter>();
    /**
     * The listeners are built once in initOnClickListener and reattached as the screen switches
     * between the bound and unbound layouts.
     */
    View.OnClickListener mOnBindBoxListener;
    View.OnClickListener mOnUnBindBoxListener;
    View.OnClickListener mOnItemDataListener;
    View.OnClickListener mOnChangeGlucoseMeterListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confidant_box);
    }

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("蜜友盒子");
        mCachesDao = mApplication.getDaoSession().getCachesDao();
        // Looks up the cached catalogue by type; when several rows match, the first one is used.
        List<Caches> caches = mCachesDao.queryBuilder().where(CachesDao.Properties.Type.eq(IDENTITY_CACHE_TYPE)).list();
        if (!caches.isEmpty()) {
            this.mCache = caches.get(0);
        }
        long mlastUpdateTime = CommonUtility.SharedPreferencesUtility.getLong(this, "PREF_LAST_UPDATE_GLUCOSE_METER", 0L);
        // Counts whole days since the catalogue was last saved, truncated by integer division. For
        // example, 7.9 days gives 7 and the cache is kept, while 8 days gives 8 and the cache
        // expires.
        int days = (int) ((System.currentTimeMillis() - mlastUpdateTime) / 86400000L);
        // A timestamp of 0 means the catalogue was never stored. In both cases the row is deleted
        // and mCache cleared, so initConfidantBoxViews fetches the list again.
        if ((mlastUpdateTime == 0) || (days > 7)) {
            if (!CommonUtility.Utility.isNull(mCache)) {
                mCachesDao.delete(mCache);
                mCache = null;
            }
        }
        // The listeners are created before the status request so that the reply handlers attach
        // non-null listeners.
        initOnClickListener();
        getConfidantStatus();
    }

    /**
     * EventBus的onEvent函数
     *
     * @param eventBind
     */
    public void onEvent(EventBindBoxStatus eventBind) {
        // A bind change is shown by requesting the status again, which rebuilds the whole screen.
        getConfidantStatus();
    }

    public void onEvent(EventConfidantNewData eventConfidantNewData) {
        // New box data also triggers a fresh status fetch, and a bound status in turn requests the
        // records again.
        getConfidantStatus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the help button is handled here; the base class receives every click first.
        if (v.getId() == R.id.effectBtn_question) {
            WebOperateActivity.go2Page(activity, "使用说明", "http://www.app.example/webapp/bybapp.php?page=knowledge_detail&id=2129&cid=107");
        }
    }

    /**
     * 刷新蜜友盒子和血糖仪的数据
     *
     * @param confidantBoxStatus
     */
    private void initConfidantBoxViews(ConfidantBoxStatus confidantBoxStatus) {
        mEffectBtnConfidantBox.setBgColor(new int[]{getResources().getColor(R.color.theme_color), getResources().getColor(R.color.theme_color)});
        // Without a cached catalogue, the meter list is fetched asynchronously and the request_4
        // reply fills in the bound meter's picture. With a cached catalogue, the list is parsed
        // now, and a JSONException leaves mGlucoseMeterData unchanged.
        if (CommonUtility.Utility.isNull(mCache)) {
            getGlucoseMeter();
        } else {
            String content = mCache.getContent();
            try {
                mGlucoseMeterData = CommonUtility.JSONObjectUtility.convertJSONArray2Array(new JSONObject(content).optJSONArray("itemList"), GlucoseMeter.class);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        mItemData.getImageLeft().setVisibility(View.VISIBLE);
        // The box counts as unbound only when both the serial number and the meter type are empty.
        // If either one is present, the bound layout is shown.
        if (CommonUtility.Utility.isNull(confidantBoxStatus.getSn()) && CommonUtility.Utility.isNull(confidantBoxStatus.getGlucoseMeterType())) {
            isUnBindingBox();
        } else {
            // Records are requested while the loading animation below runs; the request_3 reply
            // stops that animation.
            getConfidantRecord();
            mImageConfidantBox.loadLocalDrawable(R.drawable.icon_confidant_box_press);
            mEffectBtnConfidantBox.setText("解绑设备");
            mEffectBtnConfidantBox.setOnClickListener(mOnUnBindBoxListener); //解除绑定
            mTextConfidantModel.setVisibility(View.VISIBLE);
            mTextConfidantModel.setText("序列号" + confidantBoxStatus.getSn());

            /** Loading动画*/
            ImageLoaderView loadImageView = mItemData.getImageLeft();
            loadImageView.loadLocalDrawable(R.drawable.icon_confidant_box_item_turn);
            Animation mLoadingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
            loadImageView.startAnimation(mLoadingAnim);
            mItemData.getTextRight2().setText("监测新血糖数据");
            mItemData.getTextRight2().setTextColor(getResources().getColor(R.color.c_666));

            /** 血糖仪数据 */
            mLinearGlucoseMeter.setOnClickListener(mOnChangeGlucoseMeterListener);
            mLinearGlucoseMeter.setEnabled(true);
            mEffectBtnGlucoseMeter.setEnabled(false);
            // A bound box with no meter type shows the meter as unbound, but the meter row stays
            // clickable so a meter can be chosen.
            if (CommonUtility.Utility.isNull(confidantBoxStatus.getGlucoseMeterType())) {
                mImageGlucoseMeter.loadLocalDrawable(R.drawable.icon_glucose_meter);
                mEffectBtnGlucoseMeter.setText("血糖仪未绑定");
                mEffectBtnGlucoseMeter.setBgColor(new int[]{Color.WHITE, Color.WHITE});
                mEffectBtnGlucoseMeter.isJustBorder(false);
                mEffectBtnGlucoseMeter.setTextColor(getResources().getColor(R.color.c_999));
                mTextGlucoseMeterModel.setVisibility(View.INVISIBLE);
            } else {
                // Only the cached catalogue is searched here. When there is no cache, the same
                // lookup runs in the request_4 reply.
                if (!CommonUtility.Utility.isNull(mCache)) {
                    String content = mCache.getContent();
                    try {
                        List<GlucoseMeter> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(new JSONObject(content).optJSONArray("itemList"), GlucoseMeter.class);
                        for (GlucoseMeter glucoseMeter : list) {
                            // This compares against mConfidantBoxStatus, which onSuccess sets to
                            // the same object before calling this method. Every entry with a
                            // matching type updates the picture and name, so the last match wins.
                            if (glucoseMeter.getGlucoseMeterType().equals(mConfidantBoxStatus.getGlucoseMeterType())) {
                                mImageGlucoseMeter.loadImage(glucoseMeter.pic);
                                mTextGlucoseMeterModel.setVisibility(View.VISIBLE);
                                mTextGlucoseMeterModel.setText(glucoseMeter.getCname());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mEffectBtnGlucoseMeter.setEnabled(true);
                mEffectBtnGlucoseMeter.setText("更换血糖仪");
                mEffectBtnGlucoseMeter.isJustBorder(true);
                mEffectBtnGlucoseMeter.setOnClickListener(mOnChangeGlucoseMeterListener);
                mEffectBtnGlucoseMeter.setBgColor(new int[]{getResources().getColor(R.color.theme_color), getResources().getColor(R.color.theme_color)});
                mEffectBtnGlucoseMeter.setTextColor(getResources().getColor(R.color.theme_color));
            }
        }
    }

    /**
     * Resets every view to the unbound layout and routes clicks on the data row to binding. It
     * runs after an unbind, after a failed or unparseable status reply, or for a status with no
     * serial number and no meter type.
     */
    private void isUnBindingBox() {
        mImageConfidantBox.loadLocalDrawable(R.drawable.icon_confidant_box);
        mImageGlucoseMeter.loadLocalDrawable(R.drawable.icon_glucose_meter);
        mEffectBtnConfidantBox.setText("绑定设备");
        mEffectBtnConfidantBox.setOnClickListener(mOnBindBoxListener); //绑定设备
        mEffectBtnGlucoseMeter.setText("血糖仪未绑定");
        mEffectBtnGlucoseMeter.isJustBorder(false);
        mEffectBtnGlucoseMeter.setEnabled(false);
        mEffectBtnGlucoseMeter.setBgColor(new int[]{Color.WHITE, Color.WHITE});
        mEffectBtnGlucoseMeter.setTextColor(getResources().getColor(R.color.c_999));
        mLinearGlucoseMeter.setClickable(false);
        mTextConfidantModel.setVisibility(View.INVISIBLE);
        mTextGlucoseMeterModel.setVisibility(View.INVISIBLE);
        mItemData.getImageLeft().loadLocalDrawable(R.drawable.icon_confidant_box_item_normal);
        mItemData.getTextRight2().setText("请先完成绑定");
        mItemData.getTextRight2().setTextColor(getResources().getColor(R.color.c_999));
        mItemData.setOnClickListener(mOnBindBoxListener); //如果没有绑定蜜友 而且只有没绑定才说明文字加一个mOnBindBoxListener监听
    }

    /**
     * Creates the four shared listeners and wires the help button. Each listener reads the fields
     * when clicked, so it sees the latest status and lists.
     */
    private void initOnClickListener() {
        mOnBindBoxListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens scanning with type 1 and the current catalogue; nothing happens when the
                // catalogue is null.
                if (!CommonUtility.Utility.isNull(mGlucoseMeterData)) {
                    ScanQRCodeActivity_.intent(activity).mListData(mGlucoseMeterData).mType(1).start();
                }
            }
        };

        mOnUnBindBoxListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a status has been received, because the serial number comes
                // from it.
                if (!CommonUtility.Utility.isNull(mConfidantBoxStatus)) {
                    unBindingBox(mConfidantBoxStatus.getSn());
                }
            }
        };


        mOnChangeGlucoseMeterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current status and catalogue, which may still be null or empty if
                // their replies have not arrived yet.
                ChooseGlucoseMeterActivity_.intent(activity).mConfidantStatus(mConfidantBoxStatus).mListData(mGlucoseMeterData).start();
            }
        };

        mOnItemDataListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the imported records only when insertRecord has produced at least one of
                // them, with item clicks disabled.
                if (!CommonUtility.Utility.isNull(mConfidantRcds) && mConfidantRcds.size() > 0) {
                    AllRecordActivity_.intent(activity).mBluetoothRcds(mConfidantRcds).isAllowItemClick(false).start();
                }
            }
        };
        findViewById(R.id.effectBtn_question).setOnClickListener(this);
    }

    /**
     * Posts the serial number. The request_1 reply switches the screen to the unbound layout
     * without fetching the status again.
     */
    private void unBindingBox(String sn) {
        HashMap<String, Object> map = NetUtility.getJSONPostMap();
        map.put("sn", sn);
        mRequestInterceptor.request(activity, "/weitang/miyoubox/cancle_bind_miyou_box", map, this, R.id.request_1);
    }

    /**
     * Tagged request_2. Its reply or failure decides whether initConfidantBoxViews or
     * isUnBindingBox lays out the screen.
     */
    private void getConfidantStatus() {
        HashMap<String, Object> map = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/miyoubox/fetch_bind_status", map, this, R.id.request_2);
    }

    private void getConfidantRecord() {
        HashMap<String, Object> map = NetUtility.getJSONGetMap();
        // The itemList in the reply becomes the records that are imported.
        map.put("limit", 0);
        mRequestInterceptor.request(activity, "/weitang/patient_events/fetch/my/records", map, this, R.id.request_3);
    }

    private void getGlucoseMeter() {
        // Uses NetUtility's cache-enabled GET map; the reply is also stored locally as the Caches
        // row.
        HashMap<String, Object> map = NetUtility.getJSONCacheGetMap(activity);
        mRequestInterceptor.request(activity, "/weitang/miyoubox/fetch_glucose_meters", map, this, R.id.request_4);
    }

    @Override
    public void onSuccess(EventTypeRequest eventRequest) {
        super.onSuccess(eventRequest);
        // Replies are dispatched by the tag that was passed to request().
        int tag = eventRequest.getTag();
        if (tag == R.id.request_1) {
            mItemData.getImageLeft().setVisibility(View.VISIBLE);
            isUnBindingBox();
        } else if (tag == R.id.request_2) {
            try {
                //用于判断json是否有domain这个key
                JSONObject domain = eventRequest.getData().optJSONObject("domain");
                ConfidantBoxStatus confidantBoxStatus = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(domain, ConfidantBoxStatus.class);
                // A null status leaves the views unchanged. Any exception thrown while reading or
                // parsing the reply falls back to the unbound layout.
                if (!CommonUtility.Utility.isNull(confidantBoxStatus)) {
                    mConfidantBoxStatus = confidantBoxStatus;
                    // Other subscribers receive the new status through EventBindBoxData before
                    // this screen redraws.
                    EventBus.getDefault().post(new EventBindBoxData(mConfidantBoxStatus));
                    initConfidantBoxViews(confidantBoxStatus);
                }
            } catch (Exception e) {
                mItemData.getImageLeft().setVisibility(View.VISIBLE);
                isUnBindingBox();
            }
        } else if (tag == R.id.request_3) {
            List<ConfidantBoxRecord> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(eventRequest.getData().optJSONArray("itemList"), ConfidantBoxRecord.class);
            if (!CommonUtility.Utility.isNull(list)) {
                if (list.size() > 0) {
                    // A non-empty import starts the sync service before the records are converted.
                    SyncService_.getInstance_(activity).sync();
                    // The count defaults to the number of returned items. A missing
                    // extendedProperties object throws here, and the catch keeps that default. A
                    // present object without "sum" keeps that default too.
                    int sum = list.size();
                    try {
                        JSONObject object = eventRequest.getData().optJSONObject("extendedProperties"); //总共返回的数据条数
                        sum = object.optInt("sum", list.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mItemData.getTextRight2().setText("已导入" + sum + "条数据");
                    mItemData.getTextRight2().setTextColor(getResources().getColor(R.color.theme_color));
                    // insertRecord converts the items for the record list and enables clicks on
                    // the data row.
                    insertRecord(list);
                } else {
                    mItemData.getTextRight2().setText("没有新数据");
                    mItemData.getTextRight2().setTextColor(getResources().getColor(R.color.c_666));
                    mItemData.setOnClickListener(null); //如果没有新数据，把说明文字的监听去掉
                }
                // Runs for both the empty and non-empty case: the final icon replaces the spinner
                // and the animation started in initConfidantBoxViews stops. A null list skips this
                // step, so the animation keeps running.
                mItemData.getImageLeft().loadLocalDrawable(R.drawable.icon_confidant_box_item_press);
                mItemData.getImageLeft().clearAnimation();
            }
        } else if (tag == R.id.request_4) {
            ArrayList<GlucoseMeter> tempList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(eventRequest.getData().optJSONArray("itemList"), GlucoseMeter.class);
            // The fetched list replaces the catalogue that the listeners pass on.
            mGlucoseMeterData = tempList;
            //在绑定盒子的血糖仪的时候用来给绑定的盒子的血糖仪赋值type和图片
            if (!CommonUtility.Utility.isNull(mConfidantBoxStatus.getGlucoseMeterType())) {
                for (GlucoseMeter glucoseMeter : tempList) {
                    if (mConfidantBoxStatus.getGlucoseMeterType().equals(glucoseMeter.getGlucoseMeterType())) {
                        // 给绑定的盒子的血糖仪图片赋值从后台返回的数据绑定盒子的血糖仪pic
                        mImageGlucoseMeter.loadImage(glucoseMeter.getPic());
                        mTextGlucoseMeterModel.setVisibility(View.VISIBLE);
                        mTextGlucoseMeterModel.setText(glucoseMeter.getCname());
                    }
                }
            }
            // The old row is deleted before the insert, so one row of this type remains. The full
            // response is stored so that later reads can take its itemList.
            if (!CommonUtility.Utility.isNull(mCache)) {
                mCachesDao.delete(mCache);
            }
            Caches cache = new Caches();
            cache.setContent(eventRequest.getData().toString());
            cache.setType(IDENTITY_CACHE_TYPE);
            mCachesDao.insert(cache);
            mCache = cache;
            // Recording the save time restarts the seven-day expiry that afterViews checks.
            CommonUtility.SharedPreferencesUtility.put(activity, "PREF_LAST_UPDATE_GLUCOSE_METER", Long.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void onFail(EventTypeRequest eventRequest) {
        super.onFail(eventRequest);
        // Only a failed status request changes the layout; other failures leave the screen as it
        // is.
        if (eventRequest.getTag() == R.id.request_2) {
            mItemData.getImageLeft().setVisibility(View.VISIBLE);
            isUnBindingBox();
        }
    }


    /**
     * 将盒子的数据转化成待保存到数据库的数据
     *
     * @param list
     */
    private void insertRecord(List<ConfidantBoxRecord> list) {
        // Clearing first keeps only the latest reply's records instead of appending them to
        // earlier imports.
        mConfidantRcds.clear();
        for (ConfidantBoxRecord confidantBoxRecord : list) {
            Rcd rcd = new Rcd();
            BloodSugarContent object = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(confidantBoxRecord.getContent(), BloodSugarContent.class);
            // Each record's content is parsed as blood-sugar content, tagged with device type "2",
            // stored as a blood record type and serialized back to JSON with Gson.
            object.device_type = "2";
            rcd.setType(RecordType.BLOOD.intVal() + "");
            rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(object));
            //如果盒子设备返回的uuid为空，我们用随机生成的uuid
            if (CommonUtility.Utility.isNull(confidantBoxRecord.getUuid())) {
                rcd.setUuid(UUID.randomUUID().toString());
            } else {
                rcd.setUuid(confidantBoxRecord.getUuid());
            }
            rcd.setActionTime(confidantBoxRecord.getActionTime() + "");
            mConfidantRcds.add(rcd);
            // Runs once for each record. An empty list leaves the data row's listener unchanged.
            mItemData.setOnClickListener(mOnItemDataListener); //既然有新的数据，我们要可以让用户点击事件
        }
    }
}
