/*
 * Profile-completion step that collects an avatar, a nickname and a gender, pre-filled from
 * mPatient when one exists. Picking an image returns through onResultFileManager, which records
 * the local path and uploads it at once under request_1. go2Next then requires an avatar path and
 * a valid nickname and puts name and gender into mParams before calling updatePatientProfile.
 * onSuccess writes the confirmed values back into mPatient by request tag and saves the user
 * locally.
 */
package com.evdetec.patient.access.register.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.picturemanager.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 完善资料 昵称 性别
 */
@EFragment(R.layout.fragment_userinfo_complete_1)
public class UserInfoComplete1Fragment extends UserInfoCompleteBaseFragment {

    @ViewById
    ImageLoaderView mImageHeaderView;
    @ViewById
    CheckBox        mCheckMan;
    @ViewById
    CheckBox        mCheckFemale;
    @ViewById
    EditText        mEditNickName;
    /**
     * Holds either a non-default remote avatar or the local path of a freshly picked image;
     * go2Next refuses to continue while it is empty.
     */
    private String mFileHeader;
    public  String mNickName;
    /**
     * Gender code, 2 for the female box and 1 for the man box, matching how afterView reads
     * mPatient.gender.
     */
    private int    mGender = 1;

    @AfterViews
    public void afterView() {
        // Without a patient the views keep their layout defaults and mFileHeader stays empty.
        if (mPatient == null) {
            return;
        }
        if (!TextUtils.isEmpty(mPatient.avatar)) {
            mImageHeaderView.loadImage(mPatient.avatar);
            // A default avatar is shown but not copied into mFileHeader, so the user must still
            // pick a picture before go2Next passes.
            if (!mPatient.isDefaultAvatar()) {
                mFileHeader = mPatient.avatar;
            }
        }

        if (!TextUtils.isEmpty(mPatient.name)) {
            mEditNickName.setText(mPatient.name);
            CommonUtility.UIUtility.setEditTextSection2End(mEditNickName);
        }

        // Any gender other than 2, including 0, checks the man box.
        if (mPatient.gender == 2) {
            mCheckFemale.setChecked(true);
            mCheckMan.setChecked(false);
        } else {
            mCheckFemale.setChecked(false);
            mCheckMan.setChecked(true);
        }

    }

    /**
     * 提交昵称和性别
     */
    @Override
    public void go2Next() {
        if (TextUtils.isEmpty(mFileHeader)) {
            CommonUtility.UIUtility.toast(activity, "请选择头像");
            return;
        }
        mNickName = mEditNickName.getText().toString().trim();
        if (TextUtils.isEmpty(mNickName)) {
            CommonUtility.UIUtility.toast(activity, "请输入昵称");
            return;
        }

        // When this returns true the submit stops and mParams is left unchanged.
        if (Patient.isNameTooLong(activity, mNickName)) {
            return;
        }
        // Read from the boxes at submit time: female checked gives 2, anything else gives 1.
        mGender = mCheckFemale.isChecked() ? 2 : 1;
        mParams.put("name", mNickName);
        mParams.put("gender", mGender);
        // Name and gender reach mPatient only in onSuccess, once the request succeeds.
        updatePatientProfile();
    }

    private void updateUserAvatar(String path) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("type", 1);
        params.put("file", new File(path));
        // The response comes back to this fragment's onSuccess tagged request_1.
        mRequestInterceptor.request(activity, "/weitang/public/picture/upload", params, this, R.id.request_1, true, true);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                // mPatient keeps the uploaded URL from extendedProperties, while the image view
                // shows the local path held in mFileHeader.
                mPatient.avatar = event.getData().optJSONObject("extendedProperties").optString("url");
                mImageHeaderView.loadImage(mFileHeader);
                break;
            case R.id.request_0:
                mPatient.name = mNickName;
                mPatient.gender = mGender;
                break;
        }
        // Runs for every tag, including tags that match neither case.
        mUserUtility.updateLocalUser(mPatient);
    }

    @Override
    @Click({R.id.mImageHeaderView, R.id.mCheckMan, R.id.mCheckFemale})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mImageHeaderView:
                // onResultFileManager handles results with request code 0 and reads the
                // identity_filepath extra.
                MultiImageSelectorActivity.go2AlbumActivitySingleMode(fragment, true);
                break;

            case R.id.mCheckMan:
            case R.id.mCheckFemale:
                changeCheckBoxStatus(view);
                break;
        }
    }

    /**
     * Clears both boxes and then checks the clicked one, so they act as a radio pair and clicking
     * a checked box leaves it checked.
     */
    void changeCheckBoxStatus(View checkBox) {
        mCheckFemale.setChecked(false);
        mCheckMan.setChecked(false);
        ((CheckBox) checkBox).setChecked(true);

    }

    @OnActivityResult(0)
    public void onResultFileManager(int resultCode, @OnActivityResult.Extra("identity_filepath") ArrayList<String> filePath) {
        // A null or empty list leaves the current avatar unchanged, and only the first path is
        // used.
        if (!CommonUtility.Utility.isNull(filePath) && !filePath.isEmpty()) {
            mFileHeader = filePath.get(0);
            updateUserAvatar(filePath.get(0));
        }
    }
}
