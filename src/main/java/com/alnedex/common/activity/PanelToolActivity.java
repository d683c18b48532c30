package com.alnedex.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * A panel of choices over the bottom of the screen, one line per label (in its colour when one is
 * given), and a cancel line. A choice returns {@link #RESULT_SELECTED} with its index under the
 * extra "identity_key"; cancel, the back key or a tap beside the panel return nothing.
 */
@EActivity(R.layout.activity_panel_tool)
public class PanelToolActivity extends BaseActivity {

    /** Result code of a choice. */
    public static final int RESULT_SELECTED = 257;
    /** Extra that holds the index of the choice. */
    public static final String IDENTITY_KEY = "identity_key";

    @Extra
    String[] mLabels;
    @Extra
    int[] mColors;

    @ViewById
    LinearLayout mLinearPanel;

    public static void startForResult(Activity activity, String[] labels, int requestCode) {
        PanelToolActivity_.intent(activity).mLabels(labels).startForResult(requestCode);
    }

    /**
     * @param colors text colour of each label (ARGB), same order as labels
     */
    public static void startForResult(Activity activity, String[] labels, int[] colors, int requestCode) {
        PanelToolActivity_.intent(activity).mLabels(labels).mColors(colors).startForResult(requestCode);
    }

    /** The result goes to the fragment's own onActivityResult. */
    public static void startForResult(Fragment fragment, String[] labels, int requestCode) {
        PanelToolActivity_.intent(fragment).mLabels(labels).startForResult(requestCode);
    }

    @AfterViews
    void initPanel() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        for (int i = 0; i < mLabels.length; i++) {
            TextView item = new TextView(activity);
            item.setText(mLabels[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(mColors != null && i < mColors.length ? mColors[i] : 0xff333333);
            item.setBackgroundResource(R.drawable.panel_tool_item_bg);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra(IDENTITY_KEY, index);
                    setResult(RESULT_SELECTED, data);
                    finish();
                }
            });
            mLinearPanel.addView(item, i, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Click({R.id.mTextCancel, R.id.mLayoutRoot})
    void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
