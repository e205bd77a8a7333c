/*
 * Shows a grid of album page images for selection and lets the user share either a PDF built from
 * the selected pages or one page as a JPEG. onCreate reads the image list, a direct-PDF flag and
 * an access code from the Intent, then sizes and fills the grid. Tapping a cell toggles its
 * selection, a long press opens a single-image preview, and the Send icon either starts
 * LongRunningCreatePdf or shares a file. The boolean fields carry the shared mode between these
 * handlers: myIsSelectionOn picks build versus share, myIsSharePdf picks PDF versus single image,
 * and myIsSingleImagePreviewShown controls Back. A finished PDF comes back through
 * LongRunningCreatePdfComplete and is shown in the PDFView.
 */
package com.cx.albumxpressprolib;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PageShareActivity extends AppCompatActivity implements View.OnClickListener,
        LongRunningCreatePdf.LongRunningCreatePdfHandler, OnPageChangeListener, OnLoadCompleteListener {

	private GridView myGridViewPageShare;
	private String myCatalogId = "";
	/**
	 * Set by a long press and cleared by Back; callShare treats "" as no image chosen.
	 */
	private String mySelectedSingleImagePath = "";
	private ImageView myImageViewPageShareSend, myImageViewPageShare;
	private ImageView myImageViewPageShareSelectAll;
    private String mySpErrorPrefix = "5";

	private PDFView myPdfViewFile;

	/**
	 * Overwritten with the grid's requested column width from the layout; it is the divisor for
	 * the column count.
	 */
	private int myRequestedColumnWidth = 100;
	/**
	 * The last page shown in the PDF viewer, so a later displayPdf reopens at that page.
	 */
	private int mPageNumber = 0;
	
	/**
	 * When true, Send builds a PDF; when false, Send shares. Taps, long presses and a started PDF
	 * build change it.
	 */
	private boolean myIsSelectionOn = true;
	private boolean myIsSelectAll = false;
	private boolean myIsSingleImagePreviewShown = false;
	/**
	 * Set once a PDF has been built; from then on callShare shares the PDF even if a single image
	 * was chosen later.
	 */
	private boolean myIsSharePdf = false;
	private boolean myIsGenerateDirectPdf = false;
	
	private ArrayList<ImageData> mySelectedImageArrayList = new ArrayList<ImageData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_share);

		CommonUtils.setCommonVariables(this);
		CommonUtils.closeOnCrashApp(this);

		// Extras must be read before initializeAllControls, because the header text and the
		// adapter both use the values set here.
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			mySelectedImageArrayList = (ArrayList<ImageData>) getIntent().getSerializableExtra("image_path_list");
			myIsGenerateDirectPdf = aBundle.getBoolean("generate_pdf");
			myCatalogId = aBundle.getString("access_code", "");
		}

		initializeAllControls();
		setListenerToAllControls();
		
		// In direct mode the grid and Select-All icon are hidden and the PDF is built at once from
		// the mIsSelected flags the list arrived with.
		if (myIsGenerateDirectPdf) {
			
			myGridViewPageShare.setVisibility(View.INVISIBLE);
			myImageViewPageShareSelectAll.setVisibility(View.INVISIBLE);
			
			callCreatePdf();
			
		}
		
	}

	private void initializeAllControls() {

		myGridViewPageShare = (GridView) findViewById(R.id.gridViewPageShare);
		myImageViewPageShareSend = (ImageView) findViewById(R.id.imageViewPageShareSend);
		myImageViewPageShare = (ImageView) findViewById(R.id.imageViewPageShare);
		myImageViewPageShareSelectAll = (ImageView) findViewById(R.id.imageViewPageShareSelectAll);
		myPdfViewFile = (PDFView) findViewById(R.id.pdfViewFile);

		TextView aTextViewPageShareHeader = (TextView) findViewById(R.id.textViewPageShareHeader);
		if (!myCatalogId.isEmpty()) {
			aTextViewPageShareHeader.setText(myCatalogId);
		}

		// Read before onOrientationChange, which divides the screen width by this value.
		myRequestedColumnWidth = myGridViewPageShare.getRequestedColumnWidth();

		onOrientationChange();

		setAdapter();

	}

	/**
	 * Each call attaches a new ImageAdapter, whose first draws rewrite every row's selection from
	 * myIsSelectAll. A null or empty list gives the "5001" alert instead.
	 */
	private void setAdapter() {

		if (mySelectedImageArrayList != null && mySelectedImageArrayList.size() > 0) {

			ImageAdapter aAdapter = new ImageAdapter();
			myGridViewPageShare.setAdapter(aAdapter);
			
		} else {
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "001 - Error : album File(s) not found.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
        }

	}

	private void setListenerToAllControls() {

		findViewById(R.id.imageViewPageShareBack).setOnClickListener(this);
		myImageViewPageShareSend.setOnClickListener(this);
		myImageViewPageShareSelectAll.setOnClickListener(this);

	}

	/**
	 * Derives a bottom padding from the screen size and sets the grid's column count. For example,
	 * if the dp conversions return 250 for 125 and 1052 for 526 on a 1080 by 1920 screen,
	 * aDeviceWidth is 1060, aActualWidth stays 1052, then becomes 1058, and the column width is
	 * (1058 - 24) / 4 = 258, capped at 250.
	 */
	private void onOrientationChange() {

		int aMaxWidth = CommonUtils.dpsToPixal(this, 125);
		int aActualWidth = CommonUtils.dpsToPixal(this, 526);

		DisplayMetrics aMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(aMetrics);
		// The shorter side is used so the result does not change with rotation; 10 px is then
		// taken from each edge.
		int aDeviceWidth = Math.min(aMetrics.widthPixels, aMetrics.heightPixels);
		aDeviceWidth = aDeviceWidth - 10 - 10;

		aActualWidth = Math.min(aActualWidth, aDeviceWidth);

		int aMinColumn = 4;

		aActualWidth = aActualWidth + 6;

		int aAppColumnWidth = aActualWidth - 24;

		aAppColumnWidth = aAppColumnWidth / aMinColumn;

		aAppColumnWidth = Math.min(aMaxWidth, aAppColumnWidth);

		// The padding scales with the column width relative to aMaxWidth but never goes above the
		// 100 dp value. With the numbers above and 100 dp as 200, it is min(200, 250 * 200 / 250)
		// = 200.
		int aPadding = Math.min(CommonUtils.dpsToPixal(this, 100), aAppColumnWidth
				* CommonUtils.dpsToPixal(this, 100) / aMaxWidth);
		CommonUtils.cuBottomViewHeight = aPadding;

		Point aSize = new Point();

		getWindowManager().getDefaultDisplay().getSize(aSize);

		int aWidth = aSize.x;

		// Integer division; a 1080 px wide screen with a requested width of 300 gives 3 columns,
		// and with 400 gives 2, which the check below raises to 3.
		int aAutoFitColumn = aWidth / myRequestedColumnWidth;
		
		if (aAutoFitColumn < 3) {
			aAutoFitColumn = 3;//Minimum to be 3
		}

		myGridViewPageShare.setNumColumns(aAutoFitColumn);

	}

	@Override
	public void onBackPressed() {

		// From the single-image preview, Back returns to the grid and forgets the chosen image
		// instead of leaving the screen.
		if (myIsSingleImagePreviewShown) {

			myImageViewPageShare.setVisibility(View.INVISIBLE);
			myGridViewPageShare.setVisibility(View.VISIBLE);
			myImageViewPageShareSend.setVisibility(View.INVISIBLE);
			myImageViewPageShareSelectAll.setVisibility(View.VISIBLE);

			myIsSingleImagePreviewShown = false;
			
			mySelectedSingleImagePath = "";
			
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();

		if (buttonId == R.id.imageViewPageShareBack) {

			onBackPressed();

		} else if (buttonId == R.id.imageViewPageShareSend) {

			// After a PDF is built, or after a long press, myIsSelectionOn is false, so the same
			// icon then shares instead of building again.
			if (myIsSelectionOn) {

				callCreatePdf();

			} else {

				callShare();
			}

		} else if (buttonId == R.id.imageViewPageShareSelectAll) {
			
			// Toggles select-all. setAdapter runs before the flag flips, but the new adapter's
			// rows are drawn later, so they read the flipped value.
			if (myIsSelectAll) {

				myImageViewPageShareSelectAll.setImageResource(R.mipmap.ic_icon_selected);

				setAdapter();

				myIsSelectAll = false;
			} else {

				myImageViewPageShareSelectAll.setImageResource(R.mipmap.ic_icon_not_selected);

				setAdapter();
				
				myIsSelectAll = true;
				// Every row is now selected, so Send builds the PDF again.
				myIsSelectionOn = true;
			}

		}

	}

	/**
	 * Shares the built PDF when one exists; otherwise copies the previewed image into
	 * Temp/PageShare under a .jpg name and shares that copy.
	 */
	private void callShare() {

		// The PDF path is rebuilt the same way callCreatePdf builds it, so both must keep the same
		// folder and "AlbumXpress_P_" + access code name.
		if (myIsSharePdf) {

			String fname = "AlbumXpress_P_" + myCatalogId + ".pdf";
			File file = new File(CommonUtils.SDCardBasePath + "/Temp/PageShare/" + fname);
			Uri aUri = CommonUtils.getUriFromFile(this, file);
			if (aUri != null) {
				Intent aIntent = new Intent();
				aIntent.setAction(Intent.ACTION_SEND);
				aIntent.setType("application/pdf");
				aIntent.putExtra(Intent.EXTRA_STREAM, aUri);
				startActivity(aIntent);
			} else {
                CommonUtils.showAlertDialogWithFinishActivity(PageShareActivity.this, mySpErrorPrefix + "004 - Error : PDF File is not found.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
            }

		} else {

			if (!mySelectedSingleImagePath.isEmpty()) {

				// The folder is emptied first so it holds only the file about to be shared.
				CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/Temp/PageShare"),false, true);
				
				String aSourceFile = CommonUtils.getFilenameWithoutExt(new File(mySelectedSingleImagePath).getName());

				aSourceFile = aSourceFile + ".jpg";

				String aDestPath = CommonUtils.SDCardBasePath + "/Temp/PageShare/" + aSourceFile;

				// A failed copy is only printed; the existence check below then turns it into the
				// "5002" alert.
				try {
					CommonUtils.copyDirectoryOrFile(new File(mySelectedSingleImagePath), new File(aDestPath));
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (new File(aDestPath).exists()) {

					Uri aUri = CommonUtils.getUriFromFile(this, new File(aDestPath));

					if (aUri != null) {
						Intent aIntent = new Intent();
						aIntent.setAction(Intent.ACTION_SEND);
						aIntent.setType("image/*");
						aIntent.putExtra(Intent.EXTRA_STREAM, aUri);
						// Started for a result with SHARE_FILE_REQUEST_CODE, while the PDF share
						// above is started without one.
						startActivityForResult(aIntent, CommonUtils.SHARE_FILE_REQUEST_CODE);
					}

				} else {
                    CommonUtils.showAlertDialogWithFinishActivity(PageShareActivity.this, mySpErrorPrefix + "002 - Error : album selected File is not found.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
                }

			} else {
                CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "003 - Error : album selected File is not found. Please try again.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
            }

		}

	}

	/**
	 * Builds a PDF only when at least one row is selected; the whole list, selected rows and the
	 * rest, goes to LongRunningCreatePdf.
	 */
	private void callCreatePdf() {

		boolean aIsImageFound = false;
		
		for (ImageData aImageData : mySelectedImageArrayList) {
			if (aImageData.mIsSelected) {
				aIsImageFound = true;
				break;
			}
		}
		
		if (aIsImageFound) {
			
			// Cleared before the build starts, so the next Send press shares rather than builds.
			myIsSelectionOn = false;
			
			// Removes any earlier PDF or copied image so the new PDF can be written to the same
			// path.
			CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.SDCardBasePath + "/Temp/PageShare"),
					false, true);

			// With access code "AB12" the file is Temp/PageShare/AlbumXpress_P_AB12.pdf under
			// SDCardBasePath.
			String fname = "AlbumXpress_P_" + myCatalogId + ".pdf";
			String aPdfPath = CommonUtils.SDCardBasePath + "/Temp/PageShare/" + fname;

			new LongRunningCreatePdf(this, mySelectedImageArrayList, aPdfPath).execute();
		} else {
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "005 - Error : Please Select atleast one file to Create PDF.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
        }
	}
	
	@Override
	public void LongRunningCreatePdfComplete(Boolean isPdfCreated, String pdfPath) {

		// On success, the PDF at pdfPath is loaded into the viewer.
		if (isPdfCreated) {
			
			displayPdf(pdfPath);
			
			// Set only after the viewer is started, and never cleared, so later shares send this
			// PDF.
			myIsSharePdf = true;
			
		} else {
            CommonUtils.showAlertDialogWithFinishActivity(this, mySpErrorPrefix + "006 - Error : Failed to create PDF, Please try again.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
        }

	}
	
	/**
	 * Hides the grid, the single-image view and Select-All, shows the PDF view and the Send icon,
	 * then opens the file at mPageNumber with vertical swiping and this activity as page and load
	 * listener.
	 */
	private void displayPdf(String aSourcePath) {

		myGridViewPageShare.setVisibility(View.INVISIBLE);

		myImageViewPageShare.setVisibility(View.INVISIBLE);
		myPdfViewFile.setVisibility(View.VISIBLE);

		myImageViewPageShareSend.setVisibility(View.VISIBLE);
		myImageViewPageShareSelectAll.setVisibility(View.INVISIBLE);

		myPdfViewFile.fromFile(new File(aSourcePath)).defaultPage(mPageNumber).enableSwipe(true).swipeHorizontal(false)
				.onPageChange(this).enableAnnotationRendering(true).onLoad(this)
				.scrollHandle(new DefaultScrollHandle(this)).load();

	}

	/**
	 * Runs once the PDFView has the document; it walks the table of contents from a one-dash
	 * prefix.
	 */
	@Override
	public void loadComplete(int nbPages) {
		myPdfViewFile.getDocumentMeta();
		printBookmarksTree(myPdfViewFile.getTableOfContents(), "-");
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		mPageNumber = page;
		// Pages are reported from 0, so page 2 of 10 shows " 3 / 10", the empty first argument
		// leaving a leading space.
		setTitle(String.format("%s %s / %s", "", page + 1, pageCount));
	}
	
	/**
	 * Recurses into each bookmark's children, adding one dash to sep per level.
	 */
	public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
		for (PdfDocument.Bookmark b : tree) {
			if (b.hasChildren()) {
				printBookmarksTree(b.getChildren(), sep + "-");
			}
		}
	}
	
	
	/**
	 * Adapts mySelectedImageArrayList to the grid and owns the click and long-press handlers of
	 * each cell. Selection is changed by replacing the row's ImageData with a new one rather than
	 * by editing it.
	 */
	private class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private View mView;
		/**
		 * True until the first tap: while true, each drawn row's selection is overwritten from
		 * myIsSelectAll; after a tap, rows are drawn from their stored mIsSelected.
		 */
		private boolean mIsChangeData = true;

		public ImageAdapter() {
			mInflater = LayoutInflater.from(PageShareActivity.this);
		}

		@Override
		public int getCount() {
			return mySelectedImageArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mySelectedImageArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			mView = convertView;

			if (mView == null) {

				mView = mInflater.inflate(R.layout.album_item_layout, null);
				ViewHolder aNewHolder = new ViewHolder();

				aNewHolder.hImageViewAlbumItemCover = (ImageView) mView.findViewById(R.id.imageViewAlbumItemCover);
				aNewHolder.hImageViewItemSelection = (ImageView) mView.findViewById(R.id.imageViewItemSelection);

				mView.setTag(aNewHolder);
			}

			if (mView != null) {

				final ViewHolder aHolder = (ViewHolder) mView.getTag();

				// The position is stored under the R.string.position key on the cell and both
				// images, which keeps it apart from the ViewHolder tag.
				mView.setTag(R.string.position, position);
				aHolder.hImageViewAlbumItemCover.setTag(R.string.position, position);
				aHolder.hImageViewItemSelection.setTag(R.string.position, position);

				if (position >= mySelectedImageArrayList.size()) {
					aHolder.hImageViewAlbumItemCover.setImageBitmap(null);
				} else {

                    CommonUtils.loadImageWithGlide(PageShareActivity.this, aHolder.hImageViewAlbumItemCover, mySelectedImageArrayList.get(position).mImagePath, false);
				
					
					if (mIsChangeData) {
						
						if (myIsSelectAll) {

							myImageViewPageShareSend.setVisibility(View.VISIBLE);

							aHolder.hImageViewItemSelection.setVisibility(View.VISIBLE);

							// Select-all also shows Send, because a selected row now exists.
							mySelectedImageArrayList.set(position,
									new ImageData(mySelectedImageArrayList.get(position).mImagePath, true));
							
						} else {

							aHolder.hImageViewItemSelection.setVisibility(View.INVISIBLE);

							mySelectedImageArrayList.set(position,
									new ImageData(mySelectedImageArrayList.get(position).mImagePath, false));

						}
						
					} else {
							
						if (mySelectedImageArrayList.get(position).mIsSelected) {
							aHolder.hImageViewItemSelection.setVisibility(View.VISIBLE);
						} else {
							aHolder.hImageViewItemSelection.setVisibility(View.INVISIBLE);
						}
						
					}
					
				}

				// The listeners are set again on each draw, so a recycled cell always acts on its
				// current position.
				mView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Stops later draws from resetting selections to the select-all state, so
						// the tapped choice survives scrolling.
						mIsChangeData = false;
						
						myIsSelectionOn = false;
						
						myImageViewPageShareSend.setVisibility(View.INVISIBLE);

						if (aHolder.hImageViewItemSelection.getVisibility() == View.VISIBLE) {

							aHolder.hImageViewItemSelection.setVisibility(View.INVISIBLE);

							mySelectedImageArrayList.set(position,
									new ImageData(mySelectedImageArrayList.get(position).mImagePath, false));

						} else {

							aHolder.hImageViewItemSelection.setVisibility(View.VISIBLE);

							mySelectedImageArrayList.set(position,
									new ImageData(mySelectedImageArrayList.get(position).mImagePath, true));

						}
						
						
						// After the toggle, Send stays visible and in build mode only while at
						// least one row is selected.
						for (ImageData aImageData : mySelectedImageArrayList) {
							if (aImageData.mIsSelected) {
								myIsSelectionOn = true;
								myImageViewPageShareSend.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
				});

				// A long press leaves build mode and opens the full-size preview of this row;
				// returning true keeps the click handler from also toggling the row.
				mView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						myIsSelectionOn = false;

						myIsSingleImagePreviewShown = true;

						myImageViewPageShareSend.setVisibility(View.VISIBLE);

						myGridViewPageShare.setVisibility(View.INVISIBLE);

						myImageViewPageShare.setVisibility(View.VISIBLE);
						myImageViewPageShareSelectAll.setVisibility(View.INVISIBLE);

						mySelectedSingleImagePath = mySelectedImageArrayList.get(position).mImagePath;

                        CommonUtils.loadImageWithGlide(PageShareActivity.this, myImageViewPageShare, mySelectedImageArrayList.get(position).mImagePath, false);

						return true;
					}
				});

			}

			return mView;
		}

		class ViewHolder {
			private ImageView hImageViewAlbumItemCover, hImageViewItemSelection;
		}

	}

}
