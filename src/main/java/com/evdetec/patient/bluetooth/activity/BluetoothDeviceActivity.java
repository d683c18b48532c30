/*
 * Screen for taking blood-sugar readings with a Bluetooth meter, with two modes picked by a pair
 * of radio buttons. Real-time mode shows a nine-page measuring guide, and batch mode shows an
 * animated waiting image. After the views are bound, initData builds the guide pages, wires the
 * page indicator and registers the activity as listener of the status view. The status view holds
 * the shared state. The activity asks it whether an import is running or a meter is connected
 * before switching modes, and it passes the chosen mode back to the view. It hides the batch
 * animation when the view reports an operation finished, disconnects the view when the screen is
 * destroyed, and blocks back navigation while an import runs.
 */
package com.evdetec.patient.bluetooth.activity;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.bluetooth.view.BluetoothGuideView_;
import com.evdetec.patient.bluetooth.view.BluetoothStatusView;
import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.activity_bluetooth)
public class BluetoothDeviceActivity extends WBaseActivity implements BluetoothStatusView.OnDeviceStatusListener {
    @ViewById(R.id.text_device_model)
    TextView       mTextDeviceModel;
    @ViewById(R.id.text_tip)
    TextView       mTextTip;
    @ViewsById({R.id.radiobtn_real_time, R.id.radiobtn_batch})
    List<RadioButton> mRadioButtons;
    @ViewById(R.id.viewpager)
    ViewPager      mViewPager;
    @ViewById(R.id.indicator)
    CirclePageIndicator mIndicator;
    @ViewById(R.id.image_bluetooth_get_data)
    ImageView      mImageBluetoothGetData;
    @ViewById(R.id.bluetooth_status)
    BluetoothStatusView mBluetoothStatusView;
    @ViewById(R.id.rl_device_get_data_batch)
    View           mLayoutDeviceGetDataBatch;

    /**
     * Runs after the annotation-bound views are injected, so every view field is usable here.
     */
    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("智能测血糖");

        ArrayList<View> views = new ArrayList<>();

        // Each page pairs a guide image with a step caption, and the order in this list is the
        // order shown in the pager.
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_1, "插入试纸条\n（同时提示：需要装好密码牌，进行试纸校准）"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_2, "拧开采血笔，安装采血针"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_3, "拧断采血针护帽，不丢弃"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_4, "旋紧采血笔的调整套，并调整针的深度"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_5, "采血笔上膛"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_6, "洗手或者用酒精消毒手指，进行采血" +
                " Tips：选取指腹侧面不影响工作，先甩手易出血"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_7, "将试纸靠近指尖血，虹吸至试纸上"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_8, "等待8秒得到血液结果"));
        views.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_9, "将针头按入护帽，推出试纸，一起按医疗废物处理"));

        mViewPager.setAdapter(new ViewPagerAdapter(views));
        mIndicator.setPageColor(getResources().getColor(R.color.gray));
        mIndicator.setStrokeColor(0xFFFFFF);
        mIndicator.setFillColor(getResources().getColor(R.color.normal_green));
        mIndicator.setViewPager(mViewPager);

        // Registers this activity so the status view can deliver onDataOperateFinished and the
        // connect callbacks to it.
        mBluetoothStatusView.setOnDeviceStatusListener(this);
    }

    /**
     * The base class handles the click first, and then the clicked mode button is validated and
     * applied.
     */
    @Override
    @Click({R.id.radiobtn_real_time, R.id.radiobtn_batch})
    public void onClick(View v){
        super.onClick(v);
        String importStatusStr = "";
        switch (v.getId()){
            case R.id.radiobtn_real_time:
                // Real-time mode is refused while an import is running, and the clicked button is
                // unchecked so the selection stays where it was.
                if(mBluetoothStatusView.getImportDataStatus()){
                    CommonUtility.DialogUtility.tip(activity, "正在导入数据，请稍后...");
                    ((RadioButton) v).setChecked(false);
                    return;
                }
                mLayoutDeviceGetDataBatch.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.VISIBLE);
                mImageBluetoothGetData.setVisibility(View.GONE);
                mTextTip.setVisibility(View.GONE);
                importStatusStr = "测量中";
                break;
            case R.id.radiobtn_batch:
                // Batch import needs a connected meter; without one the button is unchecked and
                // the layout is left unchanged.
                if(!mBluetoothStatusView.isConnected()){
                    CommonUtility.DialogUtility.tip(activity, "请连接您的血糖仪吧～");
                    ((RadioButton) v).setChecked(false);
                    return;
                }
                mLayoutDeviceGetDataBatch.setVisibility(View.VISIBLE);
                mImageBluetoothGetData.setVisibility(View.VISIBLE);
                mTextTip.setVisibility(View.VISIBLE);
                // The image's background must be an AnimationDrawable, or this cast throws
                // ClassCastException.
                AnimationDrawable anim = (AnimationDrawable) mImageBluetoothGetData.getBackground();
                anim.start();
                mViewPager.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
                importStatusStr = "导入中";
                break;
        }
        // Unchecking both buttons and then checking the clicked one makes them act as a
        // single-choice group. The status view then gets the button id and the mode label.
        if(v instanceof RadioButton){
            resetRadioStatus();
            ((RadioButton) v).setChecked(true);
            mBluetoothStatusView.setImportDataStr(v.getId(), importStatusStr);
        }
    }

    /**
     * Unchecks every mode button; onClick checks the chosen one again right after this.
     */
    void resetRadioStatus(){
        for(RadioButton radioBtn : mRadioButtons ){
            radioBtn.setChecked(false);
        }
    }

    /**
     * A change in connection causes no UI change in this activity.
     */
    @Override
    public void onDeviceConnected() {

    }

    @Override
    public void onDeviceDisconnected() {

    }

    /**
     * Called by the status view when an operation ends. It hides only the batch animation and tip,
     * so the batch layout and the selected mode stay as they are.
     */
    @Override
    public void onDataOperateFinished() {
        mImageBluetoothGetData.setVisibility(View.GONE);
        mTextTip.setVisibility(View.GONE);
    }

    /**
     * Handles the result of the activity started with request code 289. Cancelling closes this
     * screen, OK lets the status view go on, and any other result code is ignored.
     */
    @OnActivityResult(289)
    void onBluetoothEnableResult(int resultCode){
        switch (resultCode){
            case RESULT_CANCELED:
                finish();
                break;
            case RESULT_OK:
                mBluetoothStatusView.enableBluetoothStatus();
                break;
        }
    }


    /**
     * Drops the meter connection once the screen is torn down, so the link does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBluetoothStatusView.disconnect();
    }

    /**
     * While an import is running, back presses only show a tip, so the screen cannot be left
     * mid-import.
     */
    @Override
    public void onBackPressed() {
        boolean isImportData = mBluetoothStatusView.getImportDataStatus();
        if(isImportData){
            CommonUtility.DialogUtility.tip(activity, "正在导入数据中，请稍等。");
        }else{
            super.onBackPressed();
        }
    }
}
