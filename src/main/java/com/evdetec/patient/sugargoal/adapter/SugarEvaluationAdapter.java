/*
 * Fills each row of a list of SugarEvaluationResult items with a title, assessor name, creation
 * date and an optional avatar. The constructor hands the base TAdapter the holder class and keeps
 * one avatar URL that every avatar row loads. Each holder first inflates its row and keeps its
 * four views in fields, and populateItemView then writes one item into those fields, so it needs
 * that setup to have run first. A nonzero recordId marks a doctor evaluation, which always shows
 * the avatar; any other item shows it only when isSelf is set.
 */
package com.evdetec.patient.sugargoal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.sugargoal.entity.SugarEvaluationResult;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;

import org.joda.time.DateTime;

public class SugarEvaluationAdapter extends TAdapter<SugarEvaluationResult> {

    /**
     * The URL belongs to the adapter, not to an item, so every row that shows an avatar loads this
     * same image.
     */
    private String mAvatar;

    public SugarEvaluationAdapter(Context con, String url) {
        super(con, EvaluationResultHolder.class);
        this.mAvatar = url;
    }

    class EvaluationResultHolder extends ViewHolderObj {

        TextView textEvaluationTitle;
        TextView textEvaluationPersonal;
        TextView textEvaluationDate;
        ImageLoaderView imageEvaluationAvatar;

        public EvaluationResultHolder() {
            super();
        }

        @Override
        protected View createViewAndMapHolder() {
            // The four views are looked up once here and kept in the holder, so populateItemView
            // can write them directly.
            View view = mInflater.inflate(R.layout.item_sugargoal_evaluation_result, null);
            imageEvaluationAvatar = (ImageLoaderView) view.findViewById(R.id.image_evaluation_avatar);
            textEvaluationTitle = (TextView) view.findViewById(R.id.text_evaluation_title);
            textEvaluationPersonal = (TextView) view.findViewById(R.id.text_evaluation_personal);
            textEvaluationDate = (TextView) view.findViewById(R.id.text_evaluation_date);
            return view;
        }

        @Override
        protected void populateItemView(View convertView, SugarEvaluationResult sugarEvaluationResult, int position) {
            // A nonzero recordId selects the doctor-evaluation branch, and zero selects the
            // automatic one; SugarGoalTestResultFragment routes clicks by the same test.
            if(sugarEvaluationResult.recordId != 0) {
                //表示医生评估
                textEvaluationTitle.setText("血糖目标医生评估结果");
                imageEvaluationAvatar.setVisibility(View.VISIBLE);
                imageEvaluationAvatar.loadImage(mAvatar);
            } else {
                CommonUtility.DebugLog.log("自动评估");
                textEvaluationTitle.setText("血糖目标自动评估结果");
                // With isSelf false the avatar is GONE and no image is loaded for the row.
                imageEvaluationAvatar.setVisibility(sugarEvaluationResult.isSelf ? View.VISIBLE : View.GONE);
                if(sugarEvaluationResult.isSelf)
                    imageEvaluationAvatar.loadImage(mAvatar);
            }
            textEvaluationPersonal.setText("评估：" + sugarEvaluationResult.assignName);
            // Only the date part is shown; any time of day in createTime is dropped.
            textEvaluationDate.setText(new DateTime(sugarEvaluationResult.createTime).toString("yyyy-MM-dd"));
            // The item is stored on the row under tag_obj, so code holding only the view can get
            // the item back.
            convertView.setTag(R.id.tag_obj, sugarEvaluationResult);
        }
    }
}
