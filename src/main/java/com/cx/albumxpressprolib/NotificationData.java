package com.cx.albumxpressprolib;

import java.io.Serializable;

/**
 * One stored notification. Serializable so a list of them can be passed as the
 * "notification_data_list" intent extra that NotificationActivity reads.
 */
public class NotificationData implements Serializable {
    String mAlbumKey;
    String mTitle;
    String mMessage;
    String mDate;
    String mAlertTime;
    String mPreview;

    public NotificationData(String aAlbumKey, String aTitle, String aMessage, String aDate, String aAlertTime, String aPreview) {
        mAlbumKey = aAlbumKey;
        mTitle = aTitle;
        mMessage = aMessage;
        mDate = aDate;
        mAlertTime = aAlertTime;
        mPreview = aPreview;
    }
}
