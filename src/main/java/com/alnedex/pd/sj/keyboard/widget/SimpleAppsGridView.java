/*
 * Builds its grid in code rather than from a layout and keeps the offered functions in mApps.
 * setApps fills that list, the adapter draws it, and a tap hands the matching AppBean to the
 * listener inherited from BaseFuncView. The constructor sets the first list;
 * setChatMenuDataByService can later rebuild it for a given service. The grid always lists album
 * and camera first, then the phone, then the chart.
 */
package com.alnedex.pd.sj.keyboard.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.sj.keyboard.data.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat keyboard's function panel: a grid of functions, each an icon over its name. The chats
 * offer album (id 1), camera (2) and the blood sugar chart (4); a doctor service billed by the
 * month adds the phone (3), and the customer service chat offers only album and camera.
 */
public class SimpleAppsGridView extends BaseFuncView<AppBean> {

    /**
     * These ids are each AppBean's getId and also the adapter's item ids, so a listener can switch
     * on them.
     */
    public static final int APP_ALBUM = 1;
    public static final int APP_CAMERA = 2;
    public static final int APP_PHONE = 3;
    public static final int APP_BLOOD_SUGAR_CHART = 4;

    /**
     * Read by the adapter and the click handler; only setApps changes it, and it tells the adapter
     * afterwards.
     */
    private final List<AppBean> mApps = new ArrayList<AppBean>();
    private final BaseAdapter mAdapter = new AppsAdapter();

    /**
     * Same as isKeFu false: album, camera and chart.
     */
    public SimpleAppsGridView(Context context) {
        this(context, false);
    }

    /** With isKeFu (the customer service chat) only album and camera are offered. */
    public SimpleAppsGridView(Context context, boolean isKeFu) {
        super(context);
        // Runs before the grid exists; the adapter has no observer yet, so the grid reads the
        // filled list once it is set.
        setApps(!isKeFu, false);

        GridView gridView = new GridView(context);
        // Four columns hold the largest menu, four functions, in one row.
        gridView.setNumColumns(4);
        int padding = getResources().getDimensionPixelSize(R.dimen.pd_view_padding);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFuncOnItemClickListener != null) {
                    // position indexes mApps directly, which holds because the adapter's count is
                    // mApps.size().
                    mFuncOnItemClickListener.onFuncItemClickListener(mApps.get(position));
                }
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Offers the functions of a chat under service: the phone is added when the service is billed
     * by the month.
     */
    public void setChatMenuDataByService(ChatMsgService service) {
        // The chart is always offered here, even on a view built with isKeFu; the phone depends
        // only on the billing type.
        setApps(true, ChatMsgService.isGuanJiaService(service.billingType));
    }

    /**
     * For example, setApps(true, false) gives three items with ids 1, 2 and 4, in that order.
     */
    private void setApps(boolean chart, boolean phone) {
        mApps.clear();
        mApps.add(new AppBean(APP_ALBUM, R.drawable.pd_view_func_album, getContext().getString(R.string.pd_view_func_album)));
        mApps.add(new AppBean(APP_CAMERA, R.drawable.pd_view_func_camera, getContext().getString(R.string.pd_view_func_camera)));
        if (phone) {
            mApps.add(new AppBean(APP_PHONE, R.drawable.pd_view_func_phone, getContext().getString(R.string.pd_view_func_phone)));
        }
        if (chart) {
            mApps.add(new AppBean(APP_BLOOD_SUGAR_CHART, R.drawable.pd_view_func_chart, getContext().getString(R.string.pd_view_func_chart)));
        }
        // Without this the grid would keep the old count and items.
        mAdapter.notifyDataSetChanged();
    }

    private class AppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public AppBean getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The function id, not the position, so ids stay the same whether or not the phone is
            // offered.
            return mApps.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused TextView may have shown another function, so every property below is set
            // again.
            TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            AppBean app = mApps.get(position);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(12);
            item.setTextColor(getResources().getColor(R.color.pd_view_text_gray));
            item.setText(app.getFuncName());
            // A third of the view padding, by integer division: a padding of 31 px gives 10 px
            // between icon and name.
            item.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.pd_view_padding) / 3);
            // The icon goes in the top slot, which puts it above the name.
            item.setCompoundDrawablesWithIntrinsicBounds(0, app.getIcon(), 0, 0);
            return item;
        }
    }
}
