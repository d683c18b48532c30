package com.alnedex.filechoose.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.common.R;
import com.alnedex.picturemanager.MultiImageSelectorActivity;

import java.util.ArrayList;

/**
 * Asks whether to take a photo or to pick pictures from the gallery, gets them through
 * {@link MultiImageSelectorActivity}, and hands their paths back with request code
 * {@link #REQUEST_CODE} as one String {@link #EXTRA_RESULT}, several paths joined by "@@".
 */
public class PhotoToolActivity extends AppCompatActivity implements View.OnClickListener {

    /** The request code the callers' results come back with. */
    public static final int REQUEST_CODE = 0;
    /** The result: the picture's path, or several joined by {@link #PATH_SEPARATOR}. */
    public static final String EXTRA_RESULT = "identity_filepath";
    public static final String PATH_SEPARATOR = "@@";

    private static final String EXTRA_CROP = "photo_tool_crop";
    private static final String EXTRA_MAX_COUNT = "photo_tool_max_count";
    private static final int REQUEST_PICTURES = 1;

    /** One picture; with crop, cut to a square (as for an avatar). */
    public static void go2PhotoToolActivity(Activity activity, boolean crop) {
        go2PhotoToolActivity(activity, crop, 1);
    }

    /** Up to maxCount pictures from the gallery (a photo is one). */
    public static void go2PhotoToolActivity(Activity activity, boolean crop, int maxCount) {
        activity.startActivityForResult(intent(activity, crop, maxCount), REQUEST_CODE);
    }

    /** One picture; the result goes to the fragment. */
    public static void go2PhotoToolActivity(Fragment fragment, boolean crop) {
        fragment.startActivityForResult(intent(fragment.getActivity(), crop, 1), REQUEST_CODE);
    }

    private static Intent intent(Context context, boolean crop, int maxCount) {
        return new Intent(context, PhotoToolActivity.class)
                .putExtra(EXTRA_CROP, crop)
                .putExtra(EXTRA_MAX_COUNT, maxCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filechoose_photo_tool);
        findViewById(R.id.photo_tool_camera).setOnClickListener(this);
        findViewById(R.id.photo_tool_album).setOnClickListener(this);
        findViewById(R.id.photo_tool_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean crop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        if (id == R.id.photo_tool_camera) {
            startActivityForResult(MultiImageSelectorActivity.intent(this, MultiImageSelectorActivity.MODE_CAMERA, 1, crop), REQUEST_PICTURES);
        } else if (id == R.id.photo_tool_album) {
            int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
            startActivityForResult(MultiImageSelectorActivity.intent(this, MultiImageSelectorActivity.MODE_ALBUM, maxCount, crop), REQUEST_PICTURES);
        } else if (id == R.id.photo_tool_cancel) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURES) {
            return;
        }
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
        if (resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, TextUtils.join(PATH_SEPARATOR, paths)));
            finish();
        }
        // Nothing picked: the choice stays open for another try or cancel.
    }
}
