/*
 * Records, edits and deletes one blood sugar reading, driven by a reel view, a numeric keypad
 * overlay, a tab strip of measurement situations, a remark overlay and a time wheel. afterViews
 * reads the launching Intent through initData and fills the screen; the listeners then keep
 * mSituation, mDateTime, mRemark and mRandomSituation current. save and the delete confirmation
 * both end in upload2Server, which writes mRcd locally, shows a toast and a report, then posts an
 * EventTypeRecord on EventBus, after a server upload when the network is up. The situation code
 * mSituation is read by the reel colours, the default measure time and the report labels, so it
 * must be non-null once afterViews has run.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.utility.CommonUtility.CalendarUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.SharedPreferencesUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.utility.MediaPlayerUtility;
import com.alnedex.common.utility.NotificationManagementUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.fancy.FancyButton;
import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.IntentServiceResultReceiver;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.bloodsugar.i.BackHandledInterface;
import com.alnedex.py.record.bloodsugar.view.BloodSugarReelView;
import com.alnedex.py.record.bloodsugar.view.BloodSugarRemarkView;
import com.alnedex.py.record.bloodsugar.view.BloodSugarRemarkView_;
import com.alnedex.py.record.bloodsugar.view.BloodSugarValueInputView;
import com.alnedex.py.record.bloodsugar.view.BloodSugarValueInputView_;
import com.alnedex.py.record.bloodsugar.view.NewBloodSugarLevelTipView;
import com.alnedex.py.record.bloodsugar.view.NewBloodSugarLevelTipView_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import static com.alnedex.common.utility.CommonUtility.formatString;

@EFragment
public class RcdBloodSugarFragment extends PDBaseFragment implements BloodSugarValueInputView.OnBloodSugarInputListener, BloodSugarRemarkView.OnBloodSugarRemarkCommitListener, BloodSugarReelView.OnReelChangedListener, ThreeWheelView.OnWheelValueSelectedListener, BackHandledInterface {
    /**
     * Preference key for whether the mg/dl line is shown; it is read at startup and written on
     * every switch change.
     */
    final private String SHARE_UNIT_MGDL = "share_unit_mgdl";
    private BloodSugarRemarkView mBloodSugarRemarkView;
    private BloodSugarValueInputView mBloodSugarValueInputView;
    /**
     * Text sizes in sp: the large one for a real value, the small one while mHintText is shown.
     */
    private int mBloodSugarValueMaxTextSize = 60;
    private int mBloodSugarValueMinTextSize = 18;
    /**
     * Stays false until positionSituation has moved the tabs to the starting situation, so that
     * selecting that first tab does not overwrite the measure time.
     */
    private boolean isInvokeAfterViews;
    /**
     * Starting reel value; it is 0 for a new record and the stored value when editing.
     */
    private float mDefaultValue = 0f;
    /**
     * Upper bound passed to the reel view; onChanged clamps its own values at 33 instead.
     */
    private final float mMaxValue = 25.0f;
    /**
     * Random-situation text from the remark overlay; save stores it only when the situation code
     * is "8".
     */
    private String mRandomSituation;
    private String mRemark;
    /**
     * Tab titles in tab order; a tab index maps to a title here and then to a situation code
     * through BLOOD_SUGAR_SITUATION.
     */
    private List mSituations;


    @Bean
    public    WheelViewUtility     mWheelViewUtility;
    @ViewById
    UISwitchButton       mSwitchUnitExchange;
    @ViewById
    View                 mImageKeyboard;
    @ViewById
    SlidingTabLayout     mTabLayout;
    @ViewById
    ViewPager            mEmptyViewPager;
    /**
     * True only when the Intent carried an existing record; it decides the insert-or-update
     * operation type and the report action code.
     */
    public    boolean                    isUpdate;
    @ViewById
    TextView                   mTextTips;
    @ViewById
    FancyButton                mTextBloodSugarValue;
    @ViewById
    TextView                   mTextBloodSugarValueDL;
    @ViewById
    ItemLayout                 mItemLayoutRemark, mTextActionTime;
    @ViewById
    BloodSugarReelView         mBloodSugarReelView;
    @ViewById
    public    View                       mBtnDelete;
    @Bean
    NotificationManagementUtility mNotificationManagementUtility;
    Rcd         mRcd;
    RcdDao      mRcdDao;
    DateTime    mBloodSugarChartCellDate;
    /**
     * mHintText also works as a sentinel: onClick, save and onChanged compare the value text
     * against it to tell "no value yet" from a number.
     */
    String      mSituation, mHintText = "点此处输入\n您的血糖值";
    /**
     * Values 1 and 2 mean the screen was opened from a reminder; any other value skips the
     * reminder reporting in afterViews.
     */
    int         mFromTipType;
    boolean mFromChartMain;
    /**
     * Measurement time being edited; save turns it into epoch millis for the record's action time.
     */
    private DateTime mDateTime;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout's root layout_ attributes have no parent to apply to.
        return inflater.inflate(R.layout.fragment_record_bloodsugar, null);
    }


    /**
     * Must run after view injection, because it touches mBtnDelete; afterViews calls it first for
     * that reason.
     */
    public void initData() {
        Intent intent = getActivity().getIntent();
        mRcd = (Rcd) intent.getSerializableExtra("mRcd");
        mSituation = intent.getStringExtra("mSituation");
        mFromChartMain = intent.getBooleanExtra("mFromChartMain", false);
        mBloodSugarChartCellDate = (DateTime) intent.getSerializableExtra("mBloodSugarChartCellDate");
        mFromTipType = intent.getIntExtra("mFromTipType", 0);
        // Edit mode is decided only by whether the "mRcd" extra is present.
        isUpdate = mRcd != null;
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        if (isUpdate) {
            // The action time is stored as an epoch-millis string, the same form save writes, so a
            // non-numeric value would throw here.
            mDateTime = new DateTime(Long.parseLong(mRcd.getAction_time()));
        } else {
            mDateTime = DateTime.now();
            mRcd = new Rcd();
        }

        // The delete button is shown only when editing, and only if the layout provides it.
        if (mBtnDelete != null&& isUpdate) {
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDelete.setOnClickListener(this);
        }
    }

    @AfterViews
    void afterViews() {
        initData();

        // The gradient set here is the starting colour; onChanged replaces it with colours from
        // the management goal.
        mBloodSugarReelView.setMaxValue(mMaxValue);
        mBloodSugarReelView.setGradientColor(0xFF21D18D, 0xFF36E9F7);

        String[] _situations = new String[]{"凌晨", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "随机"};
        mSituations = Arrays.asList(_situations);
        // One 1-pixel-high empty page is added per situation, nine in all, so the ViewPager can
        // drive the tab strip without showing any content.
        List<View> views = new ArrayList<View>();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < _situations.length; i++) {
            View view = new View(activity);
            view.setLayoutParams(params);
            views.add(view);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        mEmptyViewPager.setAdapter(adapter);
        mTabLayout.setViewPager(mEmptyViewPager, mSituations);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Turns the tab title into its situation code; the measure time is reset to that
                // situation's default only after the initial positioning.
                mSituation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituations.get(position));
                mEmptyViewPager.setCurrentItem(position);
                if (isInvokeAfterViews)
                    setDefaultMeasureTime();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mBloodSugarReelView.setOnReelChangedListener(this);

        // When editing, situation, random situation, remark and value are all taken from the
        // stored record so that save writes them back unchanged unless the user edits them.
        if (isUpdate) {
            BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
            mSituation = bloodSugarContent.bldsugar_situation;
            mRandomSituation = bloodSugarContent.getRandomSituation();
            mRemark = mRcd.getNotes();
            mDefaultValue = bloodSugarContent.getBloodSugarValue();

            mItemLayoutRemark.getTextRight1().setText(mRcd.getNotes());
            //设置血糖结果提示
            String tips = NewBloodSugarLevelTipView.getValueLevel(mRcd, activity);
            if (TextUtils.isEmpty(tips))
                mTextTips.setVisibility(View.GONE);
            else {
                mTextTips.setVisibility(View.VISIBLE);
                mTextTips.setText(Html.fromHtml(tips));
            }
        } else if (Utility.isNull(mSituation))
            mSituation = BloodSugarContent.getRcdBloodSugarSituation();
        mBloodSugarReelView.setValue(mDefaultValue);
        mTextActionTime.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd HH:mm"));


        // The listener is attached before setChecked so the restored state goes through the same
        // path; the explicit visibility branch below still sets the mg/dl line in case no change
        // event fires.
        mSwitchUnitExchange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTextBloodSugarValueDL.setVisibility(View.VISIBLE);
                    SharedPreferencesUtility.put(activity, SHARE_UNIT_MGDL, true);
                } else {
                    mTextBloodSugarValueDL.setVisibility(View.GONE);
                    SharedPreferencesUtility.put(activity, SHARE_UNIT_MGDL, false);
                }
            }
        });
        boolean isShowDGDL = SharedPreferencesUtility.getBoolean(activity, SHARE_UNIT_MGDL, false);
        mSwitchUnitExchange.setChecked(isShowDGDL);
        if (isShowDGDL)
            mTextBloodSugarValueDL.setVisibility(View.VISIBLE);
        else
            mTextBloodSugarValueDL.setVisibility(View.GONE);
        //说明是通过血糖图表选择的时间点过来的
        if (!isUpdate && !Utility.isNull(mBloodSugarChartCellDate)) {
            mDateTime = mBloodSugarChartCellDate.withTime(mDateTime.getHourOfDay(), mDateTime.getMinuteOfHour(), 0, 0);
            setDefaultMeasureTime();
        }
        // Entry from a reminder reports the source (1 for the push, 2 for the popup), clears the
        // reminder preference flag and stops any playing sound.
        if (mFromTipType == 2 ||
                mFromTipType == 1) {
            ActionInfo mActionInfo = new ActionInfo(2);
            mActionInfo.param1 = "manual";
            switch (mFromTipType) {
                case 1:
                    mActionInfo.param2 = "remind_push";
                    break;
                case 2:
                    mActionInfo.param2 = "remind_popup";
                    break;
            }
            PYApplication.mReport.saveOnClick(activity, mActionInfo);

            SharedPreferencesUtility.put(activity, "TIP_2_RECORD_BLOOD_SUGAR_KEY", false);
            MediaPlayerUtility.getInstance(activity).stop();
        }
        mNotificationManagementUtility.cancelNotification(18948626);

        mTextBloodSugarValue.setOnClickListener(this);
        mItemLayoutRemark.setOnClickListener(this);
        mImageKeyboard.setOnClickListener(this);
        mTextActionTime.setOnClickListener(this);

        // Tab positioning runs deferred, not inline, through positionSituationBackground.
        positionSituationBackground();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The value text and the keyboard icon both open the same keypad overlay, built once and
        // then reused; a hint is first swapped for "0.0" in the large size.
        if (id == R.id.mTextBloodSugarValue || id == R.id.mImageKeyboard) {
            String value = mTextBloodSugarValue.getText().toString().trim();
            if (mHintText.equals(value)) {
                mTextBloodSugarValue.setText("0.0");
                mTextBloodSugarValue.setTextSize(mBloodSugarValueMaxTextSize);
            }

            if (mBloodSugarValueInputView == null) {
                mBloodSugarValueInputView = BloodSugarValueInputView_.build(activity);
                mBloodSugarValueInputView.setOnBloodSugarCommitListener(this);
            }
            mBloodSugarValueInputView.show();
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10078", "1001", 160));
        } else if (id == R.id.mItemLayoutRemark) {
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10139", "1000", 88));
            if (mBloodSugarRemarkView == null) {
                mBloodSugarRemarkView = BloodSugarRemarkView_.build(activity);
                mBloodSugarRemarkView.setOnBloodSugarRemarkCommitListener(this);
            }
            // mSituation must be non-null here; code "8" tells the remark overlay to offer the
            // random-situation field.
            mBloodSugarRemarkView.setInfo(mSituation.equals("8"), mRandomSituation, mRemark);
            mBloodSugarRemarkView.show();
        } else if (id == R.id.mTextActionTime) {
            // The wheel writes into the time label and reports back through onValueSelected;
            // future times are not offered.
            mWheelViewUtility.showDateNotAllowFuture(activity, "请选择测量时间", mTextActionTime.getTextLeft1(), ":", mDateTime, this);
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10137", "1000", 88));
        } else if (id == R.id.mBtnDelete) {
            final DialogExt dialog = DialogUtility.confirm(activity, "确认删除当前记录吗？");
            // The modify time is stamped when the dialog opens, so it changes on the in-memory
            // record even if the user cancels.
            if (!Utility.isNull(mRcd))
                mRcd.setLastModifyTime(CalendarUtility.getCurrentWithoutMill());
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A delete is saved through the same path as an edit: the record stays in the
                    // table with deleted "0" and state "2", and upload2Server sends it.
                    mRcd.setDeleted("0");
                    mRcd.setState("2");
                    upload2Server();
                    dialog.dismiss();
                }
            });
        }

        // Runs after every branch, so the base fragment also sees each click.
        super.onClick(view);
    }

    public void save() {
        String bloodSugarValue = mTextBloodSugarValue.getText().toString().trim();
        // A reading of "0.0" or the hint text counts as no input, and nothing is written.
        if ("0.0".equals(bloodSugarValue) || mHintText.equals(bloodSugarValue)) {
            UIUtility.toast(activity, "请输入血糖值");
            return;
        }
        if (!isUpdate) {
            // A new record gets a fresh Rcd here, replacing the one from initData, with creation
            // time and owner set.
            mRcd = new Rcd();
            mRcd.setCreateTime(System.currentTimeMillis() + "");
            mRcd.setUserId(mPatient.getUserIdStr());
        }
        // The situation is taken from the current tab, not from mSituation, so whatever tab is
        // shown is what gets saved.
        mSituation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituations.get(mTabLayout.getCurrentTab()));
        BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
        bloodSugarContent.bldsugar_value = bloodSugarValue;
        bloodSugarContent.bldsugar_situation = mSituation;
        if (mSituation.equals("8")) {
            bloodSugarContent.setRandomSituation(mRandomSituation);

        }
        mRcd.setContent(JSONObjectUtility.GSON.toJson(bloodSugarContent));
        mRcd.setActionTime(mDateTime.getMillis() + "");
        mRcd.setNotes(mRemark);

        // The time check comes after the fields are copied into mRcd, but it returns before
        // anything is written, so an edit stays only in memory.
        if (Long.parseLong(mRcd.getAction_time()) > System.currentTimeMillis()) {
            DialogUtility.tip(activity, "不能选择未来的时间");
            return;
        }

        if (mBloodSugarValueInputView != null && mBloodSugarValueInputView.isShown())
            UIUtility.removeView(activity, mBloodSugarValueInputView);
        if (TextUtils.isEmpty(mRcd.getCreate_time())) {
            mRcd.setCreateTime(System.currentTimeMillis() + "");
        }
        // Save sets deleted "1" where delete sets "0"; both set state "2".
        mRcd.setDeleted("1");
        mRcd.setState("2");
        mRcd.setType(getRecordType() + "");
        // Every save, of a new record or an edit, is modified now.
        mRcd.setLastModifyTime(CalendarUtility.getCurrentWithoutMill());
        upload2Server();
    }

    /**
     * A UUID is given to records that lack one; the Uuid lookup in the sync callback depends on
     * it.
     */
    public void upload2Server() {
        if (Utility.isNull(mRcd)) {
            return;
        }
        if (Utility.isNull(mRcd.getUuid()))
            mRcd.setUuid(UUID.randomUUID().toString());
        // The operation type is worked out before the write, from isUpdate and the deleted flag,
        // so the toast and event match what was asked for.
        final EventTypeRecord.OperateType operateType = EventTypeRecord.getOperateType(isUpdate, mRcd.getDeleted());
        boolean saved = false;
        try {
            // Only a positive row id from insertOrReplace counts as success. A zero or negative id,
            // or an exception from the write, shows the failure toast.
            if (mRcdDao.insertOrReplace(mRcd) > 0) {
                saved = true;
                onOperateSuccess(operateType);
                // With a network, the event is posted only after the upload callback reloads the
                // record by UUID, so listeners get the row as the sync left it; without one it is
                // posted at once.
                if (mNetManager.checkNetwork()) {
                    SyncService_.getInstance_(activity).uploadLocalRecord2Server(new IntentServiceResultReceiver.Receiver() {
                        @Override
                        public void onReceiveResult(int resultCode, Bundle resultData) {
                            mRcd = mRcdDao.queryBuilder()
                                    .where(RcdDao.Properties.Uuid.eq(mRcd.getUuid()))
                                    .unique();
                            sendRecordEvent(mRcd, operateType);
                        }
                    });
                } else
                    sendRecordEvent(mRcd, operateType);
            } else {
                onOperateFailed(operateType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The saved flag stops a failure toast after a write that succeeded, when the
            // exception comes later from the success or sync path.
            if (!saved) onOperateFailed(operateType);
        }
    }

    /**
     * The parameter shadows the field, so the event carries the record passed in; its tag is the
     * record type from getRecordType.
     */
    public void sendRecordEvent(Rcd mRcd, EventTypeRecord.OperateType type) {
        EventTypeRecord eventTypeRecord = new EventTypeRecord();
        eventTypeRecord.setTag(getRecordType());
        eventTypeRecord.setOperateType(type);
        eventTypeRecord.setObject(mRcd);
        EventBus.getDefault().post(eventTypeRecord);
    }

    @UiThread
    public void onOperateSuccess(EventTypeRecord.OperateType type) {
        String tips = "添加";
        if (type == EventTypeRecord.OperateType.DELETE) {
            tips = "删除";
            onReportDeleteSuccess();
            getActivity().finish();
        } else {
            if (type == EventTypeRecord.OperateType.UPDATE)
                tips = "修改";
            onReportSaveOrUpdate();
            onSaveSuccess(tips);
        }
        UIUtility.toast(activity, String.format("记录%s成功", tips));
    }

    /**
     * Update and add differ only in action code, 27 against 2; param1 changes from "manual" when
     * the content's device_type is "1".
     */
    public void onReportSaveOrUpdate() {
        ActionInfo mActionInfo = new ActionInfo();
        if (isUpdate) {
            mActionInfo.pageId = "10078";
            mActionInfo.moduleId = "1001";
            mActionInfo.action_code = 27;
            mActionInfo.param1 = "manual";
            if (mRcd.getContent(BloodSugarContent.class).device_type.equals("1"))
                mActionInfo.param1 = "yuyue780blue";
        } else {
            mActionInfo.pageId = "10078";
            mActionInfo.moduleId = "1001";
            mActionInfo.action_code = 2;
            mActionInfo.param1 = "manual";
            if (mRcd.getContent(BloodSugarContent.class).device_type.equals("1"))
                mActionInfo.param1 = "yuyue780blue";
        }
        setBloodActionInfoParam2(mActionInfo);
        PYApplication.mReport.saveOnClick(activity, mActionInfo);
    }

    /**
     * Maps situation codes "1" to "9" to report labels, for example "5" to "beforeDinner"; any
     * other code leaves param2 unset.
     */
    private void setBloodActionInfoParam2(ActionInfo mActionInfo) {
        if (mSituation.equals("1"))
            mActionInfo.param2 = "beforeBreakfast";
        else if (mSituation.equals("2"))
            mActionInfo.param2 = "afterBreakfast";
        else if (mSituation.equals("3"))
            mActionInfo.param2 = "beforeLunch";
        else if (mSituation.equals("4"))
            mActionInfo.param2 = "afterLunch";
        else if (mSituation.equals("5"))
            mActionInfo.param2 = "beforeDinner";
        else if (mSituation.equals("6"))
            mActionInfo.param2 = "afterDinner";
        else if (mSituation.equals("7"))
            mActionInfo.param2 = "beforeSleep";
        else if (mSituation.equals("8"))
            mActionInfo.param2 = "randomRec";
        else if (mSituation.equals("9"))
            mActionInfo.param2 = "am3Stub";
    }

    /**
     * Same report shape as a save, with action code 20.
     */
    private void onReportDeleteSuccess() {
        ActionInfo mActionInfo = new ActionInfo();
        {
            mActionInfo.pageId = "10078";
            mActionInfo.moduleId = "1001";
            mActionInfo.action_code = 20;
            mActionInfo.param1 = "manual";
            if (mRcd.getContent(BloodSugarContent.class).device_type.equals("1"))
                mActionInfo.param1 = "yuyue780blue";
        }
        setBloodActionInfoParam2(mActionInfo);
        PYApplication.mReport.saveOnClick(activity, mActionInfo);
    }

    @UiThread
    public void onOperateFailed(EventTypeRecord.OperateType type) {
        String tips = "添加";
        if (type == EventTypeRecord.OperateType.DELETE)
            tips = "删除";
        else if (type == EventTypeRecord.OperateType.UPDATE)
            tips = "修改";
        onSaveFailed(tips);
    }

    public void onSaveFailed(String tips) {
        UIUtility.toast(activity, String.format("记录%s失败", tips));
    }

    /**
     * Waits 200 ms on a background thread, then hands off to the UI thread, so the tab strip has
     * been laid out before it is moved.
     */
    @Background(delay = 200)
    void positionSituationBackground() {
        positionSituation();
    }

    @UiThread
    void positionSituation() {
        // BLOOD_SUGAR_SITUATION is looked up here by code, so it must also hold code-to-title
        // entries; a code with no title gives index -1.
        mEmptyViewPager.setCurrentItem(mSituations.indexOf(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituation)));
        mTabLayout.setCurrentTab(mSituations.indexOf(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(mSituation)));
        isInvokeAfterViews = true;
    }

    /**
     * Code "8" (random) takes a part of the current time from CalendarUtility, and the other codes
     * take a fixed time from BLOOD_SUGAR_AUTO_TIME. Either way it is joined to the current date; a
     * result later today is pulled back to now.
     */
    void setDefaultMeasureTime() {
        String time;
        if (mSituation.equals("8"))
            time = CalendarUtility.getCurrentDate(11, 16);
        else
            time = BloodSugarContent.BLOOD_SUGAR_AUTO_TIME.get(mSituation);
        String date = formatString(mDateTime.toString("yyyy-MM-dd"), " ", time);
        mTextActionTime.getTextLeft1().setText(date);
        mDateTime = new DateTime(CalendarUtility.getLongTimeMillis(date));
        if (CalendarUtility.isToday(mDateTime) && mDateTime.isAfterNow()) {
            mDateTime = DateTime.now();
            mTextActionTime.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd HH:mm"));
        }
    }


    /**
     * The level comes from the management goal, using the saved situation and the value parsed
     * from the stored text, which save has already checked is not the hint.
     */
    public void onSaveSuccess(String type) {

        BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
        UIUtility.addView(activity, NewBloodSugarLevelTipView_.build(activity).setIndex(mManageGoalUtility.getManageGoalEntity()
                .getBloodSugarLevel(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value)), mRcd, mDateTime), R.anim.scale_fade_in, true, false);
    }

    @Click
    public void mTextTips() {
        BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
        UIUtility.addView(activity, NewBloodSugarLevelTipView_.build(activity).setIndex(mManageGoalUtility.getManageGoalEntity()
                .getBloodSugarLevel(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value)), mRcd, mDateTime, false), R.anim.scale_fade_in, true, false);
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        mDateTime = new DateTime(CalendarUtility.getLongTimeMillis(formatString(value[0], " ", value[1], ":", value[2])));
        mTextActionTime.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd HH:mm"));
    }

    public int getRecordType() {
        // Used both as the stored record type and as the tag of posted events.
        return RecordType.BLOOD.intVal();
    }

    @Override
    public void onBloodSugarInputChange(float bloodSugarValue) {
        mBloodSugarReelView.setValue(bloodSugarValue);
    }


    @Override
    public void onBloodSugarRemarkComplete(String remark, String randomSituation) {
        mRemark = remark;
        mRandomSituation = randomSituation;
        mItemLayoutRemark.getTextRight1().setText(remark);
    }

    @Override
    public boolean onBackPressed() {
        boolean backHandled = true;
        if (mBloodSugarValueInputView != null && mBloodSugarValueInputView.isShown())
            mBloodSugarValueInputView.close();
        else if (mBloodSugarRemarkView != null && mBloodSugarRemarkView.isShown())
            mBloodSugarRemarkView.close();
        else
            backHandled = false;
        return backHandled;
    }

    @Override
    public void onChanged(float value) {
        // Values above 33 are clamped, so a reel value of 40 is shown as 33.0.
        if (value > 33f)
            value = 33f;
        value = (float) Utility.formatDouble(value, 1);
        // The mg/dl line multiplies by 18: a value of 5.6 shows as "100.8 mg/dl".
        float dlValue = value * 18f;
        int[] color = mManageGoalUtility.getManageGoalEntity().getBloodSugarReelColor(mSituation, Utility.formatDouble(value, 1));
        mBloodSugarReelView.setGradientColor(color[0], color[1]);
        // Zero puts the hint back in the small size, which save and onClick then treat as "no
        // value".
        if (value == 0) {
            mTextBloodSugarValue.setText(mHintText);
            mTextBloodSugarValue.setTextSize(mBloodSugarValueMinTextSize);
        } else {
            mTextBloodSugarValue.setText("" + value);
            mTextBloodSugarValue.setTextSize(mBloodSugarValueMaxTextSize);
        }
        mTextBloodSugarValueDL.setTextColor(mManageGoalUtility.getManageGoalEntity().getBloodSugarValueColor(mSituation, Utility.formatDouble(value, 1)));
        mTextBloodSugarValueDL.setText(Html.fromHtml(formatString(String.format(Locale.getDefault(), "%.1f", dlValue), "<font color='#111111'> mg/dl</font>")));
    }

}
