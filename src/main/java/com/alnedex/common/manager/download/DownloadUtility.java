package com.alnedex.common.manager.download;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.utility.CommonUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Downloads files in the background.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DownloadUtility {

    /** URLs being downloaded, so a second tap does not start the same download again. */
    private final Set<String> mRunning = new HashSet<String>();

    /**
     * Downloads url into dirPath under its file name (what follows the last "/"). The file is
     * written as name.part and renamed when complete, so a file of that name is always whole.
     */
    @Background
    public void download(String url, String dirPath) {
        synchronized (mRunning) {
            if (!mRunning.add(url)) return;
        }
        File dir = new File(dirPath);
        String fileName = CommonUtility.FileUtility.getFileNameString(url);
        File target = new File(dir, fileName);
        File part = new File(dir, fileName + ".part");
        try {
            if (!dir.exists() && !dir.mkdirs()) return;
            Response response = NetManager.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) return;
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
            if (!part.renameTo(target)) {
                part.delete();
            }
        } catch (Exception e) {
            part.delete();
            CommonUtility.DebugLog.log("download failed: " + url + " " + e);
        } finally {
            synchronized (mRunning) {
                mRunning.remove(url);
            }
        }
    }
}
