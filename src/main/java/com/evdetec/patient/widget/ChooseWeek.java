/*
 * A row of seven day checkboxes, held Monday to Sunday in list order. Their state is saved and
 * restored as a pipe-separated string of true/false values.
 */
package com.evdetec.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evdetec.patient.R;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.view_choose_week)
public class ChooseWeek extends LinearLayout {

    @ViewsById({R.id.check_monday, R.id.check_tuseday, R.id.check_wednesday, R.id.check_thursday, R.id.check_friday, R.id.check_saturday, R.id.check_sunday})
    List<CheckBox> mCheckBoxes;

    public ChooseWeek(Context context) {
        super(context);
    }

    public ChooseWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCheckedDays() {
        StringBuilder result = new StringBuilder();
        for (CheckBox checkBox : mCheckBoxes) {
            result.append(checkBox.isChecked()).append("|");
        }
        // Drops the trailing pipe. For example, Monday and Friday checked give
        // "true|false|false|false|true|false|false". An empty list makes the end index -1 and
        // throws.
        result = new StringBuilder(result.substring(0, result.length() - 1));
        return result.toString();
    }

    /**
     * A "true" entry checks a box; any other entry unchecks it.
     * Matching ignores case. More entries than boxes throws.
     */
    public void setCheckedDays(String dayKeys) {
        // split drops trailing empty entries. With fewer entries than boxes, the later boxes keep
        // their current state.
        String[] keyArray = dayKeys.split("\\|");
        for (int i = 0; i < keyArray.length; i++) {
            mCheckBoxes.get(i).setChecked(keyArray[i].toLowerCase().equals("true"));
        }
    }

    /**
     * True as soon as any one day is checked; false when none are checked or the list is empty.
     */
    public boolean isChecked() {
        boolean isChecked = false;
        for (CheckBox checkBox : mCheckBoxes) {
            if (checkBox.isChecked()) {
                isChecked = true;
                break;
            }
        }
        return isChecked;
    }
}
