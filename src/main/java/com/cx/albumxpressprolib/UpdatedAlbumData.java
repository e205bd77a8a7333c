package com.cx.albumxpressprolib;

/**
 * One album's state as the update service reports it: access code, update date, status and album
 * URL.
 */
public class UpdatedAlbumData {
    String mAccessCode;
    String mStatus;
    String mUpdateDate;
    String mAlbumUrl;

    public UpdatedAlbumData(String aAccessCode, String aStatus, String aUpdateDate, String aAlbumUrl) {
        mAccessCode = aAccessCode;
        mStatus = aStatus;
        mUpdateDate = aUpdateDate;
        mAlbumUrl = aAlbumUrl;
    }
}
