/*
 * Lets the user attach up to four photos of an exam sheet to an EXAM record. When editing,
 * initData shows the pictures already stored on mRcd. The upload button opens a photo picker, and
 * its result arrives in onResultFileManager as one string to split. Saving copies the shown image
 * paths and the mDateTime millis into mRcd before the base click handler runs.
 */
package com.evdetec.patient.record.more.check.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLayout;
import com.alnedex.filechoose.activity.PhotoToolActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_rcd_check_picture)
public class RcdCheckActivity extends BaseRecordActivity {

    @ViewById(R.id.imageLayout)
    ImageLayout mImageLayout;
    private final int MAX_PIC_NUM = 4;

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mActionBar.setNavTitle("检查单照片");
        this.mRecordType = RecordType.EXAM.intVal();
        mImageLayout.setMaxPicNum(MAX_PIC_NUM);
        // Any exception while showing an existing record's pictures is only printed, so the screen
        // still opens.
        try {
            if (isUpdate) {
                String[] pictures = mRcd.getPictures();
                if (!CommonUtility.Utility.isNull(pictures)) {
                    mImageLayout.showPictures(pictures);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(2131559582)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.effectBtn_upload_pic:
                // The number of remaining picks is 4 - (getImageCount() - 1); for example, a count
                // of 3 allows 2 more.
                PhotoToolActivity.go2PhotoToolActivity(activity, false, 4 - (mImageLayout.getImageCount() - 1));
                break;
            case R.id.ll_nav_right:
                if (!isUpdate) mRcd = new Rcd();
                HashMap<View, String> imageViewHashMap = mImageLayout.getImageViewMap();
                // With no images the method returns before super.onClick, so the base handling
                // does not run for this save.
                if (CommonUtility.Utility.isNull(imageViewHashMap) || imageViewHashMap.size() == 0) {
                    CommonUtility.DialogUtility.tip(activity, "请先选择上传的照片");
                    return;
                }

                String[] strings = new String[imageViewHashMap.size()];
                int i = 0;
                // Only the map's String values are stored, in HashMap iteration order rather than
                // the order they are shown.
                for (String object : imageViewHashMap.values()) {
                    strings[i++] = object;
                }

                mRcd.setPictures(strings);
                mRcd.setAction_time("" + mDateTime.getMillis());
                break;
        }
        super.onClick(v);
    }

    @OnActivityResult(0)
    void onResultFileManager(int resultCode, @OnActivityResult.Extra("identity_filepath") String filePath) {
        if (!CommonUtility.Utility.isNull(filePath)) {
            // Several paths come back joined by "@@" in the identity_filepath extra; a result
            // rejected by the null check adds nothing.
            String[] strings = filePath.split("@@");
            mImageLayout.showPictures(strings);
        }
    }
}
