/*
 * Opens the customer-service chat screen, which needs the write-settings permission before the
 * chat client is set up. After the views are ready it checks that permission: from Android M
 * onward with Settings.System.canWrite, before that with checkSelfPermission. When granted,
 * initEasemob sets up the Easemob client if it is not connected and then puts a new KeFuFragment
 * into the container. When denied, a dialog sends the user to the system settings screen or a
 * runtime request, both under request code 77, and either result callback retries initEasemob once
 * the permission is granted. Refusing in the dialog, or a logout event for the service account,
 * closes the screen.
 */
package com.evdetec.patient.chat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.chat.fragment.KeFuFragment;
import com.evdetec.patient.chat.fragment.KeFuFragment_;
import com.hyphenate.chat.ChatClient;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.event.EventTypeKeFuLogout;
import com.alnedex.pd.kefu.easemob.EasemobHelper;
import com.alnedex.pd.mall.MallMessage;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class KeFuActivity extends WBaseActivity {

    KeFuFragment mChatFragment;

    @Extra
    String mSkillGroup;
    @Extra
    String mSkillAgent;
    // 携带的商城消息
    @Extra
    MallMessage mMallMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // @EActivity has no layout here, so the layout is set in onCreate; the @AfterViews method
        // runs only after this call.
        setContentView(R.layout.activity_xiaobang);
    }

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("小帮");
        // Exceptions from the permission check are printed and swallowed rather than crashing the
        // activity.
        try {
            checkPermissionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the settings-screen route and the runtime-request route, so both result callbacks
     * test for it.
     */
    private static final int CODE_WRITE_SETTINGS_PERMISSION = 77;

    public void checkPermissionCode() {
        boolean hasWriteSetPermission = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteSetPermission = Settings.System.canWrite(mApplication);
        } else {
            int permission = ContextCompat.checkSelfPermission(mApplication, Manifest.permission.WRITE_SETTINGS);
            hasWriteSetPermission = permission == PackageManager.PERMISSION_GRANTED;
        }

        if (hasWriteSetPermission) {
            initEasemob();
        } else {
            doJump();
        }
    }

    /**
     * canWrite needs API 23, and this request code is only started from the M-and-above branch of
     * doJump.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_WRITE_SETTINGS_PERMISSION) {
            // If the user comes back without granting, nothing happens and the screen stays
            // without the chat fragment.
            if (Settings.System.canWrite(this)) {
                initEasemob();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CODE_WRITE_SETTINGS_PERMISSION) {
            // Only the first result is read because the request asks for a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initEasemob();
            }
        }
    }

    public void doJump() {
        // The OK button opens the grant flow; the other button shows a toast and closes the
        // activity.
        final DialogExt dialogExt = CommonUtility.DialogUtility.confirm(activity, "获取修改系统设置权限被禁用");
        dialogExt.getOKBtn().setText("去设置");
        dialogExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExt.dismiss();

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package URI opens this app's own entry in the write-settings screen.
                    intent.setData(Uri.parse("package:" + mApplication.getPackageName()));
                    startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtility.UIUtility.toast(activity, "我们需要修改系统设置权限才能正常使用该功能");
                activity.finish();
            }
        });
    }

    @UiThread
    public void initEasemob() {
        // Skipping init when already connected avoids setting the client up twice; the fragment is
        // still rebuilt on every call.
        if (!ChatClient.getInstance().isConnected()) {
            CommonUtility.DebugLog.e("9527", "初始化环信");
            ChatClient.getInstance().init(mApplication, new ChatClient.Options()
                    .setAppkey(mApplication.isRelease() ? "<easemob-release-app-key>" : "<easemob-debug-app-key>")
                    .setTenantId("<easemob-tenant-id>"));
            EasemobHelper.getInstance().init(mApplication);
        }

        initFragment();
    }

    @Override
    protected void onResume() {
        // A click report is saved on every resume, before super.onResume.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10116", "1000", 88, CommonUtility.formatString(Integer.valueOf(101))));
        super.onResume();
    }

    @UiThread
    void initFragment() {
        // Each call replaces the fragment in the container with a new one.
        mChatFragment = KeFuFragment_.builder().build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, mChatFragment);
        transaction.commit();
    }

    /**
     * 小帮账号在其他设备登录, 退出本界面
     */
    public void onEventMainThread(EventTypeKeFuLogout event) {
        CommonUtility.UIUtility.toast(activity, "客服账号在其他设备登录");
        finish();
    }
}
