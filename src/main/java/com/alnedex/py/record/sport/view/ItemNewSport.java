/*
 * Shows one sport record as a clickable row. setData reads the record's SportContent, fills in the
 * duration, name and type icon, and writes the adjusted content back into the record. inject
 * inflates the layout, and afterViews attaches the click handler; both are called from
 * ItemNewSport_, which also binds the views. A click opens RcdSportActivity_ with the record last
 * given to setData.
 */
package com.alnedex.py.record.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.py.R;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;

import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ItemNewSport extends LinearLayout implements View.OnClickListener {

    /**
     * Icon for each exercise_type code. The keys run from 0 to 11 without gaps, so size() works as
     * the upper bound that setData checks.
     */
    public static final HashMap<Integer, Integer> mIconMap = new HashMap<Integer, Integer>();

    static {
        mIconMap.put(0, R.drawable.sport_other_light);
        mIconMap.put(1, R.drawable.sport_walking_light);
        mIconMap.put(2, R.drawable.sport_run_light);
        mIconMap.put(3, R.drawable.sport_bike_light);
        mIconMap.put(4, R.drawable.sport_step_light);
        mIconMap.put(5, R.drawable.sport_jiawu_light);
        mIconMap.put(6, R.drawable.sport_outside_light);
        mIconMap.put(7, R.drawable.sport_mechine_light);
        mIconMap.put(8, R.drawable.sport_swim_light);
        mIconMap.put(9, R.drawable.sport_ball_light);
        mIconMap.put(10, R.drawable.sport_xiuxian_light);
        mIconMap.put(11, R.drawable.sport_dance_light);
    }

    @ViewById
    ImageView mIvSportAvatar;
    @ViewById
    TextView mTvSportTimeCount;
    @ViewById
    TextView mSportType;
    @ViewById
    TextView mSportCalorie;
    /**
     * Record last passed to setData; until then it is null, and a click passes null to the
     * activity.
     */
    private Rcd mRcd;

    public ItemNewSport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemNewSport(Context context) {
        super(context);
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.item_new_sport, this);
    }

    @AfterViews
    void afterViews() {
        // The listener is on the row layout inside the inflated content, and onClick checks for
        // that same id.
        findViewById(R.id.lyt_item_new_sport).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyt_item_new_sport) {
            RcdSportActivity_.intent(getContext()).mRcd(mRcd).start();
        }
    }

    /**
     * A missing, non-numeric or out-of-range exercise_type is shown with the type 0 icon. Any
     * other failure, such as absent content, is caught and printed, and the name and icon fall
     * back to 其它.
     */
    public void setData(Rcd rcd) {
        try {
            // Stored first, so a click still opens this record even when reading its content fails
            // later.
            mRcd = rcd;
            SportContent content = rcd.getContent(SportContent.class);
            String exerciseDuration = content.exercise_duration;
            if (CommonUtility.Utility.isNull(exerciseDuration)) {
                exerciseDuration = "0";
            }
            // A missing duration is shown as 0分钟.
            mTvSportTimeCount.setText(exerciseDuration + "分钟");
            if (CommonUtility.Utility.isNull(content.exercise_name)) {
                // type_name is set too, and both defaults are saved into the record at the end.
                content.type_name = "其它";
                content.exercise_name = "其它";
            }

            int exerciseType;
            try {
                exerciseType = Integer.parseInt(content.exercise_type);
            } catch (NumberFormatException nfe) {
                exerciseType = 0;
            }

            mSportType.setText(content.exercise_name);
            // A type outside the map is shown with the type 0 icon.
            if (exerciseType < 0 || mIconMap.size() <= exerciseType) {
                exerciseType = 0;
            }
            if (mIconMap.size() > exerciseType) {
                mIvSportAvatar.setImageResource(mIconMap.get(exerciseType));
            }
            // The content, with any defaults filled in above, is serialised with Gson back into
            // mRcd, so those defaults reach RcdSportActivity_ on click.
            mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        } catch (Exception e) {
            e.printStackTrace();
            mSportType.setText("其它");
            mIvSportAvatar.setImageResource(mIconMap.get(0));
        }
    }
}
