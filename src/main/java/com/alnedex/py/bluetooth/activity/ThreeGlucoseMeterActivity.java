/*
 * Screen for linking a blood-glucose meter to the patient account, unlinking it, and pulling its
 * readings. The state comes from the meter passed in as an extra, or from the bind-status request,
 * and is shown by initData (bound) or unBindInitViews (unbound). All three server requests return
 * through onSuccess, which routes each response by its request tag. Once bound, the record request
 * fills the data row and builds Rcd objects from the returned readings. Tapping the row then lists
 * the locally stored readings tagged with device type "3".
 */
package com.alnedex.py.bluetooth.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.bluetooth.entity.ConfidantBoxRecord;
import com.alnedex.py.bluetooth.entity.ThreeGlucoseMeter;
import com.alnedex.py.bluetooth.event.EventThreeGlucoseStatus;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.web.WebOperateActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ThreeGlucoseMeterActivity extends PYBaseActivity {

    @ViewById EffectColorButton     mEffectBtnBindThreeGlucoseMeter, mEffectBtnBuy;
    @ViewById ImageLoaderView       mImageThreeGlucoseMeter;
    @ViewById TextView              mTextDeviceModel;
    @ViewById ItemLayout            mItemData;
    private View.OnClickListener    mOnItemDataListener, mOnBindListener;
    /**
     * Set to true only when a meter with a non-null serial is known; it is set to false after a
     * successful unbind. It decides whether the bind button scans a code or offers to unbind.
     */
    private boolean                 isBind;
    /**
     * Rebuilt from scratch on every record response by insertRecord.
     */
    ArrayList<Rcd>                  mThreeGlucoseMeterRcds = new ArrayList<Rcd>();
    @Extra
    public ThreeGlucoseMeter        mThreeGlucoseMeter;
    @Extra
    public int                      mGoodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_glucose_meter);
    }

    @AfterViews
    void initViews() {
        mEffectBtnBindThreeGlucoseMeter.setOnClickListener(this);
        mEffectBtnBuy.setOnClickListener(this);
        this.findViewById(R.id.effectBtn_glucose_meter_question).setOnClickListener(this);
        initActionBar();
        mActionBar.setNavTitle("三诺血糖仪");
        mItemData.getImageLeft().setVisibility(View.VISIBLE);
        initOnclick();

        // A meter counts as bound only if both the extra and its serial are non-null; otherwise
        // the unbound layout is shown.
        if (!Utility.isNull(mThreeGlucoseMeter)) {
            if (!Utility.isNull(mThreeGlucoseMeter.getSn())) {
                isBind = true;
                initData(mThreeGlucoseMeter);
            } else {
                unBindInitViews();
            }
        } else {
            unBindInitViews();
        }
    }

    /**
     * A bind event re-asks the server for status instead of trusting local state. An unbind event,
     * such as the one posted after request_2 succeeds, resets the views straight away.
     */
    public void onEvent(EventThreeGlucoseStatus event) {
        if (event.isBind) {
            this.getThreeGlucoseMeterStatus();
        } else {
            unBindInitViews();
        }
    }

    private void initData(ThreeGlucoseMeter meter) {
        // The record request is sent first, and the loading animation started here keeps running
        // until its response is handled in onSuccess.
        if (isBind) {
            mEffectBtnBuy.setVisibility(View.GONE);
            this.getThreeGlucoseMeterRecord();
            mTextDeviceModel.setText(meter.getSn());
            ImageLoaderView view = mItemData.getImageLeft();
            view.loadLocalDrawable(R.drawable.icon_confidant_box_item_turn);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
            view.startAnimation(anim);
            mItemData.getTextRight2().setText("检测新血糖数据");
            mEffectBtnBindThreeGlucoseMeter.setText("解绑设备");
            mImageThreeGlucoseMeter.loadLocalDrawable(R.drawable.icon_three_glucose_meter_bind);
            mItemData.getImageLeft().loadLocalDrawable(R.drawable.icon_confidant_box_item_press);
        } else {
            unBindInitViews();
        }
    }

    private void unBindInitViews() {
        mEffectBtnBuy.setVisibility(View.VISIBLE);
        // Clears the meter so a later confirm tap cannot unbind a stale serial. It also clears the
        // data row's link to the record list, because the row is rewired to the bind listener.
        mThreeGlucoseMeter = null;
        mTextDeviceModel.setText(null);
        mItemData.getTextRight2().setText("请先完成绑定");
        mEffectBtnBindThreeGlucoseMeter.setText("绑定设备");
        mImageThreeGlucoseMeter.loadLocalDrawable(R.drawable.icon_three_glucose_meter_un_bind);
        mItemData.getImageLeft().loadLocalDrawable(R.drawable.icon_confidant_box_item_normal);
        mItemData.setOnClickListener(mOnBindListener);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The same button binds or unbinds. When unbound it opens the QR scanner in mode 2; when
        // bound it asks for confirmation first.
        if (id == R.id.mEffectBtnBindThreeGlucoseMeter) {
            if (!isBind) {
                ScanQRCodeActivity_.intent(activity).mType(2).start();
            } else if (!Utility.isNull(mThreeGlucoseMeter)) {
                final DialogExt dialog = DialogUtility.confirm(activity, "确定要解绑吗?");
                dialog.getOKBtn().setText("确定");
                dialog.getCancelBtn().setText("取消");
                dialog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Checked again because the meter may have been cleared between opening
                        // the dialog and pressing OK.
                        if (mThreeGlucoseMeter != null) {
                            unBindThreeGlucoseMeter(mThreeGlucoseMeter.getSn());
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        } else if (id == R.id.effectBtn_glucose_meter_question) {
            WebOperateActivity.go2Page(activity, "三诺血糖仪使用说明", "http://www.vendor.example/webapp/bybapp.php?page=knowledge_detail&id=2543&cid=87");
        } else if (id == R.id.mEffectBtnBuy) {
            // Opens the product detail page of another app by explicit component name. The
            // MallGoods passed along carries only the id.
            if (!Utility.isNull(mGoodsId)) {
                Intent intent = new Intent();
                MallGoods mallGoods = new MallGoods();
                mallGoods.setId(mGoodsId);
                ComponentName cName = new ComponentName("com.evdetec.patient", "com.evdetec.patient.mall.activity.MallDetailActivity_");
                intent.setComponent(cName);
                intent.putExtra("mMallGoods", mallGoods);
                startActivity(intent);
            }
        }

    }

    private void initOnclick() {
        mOnItemDataListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two LIKE patterns match device_type saved either as a JSON string
                // ("device_type":"3") or as a number ("device_type":3). Results are also filtered
                // by Deleted = "1" and the current patient, newest action time first.
                ArrayList<Rcd> rcds = (ArrayList<Rcd>) mApplication.getDaoSession().getRcdDao().queryBuilder()
                        .whereOr(RcdDao.Properties.Content.like("%\"device_type\":\"" + "3" + "\"%"), RcdDao.Properties.Content.like("%\"device_type\":" + "3" + "%")).where(RcdDao.Properties.Deleted.eq("1"), RcdDao.Properties.UserId.eq(mPatientId)).orderDesc(RcdDao.Properties.ActionTime).list();
                // With no matching rows the tap does nothing.
                if (!Utility.isNull(rcds) && !rcds.isEmpty()) {
                    AllRecordActivity_.intent(activity).mBluetoothRcds(rcds).isAllowItemClick(true).start();
                }

            }
        };

        mOnBindListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Used as the row listener while unbound; once bound, the guard makes it do
                // nothing.
                if (!isBind) {
                    ScanQRCodeActivity_.intent(activity).mType(2).start();
                }
            }
        };
    }

    /***
     * 获取绑定状态
     */
    private void getThreeGlucoseMeterStatus() {
        HashMap<String, Object> map = NetUtility.getJSONGetMap();
        // The response arrives in onSuccess under tag request_1.
        mRequestInterceptor.request(activity, "/weitang/snow_meter/patients/fetch_bind_status", map, this, R.id.request_1);
    }

    /***
     * 解绑三诺血糖仪
     */
    private void unBindThreeGlucoseMeter(String sn) {
        // The serial goes in a POST body, and the result is handled under tag request_2.
        HashMap<String, Object> map = NetUtility.getJSONPostMap();
        map.put("sn", sn);
        mRequestInterceptor.request(activity, "/weitang/snow_meter/patients/cancle_bind_snow", map, this, R.id.request_2);
    }

    /***
     * 获取病人的三诺数据
     */
    private void getThreeGlucoseMeterRecord() {
        HashMap<String, Object> map = NetUtility.getJSONGetMap();
        // Sends limit 0 with the request; the response is handled under tag request_3.
        map.put("limit", 0);
        mRequestInterceptor.request(activity, "/weitang/patient_events/fetch/snow/records", map, this, R.id.request_3);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        int tag = event.getTag();
        if (tag == R.id.request_1) {
            // optJSONObject returns null when the key is absent, so the goods id is left
            // unchanged.
            if (event.getData().optJSONObject("extendedProperties") != null) {
                mGoodsId = event.getData().optJSONObject("extendedProperties").optInt("snowGoodsId");
            }
            try {
                // If parsing the domain object throws, the screen falls back to unbound. If it
                // yields null, nothing changes.
                ThreeGlucoseMeter meter = JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), ThreeGlucoseMeter.class);
                if (!Utility.isNull(meter)) {
                    if (!Utility.isNull(meter.getSn())) {
                        isBind = true;
                        mThreeGlucoseMeter = meter;
                        initData(meter);
                    } else {
                        unBindInitViews();
                    }
                }
            } catch (Exception e) {
                unBindInitViews();
            }

        } else if (tag == R.id.request_2) {
            // Besides clearing the flag, the posted event drives onEvent, which resets the views.
            isBind = false;
            EventBus.getDefault().post(new EventThreeGlucoseStatus(false));
        } else if (tag == R.id.request_3) {
            // If the list cannot be converted to a non-null value, the whole branch is skipped and
            // the loading animation keeps spinning.
            List<ConfidantBoxRecord> tempList = JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), ConfidantBoxRecord.class);
            if (!Utility.isNull(tempList)) {
                if (tempList.size() > 0) {
                    // A sync is started only when at least one new record came back.
                    SyncService_.getInstance_(activity).sync();
                    int sum = tempList.size();
                    try {
                        // Falls back to the list size when extendedProperties is absent, since
                        // the null object throws here, or when it exists without "sum".
                        sum = event.getData().optJSONObject("extendedProperties").optInt("sum", tempList.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For example, 5 items with extendedProperties.sum = 12 shows 12. With no sum
                    // key, the 5 from the list is shown.
                    mItemData.getTextRight2().setText("已导入" + sum + "条数据");
                    mItemData.getTextRight2().setTextColor(getResources().getColor(R.color.theme_color));
                    this.insertRecord(tempList);
                } else {
                    mItemData.getTextRight2().setText("没有新数据");
                    mItemData.getTextRight2().setTextColor(getResources().getColor(R.color.c_999));
                    // With nothing to import, the row stops responding to taps.
                    mItemData.setOnClickListener(null);
                }
                mItemData.getImageLeft().loadLocalDrawable(R.drawable.icon_confidant_box_item_press);
                // Runs for both outcomes so the spinner stops once records are handled.
                mItemData.getImageLeft().clearAnimation();
            }
        }
    }

    /**
     * Turns each server record into a blood-type Rcd whose content is re-serialized with
     * device_type forced to the string "3". That is the form the first LIKE pattern in
     * mOnItemDataListener matches.
     */
    private void insertRecord(List<ConfidantBoxRecord> list) {
        mThreeGlucoseMeterRcds.clear();
        for (ConfidantBoxRecord obj : list) {
            Rcd rcd = new Rcd();
            BloodSugarContent content = JSONObjectUtility.convertJSONObject2Obj(obj.getContent(), BloodSugarContent.class);
            content.device_type = "3";
            rcd.setType("" + RecordType.BLOOD.intVal());
            rcd.setContent(JSONObjectUtility.GSON.toJson(content));
            // Keeps the server uuid when there is one, so the same reading keeps one id; otherwise
            // a random one is made.
            if (Utility.isNull(obj.getUuid())) {
                rcd.setUuid(UUID.randomUUID().toString());
            } else {
                rcd.setUuid(obj.getUuid());
            }
            rcd.setActionTime("" + obj.getActionTime());
            mThreeGlucoseMeterRcds.add(rcd);
            // Set inside the loop, so the row becomes tappable as soon as one record is built; an
            // empty list leaves the listener unchanged.
            mItemData.setOnClickListener(mOnItemDataListener);
        }
    }
}
