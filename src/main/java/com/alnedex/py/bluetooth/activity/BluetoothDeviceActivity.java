/*
 * Runs the glucose meter screen, which has two modes chosen by a pair of radio buttons. Real-time
 * mode shows a nine-page swipeable measuring guide with a dot indicator. Batch mode shows an
 * animated import image and tip, and is offered only while BluetoothStatusView reports a
 * connection. The status view calls back through OnDeviceStatusListener, and onDataOperateFinished
 * hides the import visuals. Leaving the screen during an import asks for confirmation first. The
 * Bluetooth-enable result either re-initialises the status view or closes the screen.
 */
package com.alnedex.py.bluetooth.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.bluetooth.view.BluetoothGuideView_;
import com.alnedex.py.bluetooth.view.BluetoothStatusView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BluetoothDeviceActivity extends PYBaseActivity implements BluetoothStatusView.OnDeviceStatusListener {

    @ViewById 
    BluetoothStatusView mBluetoothStatusView;
    @ViewById 
    TextView            mTextDeviceModel;
    @ViewById 
    ImageView           mImageBluetoothGetData;
    @ViewById
    TextView            mTextTip;
    @ViewById 
    View                mLayoutDeviceGetDataBatch;
    @ViewById 
    CirclePageIndicator mIndicator;
    @ViewById
    ViewPager           mViewPager;

    /**
     * Filled in initData with the real-time button first and the batch button second;
     * resetRadioStatus walks it to uncheck both.
     */
    List<RadioButton>   mRadioButtons = new ArrayList<RadioButton>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here so the generated code can bind the @ViewById fields afterwards
        // and then call initData.
        setContentView(R.layout.activity_bluetooth);
    }

    @AfterViews
    void initData() {
        RadioButton btn_real_time = (RadioButton) findViewById(R.id.radiobtn_real_time);
        RadioButton btn_batch  = (RadioButton) findViewById(R.id.radiobtn_batch);
        mRadioButtons.add(btn_real_time);
        mRadioButtons.add(btn_batch);
        // Both buttons route to this activity's onClick, which hands the view to the base class
        // first.
        btn_real_time.setOnClickListener(this);
        btn_batch.setOnClickListener(this);
        initActionBar();
        mActionBar.setNavTitle("鱼跃血糖仪");

        // Each guide page pairs a drawable with its caption, and the pages appear in the order
        // they are added.
        ArrayList<View> mListGuide = new ArrayList<View>();

        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_1, "插入试纸条\n（同时提示：需要装好密码牌，进行试纸校准）"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_2, "拧开采血笔，安装采血针"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_3, "拧断采血针护帽，不丢弃"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_4, "旋紧采血笔的调整套，并调整针的深度"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_5, "采血笔上膛"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_6, "洗手或者用酒精消毒手指，进行采血 Tips：选取指腹侧面不影响工作，先甩手易出血"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_7, "将试纸靠近指尖血，虹吸至试纸上"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_8, "等待8秒得到血液结果"));
        mListGuide.add(BluetoothGuideView_.build(activity).setContent(R.drawable.bluetooth_guide_9, "将针头按入护帽，推出试纸，一起按医疗废物处理"));

        mViewPager.setAdapter(new ViewPagerAdapter(mListGuide));
        mIndicator.setPageColor(getResources().getColor(R.color.gray));
        // An ARGB value with alpha 0, which makes the indicator's outline transparent.
        mIndicator.setStrokeColor(0x00FFFFFF);
        mIndicator.setFillColor(getResources().getColor(R.color.normal_green));
        mIndicator.setViewPager(mViewPager);
        // Registering here lets the status view call onDataOperateFinished when an import ends.
        mBluetoothStatusView.setOnDeviceStatusListener(BluetoothDeviceActivity.this); 
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Stays empty for non-radio clicks, which never reach setImportDataStr below.
        String dataStr = "";
        int vId = view.getId();
        if(vId == R.id.radiobtn_real_time){
            // Real-time mode is refused while an import is running: the tapped button is unchecked
            // and the method returns before the shared radio handling.
            if(!mBluetoothStatusView.getImportDataStatus()){
                mLayoutDeviceGetDataBatch.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.VISIBLE);
                mImageBluetoothGetData.setVisibility(View.GONE);
                mTextTip.setVisibility(View.GONE);
                dataStr = "测量中";
            }else{
                CommonUtility.DialogUtility.tip(activity, "正在导入数据，请稍后...");
                ((RadioButton) view).setChecked(false);
                return;
            }
        }else if(vId == R.id.radiobtn_batch){
            // Batch import needs a connected meter; otherwise the button is unchecked and the
            // method returns early.
            if(!mBluetoothStatusView.isConnected()){
                CommonUtility.DialogUtility.tip(activity, "请连接您的血糖仪吧～");
                ((RadioButton) view).setChecked(false);
                return;
            }else{
                mLayoutDeviceGetDataBatch.setVisibility(View.VISIBLE);
                mImageBluetoothGetData.setVisibility(View.VISIBLE);
                mTextTip.setVisibility(View.VISIBLE);
                // The image's background must be an AnimationDrawable or this cast fails, and the
                // animation restarts on every batch click.
                AnimationDrawable ad = (AnimationDrawable) mImageBluetoothGetData.getBackground();
                ad.start();
                mViewPager.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
                dataStr = "导入中";
            }
        }else if(vId == R.id.ll_nav_right){
            onBackPressed();
        }
        // Only accepted radio clicks get here. Unchecking all buttons and then checking the tapped
        // one leaves exactly one selected. The status view then receives the button id and the
        // mode text ("测量中" for real time, "导入中" for batch).
        if(view instanceof RadioButton){
            resetRadioStatus();
            ((RadioButton) view).setChecked(true);
            mBluetoothStatusView.setImportDataStr(view.getId(),dataStr);
        }
    }

    void resetRadioStatus(){
        for(RadioButton radio : mRadioButtons){
            radio.setChecked(false);
        }
    }

    @Override
    public void onDeviceConnected() {

    }

    @Override
    public void onDeviceDisconnected() {

    }

    @Override
    public void onDataOperateFinished() {
        // Only the animation and tip are hidden, so the batch layout stays visible until the user
        // switches modes.
        mImageBluetoothGetData.setVisibility(View.GONE);
        mTextTip.setVisibility(View.GONE);
    }

    // Result of the request to enable Bluetooth
    @OnActivityResult(289)
    void onBluetoothEnableResult(int resultCode) {
        // RESULT_OK re-initialises the status view now that Bluetooth is on, and RESULT_CANCELED
        // closes the screen. Any other code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                mBluetoothStatusView.initSomething();
                break;
            case Activity.RESULT_CANCELED:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device link is dropped whenever the activity is destroyed, including after the
        // confirm-and-finish path in onBackPressed.
        mBluetoothStatusView.disconnect();
    }

    @Override
    public void onBackPressed() {
        boolean isImportData = mBluetoothStatusView.getImportDataStatus();
        if(isImportData){
            // The dialog's button calls finish() directly, so the import is abandoned by closing
            // the screen. With no import running, the normal back behaviour applies.
            DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "正在导入数据中，确认取消操作吗？");
            dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else{
            super.onBackPressed();
        }
    }
}
