/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): the picture file of
 * an image message. Nothing is uploaded, so the picture stays a local file.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {

    private final File mFile;
    private boolean mSendOriginalImage;

    public EMImageMessageBody(File file) {
        mFile = file;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        mSendOriginalImage = sendOriginalImage;
    }

    /** The picture's local path. */
    public String getLocalUrl() {
        return mFile.getAbsolutePath();
    }
}
