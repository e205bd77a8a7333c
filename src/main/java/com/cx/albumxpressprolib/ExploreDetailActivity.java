/*
 * Screen that reads an ExploreData from the "explore_data" extra, sizes its bottom frame to
 * CommonUtils.cuBottomViewHeight and fills that frame with a ButtonsFragment built from a JSON
 * asset. Button clicks come back through the fragment's handler interface. Only the third button
 * acts: it returns the album id and its two dash-separated parts as the activity result, then
 * closes the screen. The other button callbacks, the click listener and the two setup methods have
 * empty bodies.
 */
package com.cx.albumxpressprolib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ExploreDetailActivity extends AppCompatActivity implements
		View.OnClickListener ,ButtonsFragment.FragmentButtonClickHandler{

	
	private String myGetFragmentString = "";

	private ExploreData myExploreData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_detail);
		// This runs before setfragment, which reads CommonUtils.cuBottomViewHeight.
		CommonUtils.setCommonVariables(this);
		CommonUtils.closeOnCrashApp(this);

		// When the intent carries no extras, myExploreData stays null.
		if (getIntent().getExtras() != null) {
			myExploreData = (ExploreData) getIntent()
					.getSerializableExtra("explore_data");
		}

		initializeAllControls();

		setListenerToAllControls();
		
		setfragment(savedInstanceState);
	}

	
	
	private void setfragment(Bundle savedInstanceState) {
		FrameLayout frameLayout  = (FrameLayout) findViewById(R.id.frameLayoutContainer);
		ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
		layoutParams.height = CommonUtils.cuBottomViewHeight;
		frameLayout.setLayoutParams(layoutParams );
		
		
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the existing one, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			myGetFragmentString = CommonUtils.readFileFromAssets("ExploreDetailFragmentJson.json", ExploreDetailActivity.this);
			ButtonsFragment frgButtons = new ButtonsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("fragmentString",myGetFragmentString);
			frgButtons.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.add(R.id.frameLayoutContainer, frgButtons).commit();
		}
	}

	
	/**
	 * For example, the id "AB12-CD34" yields "AB12" and "CD34", while an empty id leaves both
	 * parts empty. The caller must read the exact keys, including the capital S in
	 * "SecondCouponPart".
	 */
	private void callGetCatalog() {
		String firstCouponPart = "";
		String secondCouponPart = "";
		if (!myExploreData.mAlbumId.isEmpty()) {
			// The id must contain a dash, because index 1 of the split is read.
			String [] mSplittedCoupon =  myExploreData.mAlbumId.split("-");
		 firstCouponPart = mSplittedCoupon[0];
		 secondCouponPart = mSplittedCoupon[1];
		}
		
		Intent intent = new Intent();
		intent.putExtra("access_code", myExploreData.mAlbumId);
		intent.putExtra("firstCouponPart", firstCouponPart);
		intent.putExtra("SecondCouponPart", secondCouponPart);
		setResult(RESULT_OK, intent);
		finish();
	}
	

	private void initializeAllControls() {
		

		
	}

	private void setListenerToAllControls() {
		
		
	}
	
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void FragmentButtonClickOneComplete(String buttonName,
			String buttonTag, View v) {
		
	}

	@Override
	public void FragmentButtonClickTwoComplete(String buttonName,
			String buttonTag, View v) {
	
	}

	@Override
	public void FragmentButtonClickThreeComplete(String buttonName,
			String buttonTag, View v) {
		// The third button hands the album id back to the calling activity and finishes this one.
		callGetCatalog();
	}


	@Override
	public void FragmentButtonClickFourComplete(String buttonName,
			String buttonTag, View v) {
		
	}

	@Override
	public void FragmentButtonClickFiveComplete(String buttonName,
			String buttonTag, View v) {
		
	}
}
