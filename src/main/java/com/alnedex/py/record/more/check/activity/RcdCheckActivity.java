/*
 * Screen for recording an examination (EXAM type) as a set of up to MAX_PIC_NUM photos. The upload
 * button opens the multi-image picker, and its result comes back through onResultFileManager into
 * mImageLayout. When editing, the stored pictures are shown on start. On save, the current
 * pictures and the chosen time are copied into mRcd before the base class handles the click.
 */
package com.alnedex.py.record.more.check.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLayout;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.picturemanager.MultiImageSelectorActivity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RcdCheckActivity extends BaseRecordActivity {
    @ViewById
    ImageLayout mImageLayout;

    /**
     * Caps the photos both in mImageLayout and in the number the picker is asked to allow.
     */
    private final int MAX_PIC_NUM = 4;

    @Override
    protected void onResume() {

        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10088", "1000", 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcd_check_picture);
    }

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mActionBar.setNavTitle("记检查");
        mImageLayout.setMaxPicNum(MAX_PIC_NUM);

        // Only in update mode are the stored pictures loaded; any failure here is printed and the
        // screen still opens.
        try {
            if (isUpdate) {
                String[] pictures = mRcd.getUploadPictures();
                if (!CommonUtility.Utility.isNull(pictures)) {
                    mImageLayout.showPictures(pictures);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.effectBtn_upload_pic).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.effectBtn_upload_pic) {
            // The allowed count is MAX_PIC_NUM minus (getImageCount() - 1), so for example a count
            // of 3 lets the picker offer 4 - 2 = 2 more.
            MultiImageSelectorActivity.go2AlbumActivityMultiMode(activity, MAX_PIC_NUM - (mImageLayout.getImageCount() - 1));
        } else if (i == R.id.ll_nav_right) {
            if (!isUpdate) {
                // In update mode the loaded mRcd is modified in place, while a new record starts
                // from a fresh Rcd.
                mRcd = new Rcd();
            }
            HashMap<View, String> views = mImageLayout.getImageViewMap();
            // Returning here skips super.onClick, so a save with no photos stops after the tip.
            if (CommonUtility.Utility.isNull(views) || views.size() == 0) {
                CommonUtility.DialogUtility.tip(activity, "请先选择上传的照片");
                return;
            }

            String[] pictures = new String[views.size()];
            int m = 0;
            // Picture order follows HashMap value iteration, which need not match the order the
            // photos were chosen.
            for (String value : views.values()) {
                pictures[m] = value;
                m++;
            }

            mRcd.setPictures(pictures);


            mRcd.setActionTime(mDateTime.getMillis() + "");//保存选择的时间
        }
        // Runs for every click id, including the upload button, after any record fields have been
        // filled in.
        super.onClick(v);
    }

    @Override
    public int getRecordType() {
        return RecordType.EXAM.intVal();
    }

    /**
     * Request code 0 matches the picker launch above. A null path list leaves the shown pictures
     * unchanged, and resultCode is not checked.
     */
    @OnActivityResult(0)
    void onResultFileManager(int resultCode, @OnActivityResult.Extra("identity_filepath") ArrayList<String> filePath) {
        if (!CommonUtility.Utility.isNull(filePath)) {
            mImageLayout.showPictures(filePath);
        }
    }
}
