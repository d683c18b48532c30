package com.alnedex.picturemanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alnedex.common.utility.CommonUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Gets pictures for the caller: one or several from the gallery, or a new photo from the camera,
 * through the system's own screens. Each picture is copied into a file of the app (cropped to a
 * square first where asked, as for an avatar) and the files' paths go back to the caller as
 * {@link #EXTRA_RESULT} (an ArrayList of paths) with request code {@link #REQUEST_CODE}.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    /** The request code the callers' results come back with. */
    public static final int REQUEST_CODE = 0;
    /** The result: the paths of the pictures (ArrayList of String). */
    public static final String EXTRA_RESULT = "identity_filepath";

    /** Where the pictures come from: one of the MODE_ values. */
    public static final String EXTRA_MODE = "picture_mode";
    /** How many pictures may be picked from the gallery at most. */
    public static final String EXTRA_MAX_COUNT = "picture_max_count";
    /** Whether each picture is cropped to a square. */
    public static final String EXTRA_CROP = "picture_crop";
    public static final int MODE_ALBUM = 0;
    public static final int MODE_CAMERA = 1;

    /** The side of a picture cropped to a square, in pixels. */
    private static final int CROP_SIZE = 640;

    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String STATE_CAMERA_URI = "camera_uri";

    private int mMaxCount;
    private boolean mCrop;
    /** Where the camera puts the photo. */
    private Uri mCameraUri;

    /** One picture from the gallery. */
    public static void go2AlbumActivitySingleMode(Activity activity, boolean crop) {
        activity.startActivityForResult(intent(activity, MODE_ALBUM, 1, crop), REQUEST_CODE);
    }

    /** One picture from the gallery; the result goes to the fragment. */
    public static void go2AlbumActivitySingleMode(Fragment fragment, boolean crop) {
        fragment.startActivityForResult(intent(fragment.getActivity(), MODE_ALBUM, 1, crop), REQUEST_CODE);
    }

    /** Up to maxCount pictures from the gallery. */
    public static void go2AlbumActivityMultiMode(Activity activity, int maxCount) {
        activity.startActivityForResult(intent(activity, MODE_ALBUM, maxCount, false), REQUEST_CODE);
    }

    /** A new photo from the camera; the result goes to the fragment. */
    public static void go2Photograph(Fragment fragment, boolean crop) {
        fragment.startActivityForResult(intent(fragment.getActivity(), MODE_CAMERA, 1, crop), REQUEST_CODE);
    }

    public static Intent intent(Context context, int mode, int maxCount, boolean crop) {
        return new Intent(context, MultiImageSelectorActivity.class)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_CROP, crop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        mCrop = getIntent().getBooleanExtra(EXTRA_CROP, false);
        if (savedInstanceState != null) {
            // Back from the system's screen after this one was recreated: wait for its result.
            mCameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        try {
            if (getIntent().getIntExtra(EXTRA_MODE, MODE_ALBUM) == MODE_CAMERA) {
                openCamera();
            } else {
                openAlbum();
            }
        } catch (ActivityNotFoundException e) {
            CommonUtility.DebugLog.log("no app to get pictures from: " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, mCameraUri);
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mMaxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera() {
        // A new entry in the media store receives the full-size photo.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && mCameraUri != null) {
                getContentResolver().delete(mCameraUri, null, null);
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<Uri>();
        if (requestCode == REQUEST_CAMERA) {
            uris.add(mCameraUri);
        } else {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < mMaxCount; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // Copying large pictures takes a while: off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<String>();
                for (Uri uri : uris) {
                    try {
                        paths.add(store(uri).getAbsolutePath());
                    } catch (IOException e) {
                        CommonUtility.DebugLog.log("picture not read: " + uri + " " + e);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Copies the picture into a new file of the app, cropped to a square where asked. */
    private File store(Uri uri) throws IOException {
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "pictures");
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
        if (mCrop) {
            Bitmap square = cropSquare(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } else {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
        return file;
    }

    /** The middle square of the picture, CROP_SIZE pixels a side (or less for a smaller picture). */
    private Bitmap cropSquare(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        // Read at a reduced size where the picture is much larger than the square.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        while (side / (options.inSampleSize * 2) >= CROP_SIZE) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        int target = Math.min(size, CROP_SIZE);
        return target == size ? square : Bitmap.createScaledBitmap(square, target, target, true);
    }
}
