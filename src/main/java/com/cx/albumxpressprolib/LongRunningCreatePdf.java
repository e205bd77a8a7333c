/*
 * Background task that turns the selected images in a list into a PDF at a given path, showing a
 * progress dialog that can't be cancelled while it works. onPreExecute shows the dialog.
 * doInBackground deletes any old file, builds one page per selected image through createPdf, then
 * writes and closes the document. onPostExecute dismisses the dialog and reports the outcome to
 * the context. Pages are drawn and written only on KitKat and later, where PdfDocument exists.
 */
package com.cx.albumxpressprolib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class LongRunningCreatePdf extends AsyncTask<String, String, Boolean> {
	public interface LongRunningCreatePdfHandler {
		void LongRunningCreatePdfComplete(Boolean aIsPdfCreated,
				String aPdfFilePath);
	}

	private Context mContext;
	private LongRunningCreatePdfHandler mHandler;
	private ArrayList<ImageData> mSelectedImageArrayList;
	private ProgressDialog mProgressDlg;
	private PdfDocument mPdfDocument = null;
	private String mPdfFilePath = "";
	
	public LongRunningCreatePdf(Context aContext,
			ArrayList<ImageData> aSelectedImageArrayList,String aPdfFilePath) {
		mContext = aContext;
		mSelectedImageArrayList = aSelectedImageArrayList;
		// The cast throws ClassCastException unless the context implements
		// LongRunningCreatePdfHandler.
		mHandler = (LongRunningCreatePdfHandler) aContext;
		mPdfFilePath = aPdfFilePath;

		mProgressDlg = new ProgressDialog(aContext);
		mProgressDlg.setMessage("Generating PDF..");
		mProgressDlg.setIndeterminate(true);

		// back button should be disabled to stop the operation
		mProgressDlg.setCancelable(false);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDlg.show();

	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Any earlier file at the path is removed before the PDF is generated again.
		if (new File(mPdfFilePath).exists()) {
			new File(mPdfFilePath).delete();
		}

		Boolean mSuccess = createPdf();

		if (mSuccess) {
			try {
				// Below KitKat, createPdf never creates a document, so the run ends as false here.
				if (mPdfDocument != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						FileOutputStream mOutputStream = new FileOutputStream(mPdfFilePath);
						mPdfDocument.writeTo(mOutputStream);
						mOutputStream.close();
					}
				}
				else
				{
					mSuccess = false;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				mSuccess = false;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (mPdfDocument != null) {
					mPdfDocument.close();
				}
			}
		}

		return mSuccess;
	}

	/**
	 * Runs on the UI thread with the text published by createPdf, such as " Page 2/5", shown under
	 * the fixed message.
	 */
	protected void onProgressUpdate(String... message) {
		super.onProgressUpdate(message);
		try {

			
			mProgressDlg.setMessage("Please wait generating PDF..."
					+ " \n" + message[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
		mProgressDlg.dismiss();
		// The file path is passed on both success and failure.
		mHandler.LongRunningCreatePdfComplete(success, mPdfFilePath);
	}

	
	/**
	 * Collects the selected images in list order and adds one page per image to mPdfDocument.
	 * Returns false when nothing is selected or an image can't be decoded, and true otherwise.
	 */
	private boolean createPdf() {
		boolean mIsCreated = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mPdfDocument = new PdfDocument();
		}

		ArrayList<ImageData> mFinalList = new ArrayList<ImageData>();
		for (ImageData image : mSelectedImageArrayList) {

			if (image.mIsSelected) {
				mFinalList.add(image);
			}
		}

		// Three selected images give lastPageIndex 2, while none gives -1, so the method returns
		// false with no pages.
		int lastPageIndex = mFinalList.size() - 1;
		if (lastPageIndex < 0) {
			return false;
		} else {
			int pageNumber = 1;
			for (ImageData image : mFinalList) {
				publishProgress(" Page "
						+ pageNumber + "/"
						+ mFinalList.size());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Bitmap bitmap;
					Bitmap resizedBitmap;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// A bounds-only decode fills outWidth and outHeight without loading any
					// pixels.
					BitmapFactory.decodeFile(image.mImagePath, options);
					int outHeight = options.outHeight;
					int outWidth = options.outWidth;

					// The requested size equals the file's own size, so calculateInSampleSize
					// returns 1, and the image is decoded, and then scaled, at full size.
					bitmap = decodeSampledBitmapFromFile(image.mImagePath,
							outWidth, outHeight);
					// A missing or undecodable image gives no bitmap, and the task reports failure.
					if (bitmap == null) {
						return false;
					}
					resizedBitmap = Bitmap.createScaledBitmap(bitmap, outWidth,
							outHeight, true);

					// The rectangle is 10 pixels larger than the image in each direction, so an
					// 800x600 image gives an 810x610 page. Drawn at (10,10), the image leaves a
					// margin only on the top and left.
					Rect rectangle = new Rect(10, 10, resizedBitmap.getWidth() + 20, resizedBitmap.getHeight() + 20);

					Bitmap bitmapPhoto = Bitmap.createBitmap(rectangle.width(),
							rectangle.height(), Bitmap.Config.ARGB_8888);

					// The page has exactly the photo bitmap's size and is numbered by the running
					// pageNumber.
					PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
							rectangle.width(), rectangle.height(), pageNumber)
							.create();

					PdfDocument.Page page = mPdfDocument
							.startPage(pageInfo);

					Canvas canvasPage = page.getCanvas();
					Canvas canvasPhoto = new Canvas(bitmapPhoto);

					Paint paint = new Paint();
					paint.setColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
					canvasPhoto.drawBitmap(resizedBitmap, 10, 10, paint);

					// Page and bitmap share one size, so both centering offsets work out to 0.
					canvasPage.drawBitmap(bitmapPhoto,
							(canvasPage.getWidth() - bitmapPhoto.getWidth()) / 2,
							(canvasPage.getHeight() - bitmapPhoto
									.getHeight()) / 2, paint);

					// The frame bitmap is freed only after its pixels have been drawn onto the
					// page canvas.
					bitmapPhoto.recycle();
					mPdfDocument.finishPage(page);
				}
				pageNumber++;
			}
		}
		return mIsCreated;
	}
	
	private Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
	
	
	/**
	 * For example, a 4000x3000 image with a 1000x1000 request gives a width ratio of 4 and a
	 * height ratio of 3, so the sample size is 3.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that already fits within the requested size is decoded with a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Use the smaller of the two rounded size ratios.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	
	

	

}
