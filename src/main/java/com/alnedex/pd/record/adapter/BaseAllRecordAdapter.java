/*
 * Turns a list of records into rows grouped by day and draws them, with each day header pinned
 * while its records scroll. toSectionRows builds the SectionRow list the adapter is filled with.
 * getItemViewType and isItemViewTypePinned tell the pinned list which rows are headers.
 * BaseRecordViewHolder inflates one layout that holds both a header part and a record part, and
 * shows one of them per row. For a record it resets every recycled view, picks an icon with
 * getTypeIcon, and fills the title, value and unit by record type in fillRecord.
 */
package com.alnedex.pd.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.check.HBAContent;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.content.pressure.BloodPressureContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of records by day: a row of type 1 is a day's header (its obj the day's text), a row
 * of type 0 a record (its obj the Rcd), shown with an icon, a title, the time, the remark and the
 * value with its unit. A row view carries its SectionRow as its object (UIUtility.getObjFromView). Headers stay pinned in a PinnedSectionListView. Subclasses draw the
 * records their own way on top (their holder extends BaseRecordViewHolder and puts their icons in
 * mResourceMap, by record type).
 */
public class BaseAllRecordAdapter extends TAdapter<SectionRow> implements PinnedSectionListView.PinnedSectionListAdapter {

    /** The day headers' week days (Joda's 1 Monday .. 7 Sunday). */
    private static final String[] WEEK_DAYS = {"", "一", "二", "三", "四", "五", "六", "日"};
    /** Meal situations "1" to "6". */
    private static final String[] MEAL_SITUATIONS = {"早餐", "上午加餐", "午餐", "下午加餐", "晚餐", "晚上加餐"};

    /** Icons by record type (as text), for the subclasses' own drawing. */
    public Map<String, Integer> mResourceMap = new HashMap<String, Integer>();
    /** Whether this is the patient app (a doctor's app judges values by the patient's goal). */
    public boolean mIsPatientClient;

    /** The list as it is: each record drawn by this class. */
    public BaseAllRecordAdapter(Context context) {
        this(context, BaseRecordViewHolder.class);
    }

    public BaseAllRecordAdapter(Context context, Class<? extends BaseRecordViewHolder> holderClass) {
        super(context, holderClass);
        mIsPatientClient = CommonUtility.isPatientClient(context);
    }

    /**
     * The rows of records (in the order given) under a header for each day, as the list shows
     * them.
     */
    public static List<SectionRow> toSectionRows(List<Rcd> rcds) {
        // A LinkedHashMap keeps days in the order their first record appears, and records within a
        // day in input order. Unsorted input is gathered by day: records on Monday, Tuesday,
        // Monday give one Monday header with two records, then Tuesday.
        Map<String, List<Rcd>> days = new LinkedHashMap<String, List<Rcd>>();
        for (Rcd rcd : rcds) {
            DateTime dateTime = new DateTime(rcd.getActionTime());
            // The key is the date, two spaces, then "周" and the week day, so day of week 3 gives
            // "周三". The key is also the header text.
            String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", WEEK_DAYS[dateTime.getDayOfWeek()]);
            List<Rcd> day = days.get(key);
            if (day == null) {
                day = new ArrayList<Rcd>();
                days.put(key, day);
            }
            day.add(rcd);
        }
        List<SectionRow> rows = new ArrayList<SectionRow>();
        // sectionPosition counts headers from 0. listPosition is each row's index in the returned
        // list, taken from rows.size() before the row is added.
        int sectionPosition = 0;
        for (Map.Entry<String, List<Rcd>> day : days.entrySet()) {
            // Headers carry type 1 and the day text, and records carry type 0 and their Rcd, which
            // matches getItemViewType.
            SectionRow header = new SectionRow(1, day.getKey());
            header.sectionPosition = sectionPosition;
            header.listPosition = rows.size();
            rows.add(header);
            boolean first = true;
            for (Rcd rcd : day.getValue()) {
                SectionRow row = new SectionRow(0, rcd);
                // Only the first record under each header is marked isFirst.
                row.isFirst = first;
                row.sectionPosition = sectionPosition;
                row.listPosition = rows.size();
                rows.add(row);
                first = false;
            }
            sectionPosition++;
        }
        return rows;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row type other than 1 is treated as a record.
        return getItem(position).type == 1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // The two types match the 0 and 1 from getItemViewType, so a recycled view only comes from
        // the same kind of row.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    /**
     * One row: the day header, or a record.
     */
    public class BaseRecordViewHolder extends ViewHolderObj {

        public View mView;
        public View mLayoutHead;
        public TextView mTextHeadDate;
        public View mLayoutRecord;
        public ImageLoaderView mImageIcon;
        public TextView mTextTitle;
        public TextView mTextTime;
        public TextView mTextRemark;
        public ImageLoaderView mImageLoaderPic;
        /** The value, its unit and its high / low mark. */
        public View mLayoutRight;
        public TextView mTextValue;
        public TextView mTextUnit;
        public ImageLoaderView mImgBloodTip;
        public View mArrowRight;

        @Override
        protected View createViewAndMapHolder() {
            mView = mInflater.inflate(R.layout.item_pd_all_record, null);
            mLayoutHead = mView.findViewById(R.id.mLayoutHead);
            mTextHeadDate = (TextView) mView.findViewById(R.id.mTextHeadDate);
            mLayoutRecord = mView.findViewById(R.id.mLayoutRecord);
            mImageIcon = (ImageLoaderView) mView.findViewById(R.id.mImageIcon);
            mTextTitle = (TextView) mView.findViewById(R.id.mTextTitle);
            mTextTime = (TextView) mView.findViewById(R.id.mTextTime);
            mTextRemark = (TextView) mView.findViewById(R.id.mTextRemark);
            mImageLoaderPic = (ImageLoaderView) mView.findViewById(R.id.mImageLoaderPic);
            mLayoutRight = mView.findViewById(R.id.mLayoutRight);
            mTextValue = (TextView) mView.findViewById(R.id.mTextValue);
            mTextUnit = (TextView) mView.findViewById(R.id.mTextUnit);
            mImgBloodTip = (ImageLoaderView) mView.findViewById(R.id.mImgBloodTip);
            mArrowRight = mView.findViewById(R.id.mArrowRight);
            return mView;
        }

        @Override
        protected void populateItemView(View convertView, SectionRow item, int position) {
            // The row carries its SectionRow, for the screens' click handling.
            CommonUtility.UIUtility.setObj2View(convertView, item);
            // Header or record is decided by whether obj is an Rcd, not by the row type, so the
            // two must agree, as they do in toSectionRows.
            if (!(item.obj instanceof Rcd)) {
                mLayoutHead.setVisibility(View.VISIBLE);
                mLayoutRecord.setVisibility(View.GONE);
                // The header text is the day key built by toSectionRows.
                mTextHeadDate.setText(String.valueOf(item.obj));
                return;
            }
            mLayoutHead.setVisibility(View.GONE);
            mLayoutRecord.setVisibility(View.VISIBLE);
            Rcd rcd = (Rcd) item.obj;
            // Rows are recycled, so every view a record type may change is reset here: the tip,
            // the picture, the arrow, the value colour and the texts. Without this, a step-count
            // row could keep a previous meal's picture or a blood-sugar colour.
            mImgBloodTip.setVisibility(View.GONE);
            mImageLoaderPic.setVisibility(View.GONE);
            mArrowRight.setVisibility(View.VISIBLE);
            mLayoutRight.setVisibility(View.VISIBLE);
            // The value colour goes back to the dark default, and only blood sugar changes it.
            mTextValue.setTextColor(_context.getResources().getColor(R.color.pd_view_text_dark));
            mTextValue.setText("");
            mTextUnit.setText("");
            mTextTitle.setText("");
            // Each record shows only its time, because the day is in the header.
            mTextTime.setText(new DateTime(rcd.getActionTime()).toString("HH:mm"));
            // The remark is shown again explicitly because a recycled view may have hidden it.
            if (TextUtils.isEmpty(rcd.getNotes())) {
                mTextRemark.setVisibility(View.GONE);
            } else {
                mTextRemark.setText(rcd.getNotes());
                mTextRemark.setVisibility(View.VISIBLE);
            }
            int type;
            try {
                // The type is stored as text. Non-numeric text becomes -1 instead of throwing, so
                // the row still draws with whatever icon and title that value selects.
                type = Integer.parseInt(rcd.getType());
            } catch (Exception e) {
                type = -1;
            }
            mImageIcon.loadLocalDrawable(getTypeIcon(type));
            // Content that fails to parse or lacks fields leaves the row with the reset values
            // instead of breaking the list.
            try {
                fillRecord(rcd, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void fillRecord(Rcd rcd, int type) {
            if (type == RecordType.BLOOD.intVal()) {
                BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                // The stored situation is a code looked up in the two-way map. Code "2" gives
                // "早餐后" and the title "早餐后血糖", while an unknown code gives just "血糖".
                String situation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(content.bldsugar_situation);
                mTextTitle.setText(CommonUtility.formatString(situation == null ? "" : situation, "血糖"));
                mTextValue.setText(content.bldsugar_value);
                // The colour comes from the current goal, through getValueColor.
                mTextValue.setTextColor(content.getValueColor(_context));
                mTextUnit.setText("mmol/L");
            } else if (type == RecordType.MEAL.intVal()) {
                FoodContent content = rcd.getContent(FoodContent.class);
                // Meal code "3" gives "午餐", as worked out in getMealSituation.
                mTextTitle.setText(getMealSituation(content.meal_situation));
                mTextValue.setText(content.meal_cal);
                mTextUnit.setText("大卡");
                String[] pictures = rcd.getUploadPictures();
                if (pictures != null && pictures.length > 0) {
                    // Only the first picture is shown, as the row's thumbnail.
                    mImageLoaderPic.loadImage(pictures[0]);
                    mImageLoaderPic.setVisibility(View.VISIBLE);
                }
            } else if (type == RecordType.EXERCISE.intVal()) {
                SportContent content = rcd.getContent(SportContent.class);
                mTextTitle.setText(TextUtils.isEmpty(content.exercise_name) ? "其它" : content.exercise_name);
                mTextValue.setText(content.exercise_duration);
                mTextUnit.setText("分钟");
            } else if (type == RecordType.PEDOMETER.intVal()) {
                SportContent content = rcd.getContent(SportContent.class);
                mTextTitle.setText("计步器");
                mTextValue.setText(content.steps_cnt);
                mTextUnit.setText("步");
                mArrowRight.setVisibility(View.GONE);
            } else if (type == RecordType.DRUG.intVal() || type == RecordType.INSULIN.intVal()) {
                // Drug and insulin records share one content class and one drawing path.
                TempDrugContent content = rcd.getContent(TempDrugContent.class);
                mTextTitle.setText("其它");
                // Only the first drug of the record is shown.
                if (!content.drugs.isEmpty()) {
                    DrugContent drug = content.drugs.get(0);
                    Medicine medicine = drug.getMedicine(_context);
                    // A known medicine that is not the "other" entry gives a name, dose and unit.
                    // Otherwise a non-empty alias replaces the "其它" title, and no value is shown.
                    if (medicine != null && !medicine.isOther()) {
                        mTextTitle.setText(medicine.getName());
                        mTextValue.setText(drug.drug_dose);
                        mTextUnit.setText(medicine.getUnit());
                    } else if (!TextUtils.isEmpty(drug.alias)) {
                        mTextTitle.setText(drug.alias);
                    }
                }
            } else if (type == RecordType.BLDPRESSURE.intVal()) {
                BloodPressureContent content = rcd.getContent(BloodPressureContent.class);
                mTextTitle.setText("血压");
                // The high and low values are joined, so "120" and "80" give "120/80".
                mTextValue.setText(CommonUtility.formatString(content.bldpressure_h_value, "/", content.bldpressure_l_value));
                mTextUnit.setText("mmHg");
            } else if (type == RecordType.WH.intVal()) {
                HWContent content = rcd.getContent(HWContent.class);
                mTextTitle.setText("体重");
                mTextValue.setText(content.weight);
                mTextUnit.setText("kg");
            } else if (type == RecordType.HBA.intVal()) {
                HBAContent content = rcd.getContent(HBAContent.class);
                mTextTitle.setText("糖化血红蛋白");
                mTextValue.setText(content.hba1c);
                mTextUnit.setText("%");
            } else if (type == RecordType.EXAM.intVal()) {
                mTextTitle.setText("检查");
                String[] pictures = rcd.getUploadPictures();
                if (pictures != null && pictures.length > 0) {
                    mImageLoaderPic.loadImage(CommonUtility.ImageUtility.formatUrl(pictures[0]));
                    mImageLoaderPic.setVisibility(View.VISIBLE);
                }
            } else if (type == RecordType.MOOD.intVal()) {
                mTextTitle.setText("心情");
            } else if (type == RecordType.DOCTOR_RECORD.intVal()) {
                mTextTitle.setText("医嘱");
            } else {
                // Any type not matched above gets the generic title.
                mTextTitle.setText("记录");
            }
        }
    }

    /** The meal situation's name ("1" breakfast .. "6" evening snack), "" for none. */
    private static String getMealSituation(String situation) {
        try {
            // Codes "1" to "6" map to indexes 0 to 5, so "3" gives "午餐". "0", "7", null or
            // non-numeric text throw and give "".
            return MEAL_SITUATIONS[Integer.parseInt(situation) - 1];
        } catch (Exception e) {
            return "";
        }
    }

    /** The plain icon of a record type. */
    private static int getTypeIcon(int type) {
        // Some types share icons: HbA1c with blood sugar, pedometer with exercise, and insulin
        // with drug. Every other type gets the generic icon.
        if (type == RecordType.BLOOD.intVal() || type == RecordType.HBA.intVal()) {
            return R.drawable.pd_record_icon_blood;
        } else if (type == RecordType.MEAL.intVal()) {
            return R.drawable.pd_record_icon_meal;
        } else if (type == RecordType.EXERCISE.intVal() || type == RecordType.PEDOMETER.intVal()) {
            return R.drawable.pd_record_icon_sport;
        } else if (type == RecordType.DRUG.intVal() || type == RecordType.INSULIN.intVal()) {
            return R.drawable.pd_record_icon_drug;
        }
        return R.drawable.pd_record_icon_other;
    }
}
