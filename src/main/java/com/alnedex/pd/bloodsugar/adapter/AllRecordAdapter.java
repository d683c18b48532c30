/*
 * Binds the rows of a pinned-section record list, where each row is either a date header (a
 * String) or a health record (an Rcd). The constructors fill the shared mResourceMap with one icon
 * per record type and fetch the medicine DAO. The adapter then calls
 * RecordViewHolder.populateItemView for each row. That method sets the fields every record has
 * (remark, time and icon), then branches on the numeric record type to fill the title, value, unit
 * and optional picture. Several branches fill in missing fields and write the content back into
 * the Rcd as JSON. Any exception raised while binding a record is caught and printed, so such a
 * row keeps whatever was set before the failure.
 */
package com.alnedex.pd.bloodsugar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.ImageUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.R;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.MedicineDao.Properties;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.adapter.BaseAllRecordAdapter;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.food.FoodMealBean;
import com.alnedex.pd.record.content.mood.MoodContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.utility.PDUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONObject;

import static com.alnedex.common.utility.CommonUtility.JSONObjectUtility.GSON;
import static com.alnedex.pd.record.content.bloodsugar.BloodSugarContent.BLOOD_SUGAR_SITUATION;

/**
 * The two constructors register the same type icons. The one taking a ManageGoalEntity also stores
 * the goal that colours blood sugar values for clients that are neither patient nor YiDu clients.
 */
@SuppressLint("InflateParams")
public class AllRecordAdapter extends BaseAllRecordAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Keys are exercise_type codes 0 to 11 read from exercise record JSON. Because the map is
     * static, every adapter instance shares it. A code with no entry falls back to
     * sport_other_light during binding.
     */
    public static final HashMap<Integer, Integer> mIconMap = new HashMap<Integer, Integer>();
    /**
     * Meal slot codes in the order of the day. They are stored as meal_situation, produced by the
     * hour-based fallback for meals and looked up in SITUATION_HASHMAP for the row title.
     */
    public static final String SITUATION_MORNING = "1";
    public static final String SITUATION_MORNING_MORE = "2";
    public static final String SITUATION_NOON = "3";
    public static final String SITUATION_NOON_MORE = "4";
    public static final String SITUATION_NIGHT = "5";
    public static final String SITUATION_NIGHT_MORE = "6";

    /**
     * Maps a meal slot code to its title text. A meal_situation outside "1" to "6" gives a null
     * lookup, which is then set as the title.
     */
    public static final HashMap<String, String> SITUATION_HASHMAP = new HashMap<String, String>();
    /**
     * MOODSTRINGS and MOODS_DRAWABLES are parallel arrays indexed by mood code. Binding clamps the
     * index to 1 to 5, so slot 0 of each is never displayed.
     */
    public static final String[] MOODSTRINGS = {"", "高兴", "生气", "悲伤", "忧郁", "一般"};
    public static final int[] MOODS_DRAWABLES = {0, R.drawable.mood_happy_press, R.drawable.mood_angry_press, R.drawable.mood_sad_press, R.drawable.mood_melancholia_press, R
            .drawable.mood_normal_press};

    /**
     * Medicine table DAO from the application's DaoSession. It is queried once for each drug or
     * insulin row bound.
     */
    private MedicineDao mDrugDao;
    /**
     * Stays null when the one-argument constructor is used. It is read only in the branch that
     * colours blood sugar values by goal.
     */
    private ManageGoalEntity mManageGoalEntity;

    static {
        // Runs once per class load, so the icon and meal-slot maps are filled before any adapter
        // exists.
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

        SITUATION_HASHMAP.put(SITUATION_MORNING, "早餐");
        SITUATION_HASHMAP.put(SITUATION_MORNING_MORE, "上午加餐");
        SITUATION_HASHMAP.put(SITUATION_NOON, "午餐");
        SITUATION_HASHMAP.put(SITUATION_NOON_MORE, "午餐加餐");
        SITUATION_HASHMAP.put(SITUATION_NIGHT, "晚餐");
        SITUATION_HASHMAP.put(SITUATION_NIGHT_MORE, "晚上加餐");
    }

    /**
     * Keys in mResourceMap are the record type written as a decimal string, which matches
     * rcd.getType() directly. For example, the DRUG type's intVal becomes its string form.
     * Exercise and pedometer records share the sport icon. Mood is registered with a drawable
     * rather than a raw SVG, and the mood branch later replaces that icon with the mood's own
     * drawable.
     */
    public AllRecordAdapter(Activity context) {
        super(context, RecordViewHolder.class);
        mResourceMap.put("" + RecordType.DRUG.intVal(), R.raw.svg_rcd_drug);
        mResourceMap.put("" + RecordType.INSULIN.intVal(), R.raw.svg_rcd_insulin);
        mResourceMap.put("" + RecordType.BLOOD.intVal(), R.raw.svg_rcd_sugar);
        mResourceMap.put("" + RecordType.EXERCISE.intVal(), R.raw.svg_rcd_sport);
        mResourceMap.put("" + RecordType.MEAL.intVal(), R.raw.svg_rcd_meal);
        mResourceMap.put("" + RecordType.EXAM.intVal(), R.raw.svg_rcd_check);
        mResourceMap.put("" + RecordType.MOOD.intVal(), R.drawable.icon_rcd_mood);
        mResourceMap.put("" + RecordType.PEDOMETER.intVal(), R.raw.svg_rcd_sport);

        // The cast requires the Activity's Application to be a PDApplication, otherwise
        // construction throws ClassCastException.
        mDrugDao = ((PDApplication) context.getApplication()).getDaoSession().getMedicineDao();
    }

    /**
     * Same registration as the one-argument constructor, plus the goal used for value colouring.
     */
    public AllRecordAdapter(Activity context, ManageGoalEntity mManageGoalEntity) {
        super(context, RecordViewHolder.class);
        this.mManageGoalEntity = mManageGoalEntity;

        mResourceMap.put("" + RecordType.DRUG.intVal(), R.raw.svg_rcd_drug);
        mResourceMap.put("" + RecordType.INSULIN.intVal(), R.raw.svg_rcd_insulin);
        mResourceMap.put("" + RecordType.BLOOD.intVal(), R.raw.svg_rcd_sugar);
        mResourceMap.put("" + RecordType.EXERCISE.intVal(), R.raw.svg_rcd_sport);
        mResourceMap.put("" + RecordType.MEAL.intVal(), R.raw.svg_rcd_meal);
        mResourceMap.put("" + RecordType.EXAM.intVal(), R.raw.svg_rcd_check);
        mResourceMap.put("" + RecordType.MOOD.intVal(), R.drawable.icon_rcd_mood);
        mResourceMap.put("" + RecordType.PEDOMETER.intVal(), R.raw.svg_rcd_sport);

        mDrugDao = ((PDApplication) context.getApplication()).getDaoSession().getMedicineDao();
    }

    /**
     * Holder whose views are reused across rows. Each bind therefore resets shared state, such as
     * arrow visibility and text colour, before the type branches change it.
     */
    public class RecordViewHolder extends BaseAllRecordAdapter.BaseRecordViewHolder {

        /**
         * The base holder binds first, so the views used below are ready. This method then
         * overrides them per record type.
         */
        @Override
        protected void populateItemView(View convertView, SectionRow item, int position) {
            super.populateItemView(convertView, item, position);
            Object obj = item.obj;
            if (obj instanceof Rcd) {
                Rcd rcd = (Rcd) obj;

                // Parsed outside the try block, so a non-numeric type throws NumberFormatException
                // out of this method instead of being printed.
                int type = Integer.parseInt(rcd.getType());
                try {
                    // Recycled views may still show a hidden arrow from a pedometer row or a
                    // coloured value from a blood row. Both are restored here for every record.
                    mArrowRight.setVisibility(View.VISIBLE);
                    mTextValue.setTextColor(Color.BLACK);
                    String remark = rcd.getNotes();
                    if (!Utility.isNull(remark)) {
                        mTextRemark.setText(remark);
                        mTextRemark.setVisibility(View.VISIBLE);
                    } else {
                        mTextRemark.setVisibility(View.GONE);
                    }

                    // action_time is epoch milliseconds as a string. It is shown as hour and
                    // minute in the DateTime default time zone.
                    mTextTime.setText(new StringBuilder(new DateTime(Long.parseLong(rcd.getAction_time())).toString("HH:mm")));
                    String content = rcd.getContent();

                    // An empty or missing content string leaves an empty JSON object. object.has
                    // then returns false, and exercise rows get the default sport icon.
                    JSONObject object = new JSONObject();
                    if (!Utility.isNull(content)) {
                        object = new JSONObject(content);
                    }
                    // The icon is set only for types present in mResourceMap. Other types keep
                    // whatever icon the recycled view already had.
                    if (!Utility.isNull(mResourceMap.get(rcd.getType()))) {
                        if (type == RecordType.EXERCISE.intVal()) {
                            if (object.has("exercise_type")) {
                                // The code is read as an int. For example, 3 maps to
                                // sport_bike_light, while 12 is absent, gives null, and falls back
                                // to sport_other_light.
                                Integer iconId = mIconMap.get(object.getInt("exercise_type"));
                                if (!Utility.isNull(iconId)) {
                                    mImageIcon.loadLocalDrawable(iconId);
                                } else {
                                    mImageIcon.loadLocalDrawable(R.drawable.sport_other_light);
                                }
                            } else {
                                mImageIcon.loadLocalDrawable(R.drawable.sport_other_light);
                            }
                        } else if (type == RecordType.BLOOD.intVal()) {
                            // Smart-device readings take priority over continuous readings. Only
                            // readings that are neither get the generic blood sugar icon.
                            BloodSugarContent tempContent = rcd.getContent(BloodSugarContent.class);
                            if (tempContent.isSmartData()) {
                                mImageIcon.loadSVGDrawable(R.raw.icon_blood_sugar_smart);
                            } else if (tempContent.isContinuousBlood()) {
                                mImageIcon.loadSVGDrawable(R.raw.svg_continuous_blood);
                            } else {
                                mImageIcon.loadSVGDrawable(mResourceMap.get(rcd.getType()));
                            }
                        } else {
                            mImageIcon.loadSVGDrawable(mResourceMap.get(rcd.getType()));
                        }
                    }
                    // ////body.血糖
                    if (type == RecordType.BLOOD.intVal()) {

                        BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        // The title uses the situation looked up here. An unknown situation
                        // replaces the stored bldsugar_situation with the map's value for the key
                        // "随机" before the content is saved back.
                        String mSituationString = BLOOD_SUGAR_SITUATION.get(bloodSugarContent.bldsugar_situation);
                        if (Utility.isNull(mSituationString)) {
                            bloodSugarContent.bldsugar_situation = BLOOD_SUGAR_SITUATION.get("随机");
                        }
                        // Writes the normalised content back into the record, so later reads of
                        // this Rcd see the filled-in situation.
                        rcd.setContent(GSON.toJson(bloodSugarContent));
                        mTextTitle.setText(CommonUtility.formatString(mSituationString, "血糖"));

                        // Shown with one decimal in the default locale. For example, "7" becomes
                        // 7.0 and "5.67" becomes 5.7. A non-numeric value throws and is caught
                        // below, leaving colour and unit unset.
                        float value = Float.parseFloat(bloodSugarContent.bldsugar_value);
                        mTextValue.setText(String.format(Locale.getDefault(), "%.1f", value));
                        int valueColor;

                        // Patient and YiDu clients colour by the content's own rule. Other clients
                        // colour against mManageGoalEntity.
                        if (mIsPatientClient || PDUtility.isYiDuClient(_context)) {
                            valueColor = bloodSugarContent.getValueColor(_context);
                        } else {
                            valueColor = bloodSugarContent.getValueColor(_context, mManageGoalEntity);
                        }

                        // the value color tells whether the reading is out of range
                        switch (valueColor) {
                            case -53248:
                                mImgBloodTip.loadLocalDrawable(R.drawable.blood_arrow_low);
                                mImgBloodTip.setVisibility(View.VISIBLE);
                                break;
                            case -26624:
                                mImgBloodTip.loadLocalDrawable(R.drawable.blood_arrow_high);
                                mImgBloodTip.setVisibility(View.VISIBLE);
                                break;
                        }

                        // The same colour int that chose the arrow also colours the value text.
                        mTextValue.setTextColor(valueColor);
                        mTextUnit.setText("mmol/L");
                    }
                    // //////body.饮食
                    else if (type == RecordType.MEAL.intVal()) {
                        // A meal row with no stored slot gets one from its time. It shows calories
                        // under a slot title, and its picture comes from uploads or from the meal
                        // items.
                        FoodContent foodContent = rcd.getContent(FoodContent.class);
                        mImageLoaderPic.setVisibility(View.VISIBLE);
                        if (Utility.isNull(foodContent.meal_situation)) {
                            DateTime dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                            int hour = dateTime.getHourOfDay();
                            String tempSituation = "";
                            // With no meal_situation, the slot comes from the hour of the
                            // record's action time. Hours 0–10 give "1", 11 gives
                            // "2", 12–14 give "3", 15–16 give "4", 17–20 give "5" and 21–23 give
                            // "6". For example, at 15:30 the hour is 15, so the slot is "4".
                            if (hour >= 0 && hour <= 10) {
                                tempSituation = SITUATION_MORNING;
                            } else if (10 < hour && hour <= 11) {
                                tempSituation = SITUATION_MORNING_MORE;
                            } else if (11 < hour && hour <= 14) {
                                tempSituation = SITUATION_NOON;
                            } else if (14 < hour && hour <= 16) {
                                tempSituation = SITUATION_NOON_MORE;
                            } else if (16 < hour && hour <= 20) {
                                tempSituation = SITUATION_NIGHT;
                            } else if (20 < hour && hour <= 24) {
                                tempSituation = SITUATION_NIGHT_MORE;
                            }
                            // The derived slot is stored on the content, which is then saved into
                            // the record below.
                            foodContent.meal_situation = tempSituation;
                        }

                        String mCalString = foodContent.meal_cal;
                        String mSituationString = SITUATION_HASHMAP.get(foodContent.meal_situation);
                        mTextTitle.setText(mSituationString);
                        mTextValue.setText(mCalString);
                        mTextUnit.setText("大卡");

                        rcd.setContent(GSON.toJson(foodContent));
                        // Uploaded pictures take precedence. If the array exists but is empty, no
                        // picture is shown. Only a null array falls through to the pictures of the
                        // individual meal items.
                        String[] mUploadImages = rcd.getUploadPictures();

                        if (!Utility.isNull(mUploadImages)) {
                            if (mUploadImages.length > 0) {
                                String picString = mUploadImages[0];
                                mImageLoaderPic.loadImage(picString);
                                mImageLoaderPic.setVisibility(View.VISIBLE);
                            } else {
                                mImageLoaderPic.setVisibility(View.GONE);
                            }
                        } else {
                            // Custom meals are appended after the regular meals, so a regular
                            // meal's picture wins when both have one.
                            List<FoodMealBean> beans = foodContent.getMeals();
                            if (!Utility.isNull(foodContent.customMeals)) {
                                beans.addAll(foodContent.getCustomMeals());
                            }
                            if (beans.size() > 0) {
                                String imgUrl = "";
                                // Takes the first item with a non-empty picture and stops. Items
                                // with no picture are skipped.
                                for (FoodMealBean foodMealBean : beans) {
                                    if (!TextUtils.isEmpty(foodMealBean.getPicture())) {
                                        imgUrl = foodMealBean.getPicture();
                                        break;
                                    }
                                }
                                if (TextUtils.isEmpty(imgUrl)) {
                                    mImageLoaderPic.setVisibility(View.GONE);
                                } else {
                                    mImageLoaderPic.loadImage(imgUrl);
                                    mImageLoaderPic.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mImageLoaderPic.setVisibility(View.GONE);
                            }
                        }
                    }
                    // 运动
                    else if (type == RecordType.EXERCISE.intVal()) {
                        // When the parsed content has an exercise name, the title is read from the
                        // raw JSON object. Otherwise both type_name and exercise_name become "其它",
                        // which is saved back below.
                        SportContent temp = rcd.getContent(SportContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        if (!Utility.isNull(temp.exercise_name)) {
                            mTextTitle.setText(object.getString("exercise_name"));
                        } else {
                            temp.type_name = "其它";
                            temp.exercise_name = "其它";
                            mTextTitle.setText("其它");
                        }
                        // Duration string shown as stored, with a minutes unit.
                        mTextValue.setText(temp.exercise_duration);
                        mTextUnit.setText("分钟");
                        rcd.setContent(GSON.toJson(temp));
                    }
                    // 计步器
                    else if (type == RecordType.PEDOMETER.intVal()) {
                        // Pedometer rows hide the arrow that every record row shows by default.
                        mArrowRight.setVisibility(View.GONE);
                        SportContent temp = rcd.getContent(SportContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mTextTitle.setText("计步器");

                        // Device type 0 uses the generic sport icon, and 1 gets its own title and
                        // icon. Any other value keeps the title set above and the icon chosen from
                        // mResourceMap.
                        switch (temp.device_type) {
                            case 0:
                                mImageIcon.loadSVGDrawable(R.raw.svg_rcd_sport);
                                break;
                            case 1:
                                mTextTitle.setText("小米计步器");
                                mImageIcon.loadSVGDrawable(R.raw.icon_record_xiaomi);
                                break;
                            default:
                                break;
                        }

                        mTextValue.setText(temp.steps_cnt);
                        mTextUnit.setText("步");
                    }
                    // //////body.药品
                    else if (type == RecordType.DRUG.intVal() || type == RecordType.INSULIN.intVal()) {
                        // Only the first drug of the record is shown. An empty drugs list leaves
                        // title, value and unit as the recycled view had them.
                        TempDrugContent tempDrugContent = rcd.getContent(TempDrugContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        if (tempDrugContent.drugs.size() > 0) {
                            DrugContent temp = tempDrugContent.drugs.get(0);
                            // The greenDAO unique() call returns null when no medicine matches the
                            // id, and the title then falls back to "其它".
                            Medicine drugEntity = mDrugDao.queryBuilder().where(Properties.Id.eq(temp.drug_id)).unique();
                            if (!Utility.isNull(drugEntity)) {
                                // Catalogue medicines show their stored name, unit and dose.
                                // Entries marked as other show the user's alias and no dose.
                                if (!drugEntity.isOther()) {
                                    mTextUnit.setText(drugEntity.getUnit());
                                    mTextTitle.setText(drugEntity.getName());
                                } else {
                                    mTextTitle.setText(temp.alias);
                                }
                            } else {
                                mTextTitle.setText("其它");
                            }
                            if (!Utility.isNull(drugEntity) && !drugEntity.isOther()) {
                                mTextValue.setText(temp.drug_dose);
                            }
                        }
                    }
                    // 情绪
                    else if (type == RecordType.MOOD.intVal()) {
                        MoodContent moodContent = rcd.getContent(MoodContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mTextTitle.setText("心情");
                        if (Utility.isNull(moodContent.mood)) {
                            moodContent.mood = "1";
                        }
                        // Mood codes index MOODSTRINGS and MOODS_DRAWABLES directly, and "1" to
                        // "5" are the real moods. A missing mood, or one that does not parse or
                        // falls outside them, is shown as "1".
                        try {
                            int moodIndex = Integer.parseInt(moodContent.mood);
                            if (moodIndex < 1 || moodIndex >= MOODSTRINGS.length) moodIndex = 1;
                            mTextValue.setText(MOODSTRINGS[moodIndex]);
                            mImageIcon.loadLocalDrawable(MOODS_DRAWABLES[moodIndex]);
                        } catch (Exception e) {
                            mTextValue.setText(MOODSTRINGS[1]);
                            mImageIcon.loadLocalDrawable(MOODS_DRAWABLES[1]);
                        }
                    }
                    // 检查
                    else if (type == RecordType.EXAM.intVal()) {
                        // Exam pictures pass through ImageUtility.formatUrl before loading,
                        // whereas meal pictures are loaded as stored.
                        mImageLoaderPic.setVisibility(View.VISIBLE);
                        mTextTitle.setText("检查");
                        String[] mUploadImages = rcd.getUploadPictures();

                        if (!Utility.isNull(mUploadImages) && mUploadImages.length > 0) {
                            String picString = mUploadImages[0];
                            mImageLoaderPic.loadImage(ImageUtility.formatUrl(picString));
                        } else {
                            mImageLoaderPic.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (obj instanceof String) {
                // Non-record rows are section headers, and their object's text is shown as the
                // date heading.
                mTextHeadDate.setText(obj.toString());
            }
        }
    }
}
