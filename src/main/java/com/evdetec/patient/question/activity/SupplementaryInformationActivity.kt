/*
 * Edits the patient's birthday, diabetes type, treatment plan and complications, saves them to the
 * server, then opens AskQuestionActivity. initUI copies the starting values from mPatient into
 * working fields, so mPatient changes only after the server accepts the update. Birthday uses a
 * wheel dialog that calls back onValueSelected. The other three rows open ChooseActivity_ after
 * setting mType, and onEventMainThread uses mType to decide which field an incoming
 * EventTypeEditData updates. The treatment and complication rows are shown, required and sent only
 * while the diabetes type is 1 to 4.
 */
package com.evdetec.patient.question.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.evdetec.patient.R
import com.evdetec.patient.WKotlinBaseActivity
import com.alnedex.common.net.OnApiCallBackListener
import com.alnedex.common.net.ServiceManager
import com.alnedex.common.utility.CommonUtility
import com.alnedex.common.widget.ItemLayout
import com.alnedex.common.widget.wheel.utility.ThreeWheelView
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_
import com.alnedex.pd.api.IPatientNetService
import com.alnedex.pd.entity.ComplicationInfo
import com.alnedex.pd.event.EventTypeEditData
import com.alnedex.pd.patient.activity.ChooseActivity_
import com.alnedex.pd.user.entity.Patient

import org.joda.time.DateTime
import org.json.JSONObject

open class SupplementaryInformationActivity : WKotlinBaseActivity(), ThreeWheelView.OnWheelValueSelectedListener {
    /**
     * Current complication selection; the keys of its complications map become the preselected ids
     * when the chooser reopens.
     */
    var mComplicationInfo: ComplicationInfo? = null
    /**
     * Pipe-separated treatment ids, passed as the preselection to the treatment chooser.
     */
    var selectMutexIds: String? = null
    /**
     * Birthday in milliseconds: -1 until initUI, then replaced by the wheel selection.
     */
    var mBirthday: Long = -1
    /**
     * Working diabetes type; values 1 to 4 make isDiagnosis true and reveal the dependent rows.
     */
    var mDiabetesType: Int = -1
    /**
     * Sum of the selected treatment ids, sent as treatPlanIdV2.
     */
    var mTreatPlanIdV2: Int = -1
    /**
     * Complication value to send; it stays empty until a complication choice arrives, and while
     * empty it is neither sent nor stored.
     */
    var mComplicationInfoResult = ""
    /**
     * Row whose chooser was opened last (0 type, 1 treatment, 2 complications); events with any
     * other value are ignored.
     */
    var mType: Int = -1
    /**
     * Passed to the treatment chooser as its mutexIds.
     */
    var mutexIds = arrayOf<String>("1", "4")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplementary_information)
        afterViews()
    }

    protected fun afterViews() {
        initActionBar()
        mActionBar.setNavTitle("快问快答")
        mActionBar.setTextNavRight("确认")
        initUI()
        setClick()
    }

    fun initUI() {
        mBirthday = mPatient.birthdayByLong
        mDiabetesType = mPatient.diabetesTypeByInt
        mTreatPlanIdV2 = mPatient.treatPlanId
        findViewById<ItemLayout>(R.id.mItemLayoutBirthday).textRight2.text = mPatient.birthday
        findViewById<ItemLayout>(R.id.mItemLayoutDiabetesType).textRight2.text = mPatient.getDiabetesType(activity)
        // Must run after mDiabetesType is loaded, because visibility depends on it.
        setDiagnosisShow()
        findViewById<ItemLayout>(R.id.mItemLayoutTreatmentPlan).textRight2.text = mPatient.getManagementStyle(activity)
        selectMutexIds = mPatient.managementStyleStr
        mComplicationInfo = mPatient.complicationInfo
        findViewById<ItemLayout>(R.id.mItemLayoutComplication).textRight2.text = ComplicationInfo.getComplicationName(activity, mComplicationInfo)
    }

    fun setClick() {
        //保存
        mActionBar.navRightLayout.setOnClickListener { updatePatient() }
        //生日
        findViewById<ItemLayout>(R.id.mItemLayoutBirthday).setOnClickListener {
            // The wheel is created once and reused; its year range is the current year minus 120
            // up to the current year, with future dates disallowed.
            val today = DateTime.now()
            if (mWheelViewUtility == null)
                mWheelViewUtility = WheelViewUtility_.getInstance_(activity)
            mWheelViewUtility.setYear(today.year - 120, today.year)
            mWheelViewUtility.getWheelView().isAllowFutureDate(false)
            // Passing this activity as the listener makes the selected date arrive in
            // onValueSelected.
            mWheelViewUtility.showWheelViewYMD(activity, "选择出生日期", findViewById<ItemLayout>(R.id.mItemLayoutBirthday).textRight2, "-",
                    this@SupplementaryInformationActivity, mWheelViewUtility.itemEntityYear, mWheelViewUtility.itemEntityMonth, mWheelViewUtility.itemEntityDay)
        }
        //糖尿病类型
        findViewById<ItemLayout>(R.id.mItemLayoutDiabetesType).setOnClickListener {
            // mType is set before launching so the returning event is routed here; the chooser's
            // data id is "11" when gender is 1 and "10" otherwise.
            mType = 0
            val dataId: String
            if (mPatient.gender == 1)
                dataId = "11"
            else
                dataId = "10"
            ChooseActivity_.intent(activity)
                    .mDataId(dataId)
                    .mTitle("糖尿病类型")
                    .isNeedUpload(false)
                    .changeKey("diabetesType")
                    .mSelectorId(CommonUtility.formatString(mDiabetesType))
                    .mPatient(mPatient)
                    .start()
        }
        //治疗方式
        findViewById<ItemLayout>(R.id.mItemLayoutTreatmentPlan).setOnClickListener {
            // The treatment chooser allows more than one choice and receives mutexIds and the
            // current selectMutexIds.
            mType = 1
            ChooseActivity_
                    .intent(activity)
                    .mDataId("36")
                    .mutexIds(mutexIds)
                    .mTitle("治疗方式")
                    .isSingle(false)
                    .isNeedUpload(false)
                    .changeKey("diabetesType")
                    .mSelectorId(selectMutexIds)
                    .mPatient(mPatient)
                    .start()
        }
        //并发症
        findViewById<ItemLayout>(R.id.mItemLayoutComplication).setOnClickListener {
            mType = 2
            complication()
        }
    }

    private fun complication() {
        // Builds the preselection string by appending the first component of each element of keys,
        // then "|"; keys 2 and 5 give "2|5|", and no complication info gives "".
        var selectId: String
        if (mComplicationInfo != null) {
            val stringBuilderIdItem = StringBuilder()
            val complicationBean = mComplicationInfo!!.complications
            // The !! throws if the complications map is null.
            val keys = complicationBean!!.keys
            if (keys != null) {
                for ((key) in keys) {
                    stringBuilderIdItem.append(key).append("|")
                }
            }
            selectId = stringBuilderIdItem.toString()
        } else {
            selectId = ""
        }
        ChooseActivity_
                .intent(activity)
                .mDataId("48")
                .isSingle(false)
                .isNeedUpload(false)
                .mTitle("并发症")
                .changeKey("complicationInfo")
                .mSelectorId(selectId)
                .mPatient(mPatient)
                .start()
    }

    /**
     * A null event is ignored; otherwise mType picks the field the event value updates.
     */
    @Throws(Throwable::class)
    fun onEventMainThread(event: EventTypeEditData?) {
        CommonUtility.DebugLog.e("9527", "快问快答--补充资料Event回调")
        if (event != null) {
            when (mType) {
                0 -> {
                    // The event value must be a numeric string for Integer.valueOf, and changing
                    // the type re-evaluates which dependent rows are visible.
                    mDiabetesType = Integer.valueOf(event.value)
                    setDiagnosisShow()
                    findViewById<ItemLayout>(R.id.mItemLayoutDiabetesType).textRight2.text = event.dataHashTable.get(event.value)
                }
                1 -> {
                    selectMutexIds = event.value
                    // Resets to 0 and sums the split ids: "1|4|" splits to ["1", "4"] after
                    // dropping the trailing empty piece, giving 5; an empty value leaves 0.
                    mTreatPlanIdV2 = 0
                    if (!TextUtils.isEmpty(event.value)) {

                        val str = event.value.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (s in str) {
                            mTreatPlanIdV2 += Integer.valueOf(s)
                        }
                    }
                    // A throwaway Patient formats the label from the new sum without changing
                    // mPatient.
                    val patient = Patient()
                    patient.setTreatPlanId(mTreatPlanIdV2)
                    findViewById<ItemLayout>(R.id.mItemLayoutTreatmentPlan).textRight2.text = patient.getManagementStyle(activity)
                }
                2 -> {
                    // The split ids build a fresh ComplicationInfo for the label; the string from
                    // getNewComplicationInfos is what updatePatient sends.
                    val str = event.value.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    mComplicationInfo = ComplicationInfo.createNewComplicationInfo(str)
                    var newComplicationInfos = mPatient.getNewComplicationInfos(mComplicationInfo)
                    mComplicationInfoResult = newComplicationInfos
                    findViewById<ItemLayout>(R.id.mItemLayoutComplication).textRight2.text =
                            ComplicationInfo.getComplicationName(activity, mComplicationInfo)
                }
            }
        }
    }

    //糖尿病类型是否为1~4
    fun isDiagnosis(): Boolean {
        return mDiabetesType == 1 || mDiabetesType == 2 || mDiabetesType == 3 || mDiabetesType == 4
    }

    fun setDiagnosisShow() {
        if (isDiagnosis()) {
            findViewById<ItemLayout>(R.id.mItemLayoutTreatmentPlan).visibility = View.VISIBLE
            findViewById<ItemLayout>(R.id.mItemLayoutComplication).visibility = View.VISIBLE
        } else {
            findViewById<ItemLayout>(R.id.mItemLayoutTreatmentPlan).visibility = View.GONE
            findViewById<ItemLayout>(R.id.mItemLayoutComplication).visibility = View.GONE
        }
    }

    //生日选择回调
    override fun onValueSelected(targetTextView: TextView?, vararg value: Any) {
        // Joins the three wheel values with "-" and parses them as yyyy-MM-dd; the same text is
        // shown in the birthday row.
        val birthday = value[0].toString() + "-" + value[1].toString() + "-" + value[2].toString()
        mBirthday = CommonUtility.CalendarUtility.getLongMillis(birthday, "yyyy-MM-dd")
        findViewById<ItemLayout>(R.id.mItemLayoutBirthday).textRight2.text = birthday
    }

    fun updatePatient() {
        // Checks the displayed row texts in order: birthday, type, then treatment and
        // complications only for types 1 to 4; the first gap shows a toast and stops.
        if (TextUtils.isEmpty(findViewById<ItemLayout>(R.id.mItemLayoutBirthday).textRight2.text)) {
            CommonUtility.UIUtility.toast(activity, "生日未填写")
            return
        } else if (TextUtils.isEmpty(findViewById<ItemLayout>(R.id.mItemLayoutDiabetesType).textRight2.text)) {
            CommonUtility.UIUtility.toast(activity, "糖型未填写")
            return
        } else if (isDiagnosis() && TextUtils.isEmpty(findViewById<ItemLayout>(R.id.mItemLayoutTreatmentPlan).textRight2.text)) {
            CommonUtility.UIUtility.toast(activity, "治疗方式未填写")
            return
        } else if (isDiagnosis() && TextUtils.isEmpty(findViewById<ItemLayout>(R.id.mItemLayoutComplication).textRight2.text)) {
            CommonUtility.UIUtility.toast(activity, "并发症未填写")
            return
        }

        val param: MutableMap<String, Any> = HashMap()
        param.put("birthday", mBirthday)
        param.put("diabetesType", mDiabetesType)
        // Treatment and complications are sent and stored only for types 1 to 4, matching which
        // rows are visible; complications also need a result from their chooser.
        if (isDiagnosis()) {
            param.put("treatPlanIdV2", mTreatPlanIdV2)
            if (!TextUtils.isEmpty(mComplicationInfoResult))
                param.put("complicationInfo", mComplicationInfoResult)
        }
        mApiProcess.executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(activity, IPatientNetService::class.java).updateUserProfile(
                param), object : OnApiCallBackListener<JSONObject>() {
            override fun onSuccess(o: JSONObject?) {
                //更新本地用户信息
                mPatient.setBirthday(mBirthday)
                mPatient.setDiabetesType(mDiabetesType)
                if (isDiagnosis()) {
                    mPatient.setTreatPlanId(mTreatPlanIdV2)
                    if (!TextUtils.isEmpty(mComplicationInfoResult))
                        mPatient.setComplicationInfo(mComplicationInfoResult)
                }
                mUserUtility.updateLocalUser(mPatient)
                //快问快答
                startActivity(Intent(activity, AskQuestionActivity::class.java))
                finish()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}
