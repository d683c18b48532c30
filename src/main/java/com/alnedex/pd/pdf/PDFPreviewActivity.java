/*
 * Shows a PDF as a list of page images. initView chooses the source. An empty mPath starts
 * download on a background thread, which writes the body to a .part file, renames it to its final
 * name and hands the file, or null on failure, to onDownloaded on the UI thread. A set path goes
 * straight to show. show opens the one PdfRenderer that PageAdapter draws rows from, and onDestroy
 * closes it.
 */
package com.alnedex.pd.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a PDF document page after page: a file on the device (mPath), or the one at mUrl, which is
 * first downloaded into the temporary document folder under its own name (where later openings
 * find it).
 */
@EActivity(R.layout.activity_pd_pdf_preview)
public class PDFPreviewActivity extends PDBaseActivity {

    /**
     * Used only when mPath is empty; its file-name part titles the screen and names the stored
     * file.
     */
    @Extra
    String mUrl;
    @Extra
    String mPath;

    @ViewById
    ListView mListPages;
    @ViewById
    TextView mTextTip;

    /**
     * Null until show opens a document, which is why onDestroy checks it.
     */
    private PdfRenderer mPdfRenderer;

    /**
     * @param url  where to download the document, when path is empty
     * @param path the document on the device, or empty
     */
    public static void go2PDFPreviewActivity(Context context, String url, String path) {
        PDFPreviewActivity_.intent(context).mUrl(url).mPath(path).start();
    }

    @AfterViews
    void initView() {
        initActionBar();
        if (TextUtils.isEmpty(mPath)) {
            mActionBar.setNavTitle(CommonUtility.FileUtility.getFileNameString(mUrl));
            mTextTip.setText("正在下载...");
            download();
        } else {
            File file = new File(mPath);
            mActionBar.setNavTitle(file.getName());
            show(file);
        }
    }

    @Background
    void download() {
        File file = new File(CommonUtility.FileUtility.getTempDocument(), CommonUtility.FileUtility.getFileNameString(mUrl));
        // Bytes land in the .part file first, so the final name appears only for a complete
        // download; any failure deletes the part.
        File part = new File(file.getPath() + ".part");
        try {
            Response response = NetManager.getOkHttpClient().newCall(new Request.Builder().url(mUrl).build()).execute();
            try {
                // A non-2xx answer is thrown as IOException so it takes the same failure path as a
                // broken connection.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            // renameTo reports failure by returning false, so that is turned into an exception to
            // reach the catch.
            if (!part.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
            onDownloaded(file);
        } catch (IOException e) {
            part.delete();
            onDownloaded(null);
        }
    }

    @UiThread
    void onDownloaded(File file) {
        if (file == null) {
            mTextTip.setText("下载失败");
        } else {
            show(file);
        }
    }

    private void show(File file) {
        try {
            // PdfRenderer needs a seekable descriptor, which a file opened read-only gives; a file
            // that isn't a readable PDF throws IOException and leaves the tip showing the error.
            mPdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            mTextTip.setText("无法打开该文档");
            return;
        }
        mTextTip.setVisibility(View.GONE);
        mListPages.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
        super.onDestroy();
    }

    /** The document's pages, each drawn as wide as the screen when its row shows. */
    class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPdfRenderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView == null ? new ImageView(activity) : (ImageView) convertView;
            imageView.setAdjustViewBounds(true);
            // PdfRenderer allows one open page at a time, so each page is closed before this row
            // returns, letting another open.
            PdfRenderer.Page page = mPdfRenderer.openPage(position);
            int width = CommonUtility.UIUtility.getScreenWidth(activity);
            // The height keeps the page's aspect ratio: a 1080-pixel screen and a 612 by 792 page
            // give 1080 * 792 / 612 = 1397 in integer math; multiplying first keeps the fraction
            // from being lost to truncation.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // The new bitmap starts fully transparent; erasing it to white gives the page a white
            // background behind what render draws.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }
}
