package com.alnedex.pd.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

/**
 * The "new version" notice laid over the screen: the new version's name and what it brings, an
 * update button that opens the download address, and (unless the update is required) a "later"
 * button. Back on the screen closes it through {@link #close()}.
 */
public class AppUpdateView extends LinearLayout implements View.OnClickListener {

    private final TextView mTextUpdateVersion;
    private final TextView mTextUpdateContent;
    private final Button mBtnUpdateLater;
    private String mDownloadUrl;

    public AppUpdateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.pd_view_white);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_app_update, this);
        mTextUpdateVersion = (TextView) findViewById(R.id.mTextUpdateVersion);
        mTextUpdateContent = (TextView) findViewById(R.id.mTextUpdateContent);
        mBtnUpdateLater = (Button) findViewById(R.id.mBtnUpdateLater);
        mBtnUpdateLater.setOnClickListener(this);
        findViewById(R.id.mBtnUpdateNow).setOnClickListener(this);
    }

    /**
     * versionName and content describe the new version, downloadUrl is where it is fetched;
     * with force the "later" button is hidden.
     */
    public void setData(String versionName, String content, String downloadUrl, boolean force) {
        mTextUpdateVersion.setText(getResources().getString(R.string.pd_view_update_version, versionName));
        mTextUpdateContent.setText(content);
        mDownloadUrl = downloadUrl;
        mBtnUpdateLater.setVisibility(force ? GONE : VISIBLE);
    }

    /** Lays the notice over the context's activity, on a dimmed backdrop. */
    public void show() {
        int margin = CommonUtility.UIUtility.dip2px(getContext(), 30);
        LayoutParams params = new LayoutParams(CommonUtility.UIUtility.getScreenWidth(getContext()) - 2 * margin, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        CommonUtility.UIUtility.addView(getContext(), this, R.anim.scale_fade_in, true, false);
    }

    /** Takes the notice off the screen. */
    public void close() {
        CommonUtility.UIUtility.removeView(getContext(), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mBtnUpdateNow) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        close();
    }
}
