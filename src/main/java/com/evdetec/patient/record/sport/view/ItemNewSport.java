/*
 * Row view for one exercise record. setData reads the record's SportContent to show its duration,
 * name and type icon, and a tap opens RcdSportActivity with the same record. Rows come from
 * ItemNewSport_.build, which inflates item_new_sport and binds the annotated fields, so setData
 * works only after that.
 */
package com.evdetec.patient.record.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.sport.activity.RcdSportActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.sport.SportContent;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_new_sport)
public class ItemNewSport extends LinearLayout {

    /**
     * Maps exercise_type 0 to 11 to icons; setData looks up only types below the map size of 12.
     */
    public static final HashMap<Integer, Integer> mIconMap = new HashMap<Integer, Integer>();

    static {
        mIconMap.put(0, R.drawable.sport_other_light);
        mIconMap.put(1, R.drawable.icon_rcd_pedometer);
        mIconMap.put(2, R.drawable.sport_run_light);
        mIconMap.put(3, R.drawable.sport_bike_light);
        mIconMap.put(4, R.drawable.sport_xiuxian_light);
        mIconMap.put(5, R.drawable.sport_jiawu_light);
        mIconMap.put(6, R.drawable.sport_outside_light);
        mIconMap.put(7, R.drawable.sport_mechine_light);
        mIconMap.put(8, R.drawable.sport_swim_light);
        mIconMap.put(9, R.drawable.sport_ball_light);
        mIconMap.put(10, R.drawable.sport_step_light);
        mIconMap.put(11, R.drawable.sport_dance_light);


    }

    @ViewById(R.id.tv_new_sport_type)
    TextView mSportType;

    @ViewById(R.id.tv_new_sport_calorie)
    TextView mSportCalorie;

    @ViewById(R.id.tv_new_sport_time_count)
    TextView mTvSportTimeCount;

    @ViewById(R.id.iv_new_sport_avatar)
    ImageView mIvSportAvatar;

    private Rcd mRcd;

    public ItemNewSport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemNewSport(Context context) {
        super(context);
    }


    @Click(R.id.lyt_item_new_sport)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_item_new_sport:
                // Passes the record stored by setData, which is null if setData has not run.
                RcdSportActivity_.intent(getContext()).mRcd(mRcd).start();
                break;
        }
    }

    public void setData(Rcd rcd) {
        try {
            // Stored before any parsing, so a tap still opens the record even if the parsing below
            // throws.
            mRcd = rcd;
            SportContent content = rcd.getContent(SportContent.class);

            String duration = content.exercise_duration;

            // A missing duration is shown as 0分钟.
            if (CommonUtility.Utility.isNull(duration))
                duration = "0";

            mTvSportTimeCount.setText(duration + "分钟");

            // An empty exercise_name makes both names "其它". Because the content is written back
            // below, the record object carries these defaults afterwards.
            if (CommonUtility.Utility.isNull(content.exercise_name)) {
                content.type_name = "其它";
                content.exercise_name = "其它";
            }

            // A non-numeric exercise_type throws here, and the catch then leaves the name and icon
            // unset and skips the write-back, although the duration is already shown.
            int type = Integer.parseInt(content.exercise_type);

            mSportType.setText(content.exercise_name);
            if (mIconMap.size() > type) {

                mIvSportAvatar.setImageResource(ItemNewSport.mIconMap.get(type));

            }

            rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
