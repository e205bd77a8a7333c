/*
 * Collects a customer's order for one album and submits it. onCreate reads the album name,
 * photographer id, album id and AlbumData from the launching Intent, shows the preview and title,
 * and fills the spinner with three fixed order types through OrderAdapter. The Order button checks
 * the name, mobile and email fields and only then starts LongRunningPlaceOrderService. The service
 * reports back through LongRunningPlaceOrderServiceComplete, which turns the outcome into an
 * alert.
 */
package com.cx.albumxpressprolib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class OrderActivity extends AppCompatActivity implements LongRunningPlaceOrderService.LongRunningPlaceOrderServiceHandler {

	private ImageView myImageViewOrderPreview;
	private Button myButtonOrderBack, myButtonOrder;
	private Spinner mySpinnerPlaceOrder;
	private EditText myEditTextOrderName, myEditTextOrderEmail, myEditTextOrderMobile;
	private TextView myTextViewOrderTitle;

	AlbumData myAlbumData;
	private OrderAdapter myOrderAdapter;
	private ArrayList<String> myOrderArrayList = null;
	String myAlbumName = "";
	String myPhotoGrapherId = "", myAlbumId = "";
    /**
     * Prepended to a three-digit code in every alert this screen raises, so "4" + "001" gives
     * "4001 - Error : ...".
     */
    private String mySpErrorPrefix = "4";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		CommonUtils.setCommonVariables(this);
		CommonUtils.closeOnCrashApp(this);

		// The Bundle may be null when the Intent carries no extras, in which case the three
		// strings keep their "" defaults.
		Bundle aBundle = getIntent().getExtras();
		if (aBundle != null) {
			myAlbumName = aBundle.getString("album_name");
			myPhotoGrapherId = aBundle.getString("photographerId");
			myAlbumId = aBundle.getString("AlbumId");
		}

		myAlbumData = (AlbumData) getIntent().getSerializableExtra("album_data");

		myButtonOrderBack = (Button) findViewById(R.id.buttonOrderBack);
		myImageViewOrderPreview = (ImageView) findViewById(R.id.imageViewOrderPreview);

		myTextViewOrderTitle = (TextView) findViewById(R.id.textViewOrderTitle);
		mySpinnerPlaceOrder = (Spinner) findViewById(R.id.spinnerPlaceOrder);

		myEditTextOrderName = (EditText) findViewById(R.id.editTextOrderName);
		myEditTextOrderEmail = (EditText) findViewById(R.id.editTextOrderEmail);
		myEditTextOrderMobile = (EditText) findViewById(R.id.editTextOrderMobile);
		myButtonOrder = (Button) findViewById(R.id.buttonOrder);

		// The preview is loaded only for a non-null, non-empty path; otherwise the ImageView keeps
		// whatever the layout gives it.
		if (myAlbumData.albumPreview != null && !myAlbumData.albumPreview.isEmpty()) {
            CommonUtils.loadImageWithGlide(this, myImageViewOrderPreview, myAlbumData.albumPreview);
		}

		myTextViewOrderTitle.setText(myAlbumName);

		// The list must be built before the size check below and before OrderAdapter is created,
		// because the adapter reads myOrderArrayList on every call.
		addItemToOrderList();

		// addItemToOrderList always adds three entries, so the adapter is always attached here.
		if (myOrderArrayList.size() > 0) {
			
			myOrderAdapter = new OrderAdapter(this);
			mySpinnerPlaceOrder.setAdapter(myOrderAdapter);
			
		}

		myButtonOrderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderActivity.this.finish();
			}
		});

		myButtonOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The spinner items are Strings, so toString returns the label itself, such as
				// "Photos".
				String aSelectedItem = mySpinnerPlaceOrder.getSelectedItem().toString();
				String aName = myEditTextOrderName.getText().toString();
				String aMobile = myEditTextOrderMobile.getText().toString();
				String aEmail = myEditTextOrderEmail.getText().toString();

				// Fields are checked in a fixed order: name, then mobile, then email. Only the
				// first empty one is reported; with name and mobile both empty, only the "4001"
				// name alert appears.
				if (aName.isEmpty()) {
					CommonUtils.showAlertDialogWithFinishActivity(OrderActivity.this, mySpErrorPrefix + "001 - Error : Please enter your Name.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
				} else if (aMobile.isEmpty()) {
					CommonUtils.showAlertDialogWithFinishActivity(OrderActivity.this, mySpErrorPrefix + "002 - Error : Please enter your Mobile.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
				} else if (aEmail.isEmpty()) {
					CommonUtils.showAlertDialogWithFinishActivity(OrderActivity.this, mySpErrorPrefix + "003 - Error : Please enter your Email.", CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
				} else {
					// The app name from resources goes to the service with the form fields and the
					// ids taken from the Intent.
					String aAppName = getResources().getString(R.string.app_name);
					new LongRunningPlaceOrderService(OrderActivity.this, "Please wait...", aSelectedItem, aName, aMobile,
                            aEmail, myPhotoGrapherId, myAlbumId, aAppName).execute();
				}
			}
		});

	}

	/**
	 * Replaces any earlier list with a new one holding the three order types in spinner order.
	 */
	private void addItemToOrderList() {
		
		myOrderArrayList = new ArrayList<String>();
		myOrderArrayList.add("Album");
		myOrderArrayList.add("Photos");
        myOrderArrayList.add("Photo Shoot");
		
	}

	/**
	 * Called by LongRunningPlaceOrderService when the request ends. Success passes true as the
	 * flag after NO_RESULT's predecessor; both failure branches pass false and show the service's
	 * message unchanged.
	 */
	@Override
	public void LongRunningPlaceOrderServiceComplete(boolean isSuccess, boolean isServiceException, String message, String detailsCode) {
		if (isSuccess) {
            CommonUtils.showAlertDialogWithFinishActivity(this, message, CommonUtils.AlertTitle, true, CommonUtils.NO_RESULT, null);
        } else {
            if (isServiceException) {
                CommonUtils.showAlertDialogWithFinishActivity(this, message, CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
            } else {
                CommonUtils.showAlertDialogWithFinishActivity(this, message, CommonUtils.AlertTitle,false,CommonUtils.NO_RESULT,null);
            }
        }
    }
    
    /**
     * Adapts myOrderArrayList to the spinner. It reads the outer field directly, so it sees
     * whatever list that field holds at draw time. getItemId returns the position itself.
     */
    private class OrderAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public OrderAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}
		
		@Override
		public int getCount() {
			return myOrderArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return myOrderArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the spinner offers one, so the layout is inflated and its
		 * TextView looked up only once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder aHolder;

			View aView = convertView;
			
			// A fresh view stores its ViewHolder as its tag so later reuse can skip findViewById.
			if (aView == null) {

				aView = mInflater.inflate(R.layout.order_spinner_list, null);
				aHolder = new ViewHolder();

				aHolder.mTextViewOrderItem = (TextView)aView.findViewById(R.id.textViewOrderItem);

				aView.setTag(aHolder);
			}

			// Whether the view was just inflated or recycled, its text is reset to the label at
			// this position, so a recycled row never shows another row's label.
			if (aView != null) {

				aHolder = (ViewHolder) aView.getTag();
				aHolder.mTextViewOrderItem.setText(myOrderArrayList.get(position));

			}
			return aView;
		}
		
		class ViewHolder {
			private TextView mTextViewOrderItem;
		}
		
	}
}
