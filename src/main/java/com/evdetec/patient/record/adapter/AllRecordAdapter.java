/*
 * Fills each row of a pinned-section record list. A row object that is a String is shown as a date
 * header, and an Rcd record is shown as a record entry. The constructor builds the icon map, keyed
 * by the record type as a decimal string, and fetches the drug DAO.
 * RecordViewHolder.populateItemView first lets the base holder bind, then sets the time and notes
 * and the type icon. It then parses the type-specific JSON content into title, value, unit and
 * picture. Several branches write normalized content back into the record with setContent, so
 * binding a row can change the record object it shows.
 */
package com.evdetec.patient.record.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.food.view.NormalFoodView;
import com.evdetec.patient.record.sport.view.ItemNewSport;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.adapter.BaseAllRecordAdapter;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.check.HBAContent;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.mood.MoodContent;
import com.alnedex.pd.record.content.pressure.BloodPressureContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AllRecordAdapter extends BaseAllRecordAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Index 0 is empty so that stored mood values "1" to "5" index the array directly. The mood
     * branch limits the index to the range 1 to length-1.
     */
    public final static String[] MOODSTRINGS = new String[]{
            "", "高兴", "生气", "悲伤", "忧郁", "一般"
    };
    /**
     * This array runs parallel to MOODSTRINGS: the same index picks both the label and the icon,
     * so both arrays must keep the same length and order.
     */
    public final static int[] MOODS_DRAWABLES = new int[]{
            0,
            R.drawable.mood_happy_press,
            R.drawable.mood_angry_press,
            R.drawable.mood_sad_press,
            R.drawable.mood_melancholia_press,
            R.drawable.mood_normal_press};
    /**
     * Used while binding drug and insulin rows to look up the Drug named by the first dose entry.
     * It runs one query per bound row.
     */
    private DrugDao mDrugDao;
    /**
     * The keys are String forms of the type ints because the lookup uses rcd.getType(), which is a
     * String. DRUG and INSULIN share one icon, and EXAM and HBA share another. The cast requires
     * the activity's application to be a WApplication, otherwise it throws ClassCastException.
     */
    public AllRecordAdapter(Activity context) {
        super(context, RecordViewHolder.class);
        mResourceMap.put("" + RecordType.DRUG.intVal(), R.drawable.icon_rcd_drug);
        mResourceMap.put(""+RecordType.INSULIN.intVal(), R.drawable.icon_rcd_drug);
        mResourceMap.put("" + RecordType.BLOOD.intVal(), R.drawable.icon_rcd_sugar);
        mResourceMap.put("" + RecordType.EXERCISE.intVal(), R.drawable.icon_rcd_sport);
        mResourceMap.put("" + RecordType.MEAL.intVal(), R.drawable.icon_rcd_meal);
        mResourceMap.put("" + RecordType.BLDPRESSURE.intVal(), R.drawable.icon_rcd_blood_pressure);
        mResourceMap.put("" + RecordType.EXAM.intVal(), R.drawable.icon_rcd_check);
        mResourceMap.put("" + RecordType.MOOD.intVal(), R.drawable.icon_rcd_mood);
        mResourceMap.put("" + RecordType.HBA.intVal(), R.drawable.icon_rcd_check);
        mResourceMap.put("" + RecordType.PEDOMETER.intVal(), R.drawable.icon_rcd_pedometer);
        mDrugDao = ((WApplication) context.getApplication()).getDaoSession().getDrugDao();
    }

    /**
     * This is a non-static inner class so that it can read the adapter's mResourceMap, mDrugDao
     * and _context.
     */
    class RecordViewHolder extends BaseRecordViewHolder {

        @Override
        protected void populateItemView(View convertView, final SectionRow row,int pos) {
            super.populateItemView(convertView, row,pos);
            Object obj = row.obj;
            if(obj instanceof Rcd){
                final Rcd rcd = (Rcd) obj;
                // This parse sits outside the try block, so a non-numeric type string throws
                // NumberFormatException out of this method instead of being printed.
                int type = Integer.parseInt(rcd.getType());
                try {
                    // The blood sugar branch recolors the value text, so each bind resets it to
                    // opaque black before any type-specific step runs.
                    mTextValue.setTextColor(0xff000000);

                    String remark = rcd.getNotes();
                    // Action time is epoch milliseconds, formatted as HH:mm in the default time
                    // zone, followed by a space and the notes. For example, notes "x" at 08:05
                    // give "08:05 x". Null notes leave just the time and a trailing space.
                    mTextTime.setText(new StringBuilder(new DateTime(Long.parseLong(rcd.getAction_time())).toString("HH:mm")).append(" ").append(CommonUtility.Utility.isNull(remark) ? "" : remark));

                    String content = rcd.getContent();
                    // An empty object stands in for missing content so that the has() checks below
                    // can run without a null check.
                    JSONObject contentJson = new JSONObject();
                    if (!CommonUtility.Utility.isNull(content)) {
                        contentJson = new JSONObject(content);
                    }

                    // The icon is set only for types in the map. For any other type the icon view
                    // keeps what it already showed.
                    if (!CommonUtility.Utility.isNull(mResourceMap.get(rcd.getType()))) {
                        if (type == RecordType.EXERCISE.intVal()) {
                            if (contentJson.has("exercise_type")) {
                                // Exercise rows pick an icon by the integer exercise_type. If the
                                // field is absent or has no entry in the icon map, the generic
                                // sport icon is used.
                                Integer iconResId = ItemNewSport.mIconMap.get(contentJson.getInt("exercise_type"));
                                if (!CommonUtility.Utility.isNull(iconResId)) {
                                    mImageIcon.setImageResource(iconResId);
                                } else {
                                    mImageIcon.setImageResource(R.drawable.sport_other_light);
                                }
                            } else {
                                mImageIcon.setImageResource(R.drawable.sport_other_light);
                            }
                        } else {
                            mImageIcon.setImageResource(mResourceMap.get(rcd.getType()).intValue());
                        }
                    }

                    if (type == RecordType.BLOOD.intVal()) {
                        BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
                        // Value rows hide the picture and show the right-hand value layout.
                        // Picture rows (meal and exam) do the opposite.
                        mImageLoaderPic.setVisibility(View.GONE);
                        mLayoutRight.setVisibility(View.VISIBLE);
                        String title = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(bloodSugarContent.bldsugar_situation);
                        if(CommonUtility.Utility.isNull(title)){
                            bloodSugarContent.bldsugar_situation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get("随机");
                        }
                        // The possibly adjusted situation is serialized back into the record, so
                        // later readers of this Rcd see it.
                        rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(bloodSugarContent));
                        mTextTitle.setText(CommonUtility.formatString(title, "血糖"));
                        // A value that does not parse as a float throws, and the outer catch
                        // leaves the value, color and unit unset. The format keeps one decimal in
                        // the default locale, so "5.67" shows as "5.7".
                        float value = Float.parseFloat(bloodSugarContent.bldsugar_value);
                        mTextValue.setText(String.format(Locale.getDefault(), "%.1f", value));
                        // The content object derives the color from the reading and the context.
                        // The switch below matches that color against fixed values to choose an
                        // arrow icon.
                        int color = bloodSugarContent.getValueColor(_context);
                        // The value color tells whether the reading is low or high
                        switch (color) {
                            case -965598:
                                mImgBloodTip.setImageResource(R.drawable.blood_arrow_low);
                                mImgBloodTip.setVisibility(View.VISIBLE);
                                break;
                            case -223222:
                                mImgBloodTip.setImageResource(R.drawable.blood_arrow_high);
                                mImgBloodTip.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        mTextValue.setTextColor(color);
                        mTextUnit.setText("mmol/L");
                    } else if (type == RecordType.MEAL.intVal()) {
                        // Meal rows show a photo instead of the right-hand value block.
                        FoodContent foodContent = rcd.getContent(FoodContent.class);
                        mImageLoaderPic.setVisibility(View.VISIBLE);
                        mLayoutRight.setVisibility(View.GONE);
                        // Without a recorded meal, pick one from the record's hour
                        if(CommonUtility.Utility.isNull(foodContent.meal_situation)){
                            // Uses the record's action time.
                            // getHourOfDay is 0 to 23, so every hour gets a value: 0–10 gives "1",
                            // 11 gives "2", 12–14 gives "3", 15–16 gives "4", 17–20 gives "5",
                            // 21–23 gives "6".
                            int hour = new DateTime(Long.parseLong(rcd.getAction_time())).getHourOfDay();
                            String situtation = "";
                            if(hour >= 0 && hour <=10){
                                situtation = "1";
                            }else if(10<hour&&hour<=11){
                                situtation = "2";
                            }else if(11<hour&&hour<=14){
                                situtation = "3";
                            }else if(14<hour&&hour<=16){
                                situtation = "4";
                            }else if(16<hour&&hour<=20){
                                situtation = "5";
                            }else if(20<hour&&hour<=24){
                                situtation = "6";
                            }
                            foodContent.meal_situation = situtation;
                        }
                        String heat = foodContent.meal_cal;
                        // The title starts with the label for the meal situation. A missing label
                        // makes the StringBuilder constructor throw NullPointerException, which
                        // the outer catch handles. When meal_cal is present, it is appended as
                        // small grey HTML: "350" adds "  (350千卡)" after the label.
                        StringBuilder stringBuilder = new StringBuilder(NormalFoodView.SITUATION_HASHMAP.get
                                (foodContent.meal_situation));
                        if(!CommonUtility.Utility.isNull(heat)){
                            stringBuilder.append("<small><font color=\'#aaaaaa\'>  (").append(heat).append("千卡)</font></small>");
                        }
                        mTextTitle.setText(Html.fromHtml(stringBuilder.toString()));

                        // Saves the situation derived from the hour back into the record.
                        rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(foodContent));
                        // Only the first picture is loaded. The URL is passed as stored, without
                        // formatUrl.
                        String[] url_pics = rcd.getPictures();
                        if (!CommonUtility.Utility.isNull(url_pics)) {
                            if (url_pics.length > 0) {
                                String url = url_pics[0];
                                mImageLoaderPic.loadImage(url);
                                mImageLoaderPic.setVisibility(View.VISIBLE);
                            } else {
                                mImageLoaderPic.setVisibility(View.GONE);
                            }
                        }


                    } else if (type == RecordType.EXERCISE.intVal()) {
                        SportContent content1 = rcd.getContent(SportContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mLayoutRight.setVisibility(View.VISIBLE);
                        if (!CommonUtility.Utility.isNull(content1.exercise_name)) {
                            mTextTitle.setText(contentJson.getString("exercise_name"));
                        } else {
                            content1.type_name = "其它";
                            content1.exercise_name = "其它";
                            mTextTitle.setText("其它");
                        }
                        // The duration string is shown as stored, with minutes as the unit.
                        mTextValue.setText(content1.exercise_duration);
                        mTextUnit.setText("分钟");
                        rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content1));
                    } else if (type == RecordType.PEDOMETER.intVal()) {
                        // Pedometer rows show the raw step count. Their content is not written
                        // back.
                        SportContent content1 = rcd.getContent(SportContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mLayoutRight.setVisibility(View.VISIBLE);
                        mTextTitle.setText("计步器");
                        mTextValue.setText(content1.steps_cnt);
                        mTextUnit.setText("步");
                    } else if (type == RecordType.DRUG.intVal() ||type == RecordType.INSULIN.intVal()) {
                        // Only the first entry of the drugs list is shown. With an empty list, the
                        // title, value and unit keep whatever was there before.
                        TempDrugContent drugContent = rcd.getContent(TempDrugContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mLayoutRight.setVisibility(View.VISIBLE);
                        if (drugContent.drugs.size() > 0) {
                            DrugContent content1 = drugContent.drugs.get(0);
                            // Drug is looked up by the stored drug_id. If no row matches, the
                            // fallback title is shown and the dose and unit are left unset.
                            Drug drug = mDrugDao.queryBuilder().where(DrugDao.Properties.Id.eq(content1.drug_id)).unique();
                            if (!CommonUtility.Utility.isNull(drug)) {
                                mTextTitle.setText(drug.getName());
                                // Drugs flagged as other show only their name, with no unit and no
                                // dose.
                                if(!drug.isOther()){
                                    mTextUnit.setText(drug.getUnit());
                                }
                            } else {
                                mTextTitle.setText("其它");
                            }
                            if(!CommonUtility.Utility.isNull(drug) && !drug.isOther()) {
                                mTextValue.setText(content1.drug_dose);
                            }
                        }
                    } else if (type == RecordType.BLDPRESSURE.intVal()) {
                        BloodPressureContent bloodPressureContent = rcd.getContent(BloodPressureContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mLayoutRight.setVisibility(View.VISIBLE);
                        mTextTitle.setText("血压");
                        // High and low values are joined with a slash, so 120 and 80 show as
                        // "120/80 mmHg".
                        mTextValue.setText(new StringBuilder(bloodPressureContent.bldpressure_h_value).append("/").append(bloodPressureContent.bldpressure_l_value));
                        mTextUnit.setText("mmHg");
                    } else if (type == RecordType.MOOD.intVal()) {
                        // Mood rows replace the type icon set above with the icon for the specific
                        // mood.
                        MoodContent moodContent = rcd.getContent(MoodContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mLayoutRight.setVisibility(View.VISIBLE);
                        mTextTitle.setText("心情");
                        String moodCase = moodContent.mood;
                        if(CommonUtility.Utility.isNull(moodCase)){
                            // Empty mood becomes "1" only in this object. Nothing is written back
                            // to the record here.
                            moodContent.mood = "1";
                        }
                        // Any value that does not parse or is out of range falls back to the index
                        // 1 value and icon.
                        try {
                            int moodIndex = Integer.parseInt(moodContent.mood);
                            // For example, "7" and "0" both fall to index 1 here. "abc" fails to
                            // parse and reaches the catch block, which shows the same index-1
                            // label and icon.
                            if (moodIndex < 1 || moodIndex >= AllRecordAdapter.MOODSTRINGS.length) {
                                moodIndex = 1;
                            }
                            mTextValue.setText(AllRecordAdapter.MOODSTRINGS[moodIndex]);
                            mImageIcon.setImageResource(AllRecordAdapter.MOODS_DRAWABLES[moodIndex]);
                        }catch (Exception e){
                            mTextValue.setText(AllRecordAdapter.MOODSTRINGS[1]);
                            mImageIcon.setImageResource(AllRecordAdapter.MOODS_DRAWABLES[1]);
                        }
                    }else if (type == RecordType.EXAM.intVal()) {
                        // Exam rows load the first picture through ImageUtility.formatUrl. With no
                        // pictures, the picture view is hidden.
                        mImageLoaderPic.setVisibility(View.VISIBLE);
                        mLayoutRight.setVisibility(View.GONE);
                        mTextTitle.setText("检查");
                        String[] url_pics = rcd.getPictures();
                        if (!CommonUtility.Utility.isNull(url_pics) && url_pics.length > 0) {
                            String url = url_pics[0];
                            mImageLoaderPic.loadImage(CommonUtility.ImageUtility.formatUrl(url));
                        } else {
                            mImageLoaderPic.setVisibility(View.GONE);
                        }
                    } else if (type == RecordType.HBA.intVal()) {
                        // The HbA1c value is shown as stored, with a percent sign as its unit.
                        HBAContent content1 = rcd.getContent(HBAContent.class);
                        mImageLoaderPic.setVisibility(View.GONE);
                        mLayoutRight.setVisibility(View.VISIBLE);
                        mTextTitle.setText("糖化血红蛋白");
                        mTextValue.setText(content1.hba1c);
                        mTextUnit.setText("%");
                    }
                } catch (Exception e) {
                    // Any failure in parsing, lookup or formatting is only printed. Views already
                    // set for this row keep their new values, and the rest keep what the base
                    // holder or the previous binding left.
                    e.printStackTrace();
                }
            }else if(obj instanceof String){
                // String rows are section headers, and their text goes straight into the header
                // date view.
                mTextHeadDate.setText(obj.toString());

            }
        }
    }
}
