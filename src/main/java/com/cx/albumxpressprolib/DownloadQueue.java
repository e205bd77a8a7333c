/*
 * Plain data holder with package-private string fields for a file's paths, name, album, size and
 * transfer states, plus a Context.
 */
package com.cx.albumxpressprolib;

import android.content.Context;

public class DownloadQueue {

    String completeFileSdCardPath;
    String localFileBasePath;
    String fileName;
    String albumName;
    String basePath;
    String fileSizeBytes;
    String uploaded;
    String downloaded;
    Context ctx;
}
