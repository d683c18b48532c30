/*
 * A question screen where the patient types a description and attaches up to MAX_PIC_NUM pictures,
 * above a summary row of their gender, age and diabetes type. Tapping the summary row opens
 * SupplementaryInformationActivity to edit those details. Tapping the image layout's add control
 * opens the multi-image album picker. Its result comes back through onActivityResult and is shown
 * in the same image layout. askQuestion refuses to go further while the description is empty.
 */
package com.evdetec.patient.question.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText

import com.evdetec.patient.R
import com.evdetec.patient.WKotlinBaseActivity
import com.alnedex.common.net.OnApiCallBackListener
import com.alnedex.common.net.ServiceManager
import com.alnedex.common.utility.CommonUtility
import com.alnedex.common.widget.ItemLayout
import com.alnedex.common.widget.effect.button.EffectColorButton
import com.alnedex.common.widget.image.ImageLayout
import com.alnedex.pd.api.IPatientNetService
import com.alnedex.picturemanager.MultiImageSelectorActivity

import org.json.JSONObject

open class AskQuestionActivity : WKotlinBaseActivity() {
    /**
     * Caps the pictures the image layout holds and sets how many the album picker may return.
     */
    private val MAX_PIC_NUM = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_question)
        afterViews()
    }

    protected fun afterViews() {
        initActionBar()
        mActionBar.setNavTitle("快问快答")
        initUI()
        setClick()
    }

    fun initUI() {
        findViewById<ImageLayout>(R.id.mImageLayout).setMaxPicNum(MAX_PIC_NUM)
        // Joins the gender, the age and the diabetes type label from mPatient into one line for
        // the summary row.
        findViewById<ItemLayout>(R.id.mItemLayoutUserInfo).textRight2.text = CommonUtility.formatString(mPatient.gender, "、", mPatient.age, "岁、", mPatient.getDiabetesType(
                activity))
    }

    fun setClick() {
        findViewById<ItemLayout>(R.id.mItemLayoutUserInfo).setOnClickListener {
            startActivity(Intent(activity, SupplementaryInformationActivity::class.java))
        }

        // The add control of the image layout opens the picker, and the button runs the
        // description check.
        findViewById<ImageLayout>(R.id.mImageLayout).addImage.setOnClickListener({ selectPhoto() })
        findViewById<EffectColorButton>(R.id.mBtnAskQuestion).setOnClickListener({ askQuestion() })
    }

    fun askQuestion() {
        // TextUtils.isEmpty treats both null and zero-length text as empty, so either one shows
        // the toast and stops the method.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.mEditDescription).text)) {
            CommonUtility.UIUtility.toast(this, "描述不能为空")
            return
        }

        val param: MutableMap<String, Any> = HashMap()
        mApiProcess.executeWithoutShowErrorAndDialog(this, ServiceManager.createService(activity, IPatientNetService::class.java).updateUserProfile(
                param), object : OnApiCallBackListener<JSONObject>() {
            override fun onSuccess(o: JSONObject?) {
            }
        })
    }

    fun getMAX_PIC_NUM(): Int {
        return MAX_PIC_NUM
    }

    fun selectPhoto() {
        // The picker limit is MAX_PIC_NUM minus (imageCount - 1): with imageCount 3 it is 9 - 2 =
        // 7 more pictures.
        MultiImageSelectorActivity.go2AlbumActivityMultiMode(activity, MAX_PIC_NUM - (findViewById<ImageLayout>(R.id.mImageLayout).imageCount - 1))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with a data intent is handled; the chosen paths are read from the
        // "identity_filepath" extra and shown only when isNull does not reject the list.
        if (requestCode == 0 && data != null) {
            val filePath = data.getStringArrayListExtra("identity_filepath")
            if (!CommonUtility.Utility.isNull(filePath)) {
                findViewById<ImageLayout>(R.id.mImageLayout).showPictures(filePath)
            }
        }
    }

}
