/*
 * Binds integral tasks to a list through TAdapter. A group header is shown on an item only when
 * its displayGroupName differs from the previous item's. Each row shows the task name, its picture
 * and a "+award" text, then a status line whose text depends on the task type. The stored Context
 * supplies the colors and the padding size used during binding.
 */
package com.evdetec.patient.integral.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.integral.entity.Integral;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.widget.ItemLayout;

/**
 * 积分任务
 */
public class IntegralTaskAdapter extends TAdapter<Integral> {
    /**
     * Used only for resource lookups, the status colors and the right padding, inside the holder.
     */
    private Context mContext;

    public IntegralTaskAdapter(Context con) {
        super(con, TaskHolder.class);
        mContext = con;
    }

    public class TaskHolder extends ViewHolderObj{
        ItemLayout itemTask;
        TextView textGroupName;

        @Override
        protected void populateItemView(View convertView, Integral integral, int position) {
            // Row 0 always shows its header, and later rows compare themselves with the item
            // before them. Items must therefore be sorted by group: groups A, A, B give headers on
            // rows 0 and 2, while A, B, A would show A twice.
            if (position == 0){
                textGroupName.setVisibility(View.VISIBLE);
                textGroupName.setText(integral.displayGroupName);
            } else {
                // If the previous item cannot be read, the exception is ignored and
                // the header keeps its previous state.
                try {
                    if (!TextUtils.equals(integral.displayGroupName, getItem(position - 1).displayGroupName)) {
                        textGroupName.setVisibility(View.VISIBLE);
                        textGroupName.setText(integral.displayGroupName);
                    } else {
                        textGroupName.setVisibility(View.GONE);
                    }
                } catch (Exception e){

                }
            }
            itemTask.getTextLeft1().setText(integral.name);
            itemTask.getImageLeft().setVisibility(View.VISIBLE);
            itemTask.getImageLeft().loadImage(integral.picUrl,R.drawable.icon_grey_logo );
            // The right text gets 20dp of right padding on every bind, whatever the task type.
            itemTask.getTextRight1().setPadding(0,0,mContext.getResources().getDimensionPixelSize(R.dimen.size_dp_20),0);
            // A zero award clears the right text here. Type 2 always overwrites it below.
            itemTask.getTextRight1().setText(integral.awardAmount != 0 ? "+" + integral.awardAmount : "");
            // Worked example: maxAwardTimes 3 and currentAwardTimes 1 give leftTime 2, which type
            // 9 shows as "剩2次". A value of zero or below shows "已获取".
            int leftTime = integral.maxAwardTimes - integral.currentAwardTimes;
            int completedTime = integral.currentAwardTimes;
            boolean isComplete = integral.isCompleted;
            // Only type 2 rewrites the right award text. Types 9 and 10 ignore isCompleted and
            // derive their status from the award counts instead.
            switch (integral.type){
                case 2: // 拼手气
                    // For type 2, no award yet shows the label "拼手气". Otherwise the earned credits
                    // are shown; currentAwardCredits 8 gives "+8".
                    if (completedTime == 0){
                        itemTask.getTextRight1().setText("拼手气");
                    } else {
                        itemTask.getTextRight1().setText("+" + integral.currentAwardCredits);
                    }
                    setIsCompleted(isComplete);
                    break;
                case 9:
                    setAwardTimes(leftTime);
                    break;
                case 10:
                    // For type 10, a count of 3 shows "完成3次". Both branches use the same dark
                    // color.
                    if (completedTime == 0){
                        itemTask.getTextRight2().setText("未获取");
                        itemTask.getTextRight2().setTextColor(mContext.getResources().getColor(R.color.c_333333));
                    } else {
                        itemTask.getTextRight2().setText(new StringBuilder("完成").append(completedTime).append("次"));
                        itemTask.getTextRight2().setTextColor(mContext.getResources().getColor(R.color.c_333333));
                    }
                    break;
                default:
                    setIsCompleted(isComplete);
                    break;
            }
            // The task is stored under tag_obj so that code holding the row view can read back the
            // bound Integral.
            convertView.setTag(R.id.tag_obj,integral);

        }

        @Override
        protected View createViewAndMapHolder() {
            // The view is inflated without a parent. The holder keeps both the item layout and the
            // group header text, so each row can show or hide its own header.
            View mConvertView = mInflater.inflate(R.layout.item_integral_task, null);
            itemTask = (ItemLayout) mConvertView.findViewById(R.id.item_integral_task);
            textGroupName = (TextView) mConvertView.findViewById(R.id.text_integral_group_name);
            return mConvertView;
        }

        /**
         * A completed task shows "已获取" in the grey c_999. An unfinished one shows "未获取" in the
         * darker c_333333.
         */
        private void setIsCompleted(boolean isComplete){
            if (isComplete){
                itemTask.getTextRight2().setText("已获取");
                itemTask.getTextRight2().setTextColor(mContext.getResources().getColor(R.color.c_999));
            } else {
                itemTask.getTextRight2().setText("未获取");
                itemTask.getTextRight2().setTextColor(mContext.getResources().getColor(R.color.c_333333));
            }
        }
        /**
         * A positive count shows the remaining times in dark text. Zero or a negative count shows
         * "已获取" in grey, the same look as a completed task.
         */
        private void setAwardTimes(int lefttimes){
            if (lefttimes > 0){
                itemTask.getTextRight2().setText("剩" + lefttimes + "次");
                itemTask.getTextRight2().setTextColor(mContext.getResources().getColor(R.color.c_333333));
            } else {
                itemTask.getTextRight2().setText("已获取");
                itemTask.getTextRight2().setTextColor(mContext.getResources().getColor(R.color.c_999));
            }
        }
    }

}
