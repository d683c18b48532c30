/*
 * Shows the latest examination record as a row of thumbnails of its uploaded pictures, or an
 * empty-state tip when there is none. afterView sets the title and starts getDataByDB. Its
 * background query passes the list to setData on the UI thread through the underscore subclass.
 * Clicks open the check entry screen with a logged report action, or open the history list.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

/**
 * 检查记录
 *
 */
@EViewGroup
public class RecordCheckCardView extends BaseRecordCardView {

    public RecordCheckCardView(Context context) {
        super(context);
    }

    public RecordCheckCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    @Background
    public void getDataByDB() {
        List<Rcd> rcds = getRcdData(RecordType.EXAM.intVal());
        setData(rcds);
    }

    @UiThread
    public void setData(List<Rcd> rcds) {
        if (rcds != null && rcds.size() > 0) {
            showDataView();
            // This card uses the picture row in place of the number row and the description, so
            // those two are hidden.
            mLayoutContainer.setVisibility(View.VISIBLE);
            mLinearHorizontal.setVisibility(View.GONE);
            mTextDesc.setVisibility(View.GONE);
            Rcd mRcd = rcds.get(0);
            String[] pictures = mRcd.getUploadPictures();
            if (!CommonUtility.Utility.isNull(pictures) && pictures.length > 0) {
                // Clearing first keeps a repeated setData from appending a second set of
                // thumbnails. When the record has no pictures this branch is skipped, and the
                // container keeps what it already holds.
                mLayoutContainer.removeAllViews();
                int widthPixel = getResources().getDimensionPixelOffset(R.dimen.size_dp_42);
                // Width comes from the size_dp_42 dimension and height fills the container. One
                // params object, with the size_dp_3 right margin, is reused for every thumbnail.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixel, LayoutParams.MATCH_PARENT);
                params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.size_dp_3);
                // One ImageLoaderView is added per path, in array order, and FIT_XY stretches each
                // image to its box; three paths give three thumbnails.
                for (String path : pictures) {
                    ImageLoaderView imageLoaderView = new ImageLoaderView(getContext());
                    imageLoaderView.loadImage(path);
                    imageLoaderView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mLayoutContainer.addView(imageLoaderView, params);
                }
            }
        } else {
            // Reached for a null list as well as an empty one.
            setTextEmptyTip("添加检查记录，让医生更准确的掌握您的健康状况~");
        }
    }

    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_check, "检查记录");
        getDataByDB();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLayoutOperation) {
            RcdCheckActivity_.intent(getContext()).start();
            PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 262));
        } else if (v.getId() == R.id.mFlexContainer) {
            go2HistoryList(8);
        }
    }
}
