/*
 * Lists doctor comments. TAdapter creates a DoctorCommentViewHolder per row,
 * createViewAndMapHolder inflates the row and binds its annotated fields, and populateItemView
 * fills them from one DoctorComment.
 */
package com.evdetec.patient.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.ui.AnnotateUtil;
import com.alnedex.common.utility.ui.BindView;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.entity.DoctorComment;

public class DoctorCommentAdapter extends TAdapter<DoctorComment> {
    public DoctorCommentAdapter(Context con) {
        super(con, DoctorCommentViewHolder.class);
    }

    class DoctorCommentViewHolder extends ViewHolderObj {

        @BindView(id = R.id.image_comment_avatar)
        ImageLoaderView mImageCommentAvatar;
        @BindView(id = R.id.text_comment_name)
        TextView mTextCommentName;
        @BindView(id = R.id.ratingBar_evaluate)
        RatingBar mRatingBarEvaluate;
        @BindView(id = R.id.text_comment)
        TextView mTextCommentInfo;

        public DoctorCommentViewHolder() {
            super();
        }

        @Override
        protected void populateItemView(View convertView, DoctorComment doctorComment, int position) {
            mImageCommentAvatar.loadImage(doctorComment.patientAvatar);
            mTextCommentInfo.setText(doctorComment.content);
            mTextCommentName.setText(doctorComment.patientName);
            // Sums the problem-solving, response-speed and attitude scores and divides by 3, then
            // shows the result on the rating bar.
            float rating = (doctorComment.problemSolving + doctorComment.responseSpeed + doctorComment.communicateAttitude) / 3;
            /** 评分 */
            mRatingBarEvaluate.setRating(rating);
        }

        @Override
        protected View createViewAndMapHolder() {
            View view = mInflater.inflate(R.layout.item_doctor_comment, null);
            // initBindView fills the @BindView fields from this freshly inflated row, so it has to
            // run before populateItemView uses them.
            AnnotateUtil.initBindView(this, view);
            return view;
        }
    }
}
