/*
 * Serializable holder of one album's id, type, name, base path and file name, so that it can
 * travel between screens as an intent extra.
 */
package com.cx.albumxpressprolib;

import java.io.Serializable;

public class ExploreData implements Serializable {
	String mAlbumId;
	String mAlbumType;
	String mAlbumName;
	String mBasePath;
	String mFileName;
	
	public ExploreData(String aAlbumId, String aAlbumType,String aAlbumName, String aBasePath, String aFileName) {
		mAlbumId = aAlbumId;
		mAlbumType = aAlbumType;
		mAlbumName = aAlbumName;
		mBasePath = aBasePath;
		mFileName = aFileName;
	}
}
