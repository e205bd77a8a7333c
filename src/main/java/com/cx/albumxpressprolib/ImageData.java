/*
 * Serializable pair of an image file path and a flag for whether the image is selected.
 */
package com.cx.albumxpressprolib;

import java.io.Serializable;

class ImageData implements Serializable{
	String mImagePath;
	boolean mIsSelected;
	public ImageData (String aImagePath,boolean aIsSelected)
	{	
		mImagePath = aImagePath;
		mIsSelected = aIsSelected;
	}
	
	
	
}
