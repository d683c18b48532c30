/*
 * Adds usage reporting on top of the inherited food category screen. Banner clicks and each resume
 * are reported through PDApplication.mReport, and a banner click also opens the banner through
 * DonutsHeaderView. On destroy it uploads how long the screen was shown. The time comes from
 * mStartTimestamp, which prepare sets and onDestroy reads, so prepare has to run first; otherwise
 * the start is 0 and the duration equals the current epoch milliseconds.
 */
package com.alnedex.py.record.food.activity;

import android.view.View;

import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.food.activity.BaseFoodCategoryLibraryActivity;
import com.alnedex.py.R;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.EActivity;

/**
 * BaseFoodCategoryLibraryActivity的实现类,商业层代码
 */
@EActivity
public class FoodCategoryLibraryActivity extends BaseFoodCategoryLibraryActivity {

    /**
     * Serialized with Gson in onDestroy, so the field names become the JSON keys of the uploaded
     * content, and renaming a field changes what the server receives.
     */
    class FoodUploadData {
        private long food_select_time;// 开始展示时间
        private long read_stop_time;// 结束时间-开始时间
        private int type; //1001 标识食物
        private String uuid;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getFood_select_time() {
            return food_select_time;
        }

        public void setFood_select_time(long food_select_time) {
            this.food_select_time = food_select_time;
        }

        public long getRead_stop_time() {
            return read_stop_time;
        }

        public void setRead_stop_time(long read_stop_time) {
            this.read_stop_time = read_stop_time;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * 开始运行时间
     */
    private long mStartTimestamp;

    @Override
    public void prepare() {
        // Epoch milliseconds that onDestroy subtracts from the destroy time.
        mStartTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.mImageLoaderBanner) {
            // The Banner object is stored on the clicked view; if the view carries none, the click
            // is ignored.
            Banner banner = (Banner) CommonUtility.UIUtility.getObjFromView(v);
            if (CommonUtility.Utility.isNull(banner)) {
                return;
            }
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10069", "1001", 107, CommonUtility.formatString(Integer.valueOf(banner.getId())), banner.getTheme()));
            DonutsHeaderView.bannerClick(activity, banner);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is reported again.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10069", "1000", 88));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // For example, a start of 1,000,000 and a destroy at 1,045,000 give 45,000 ms.
        long readStopTime = System.currentTimeMillis() - mStartTimestamp;

        FoodUploadData foodUploadData = new FoodUploadData();
        foodUploadData.setType(1001);
        // 开始展示时间
        foodUploadData.setFood_select_time(mStartTimestamp);
        // 结束时间-开始时间
        foodUploadData.setRead_stop_time(readStopTime);
        // UUID
        foodUploadData.setUuid(UUID.randomUUID().toString());

        // The payload travels as a JSON string under "content", next to the fixed hospitalId and
        // type values, and each upload gets a new random UUID.
        Map<String, Object> mMapParam = NetUtility.getJSONPostMap()
                .params("hospitalId", 1)
                .params("type", 5)
                .params("content", CommonUtility.JSONObjectUtility.GSON.toJson(foodUploadData));

        // The handler is null, so no response is handled here.
        mRequestInterceptor.requestByHandler("/weitang/yidu/data/upload", mMapParam, null);
    }
}
