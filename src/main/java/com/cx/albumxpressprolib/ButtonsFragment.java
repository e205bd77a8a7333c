/*
 * Builds a bar of up to five buttons from a JSON string passed in the fragment arguments under
 * "fragmentString", then forwards taps to the host activity. onActivityCreated reads that string,
 * casts the activity to FragmentButtonClickHandler and hands the string to initializeFragment.
 * That method shows or hides a topic label, counts the buttons not marked "gone", derives a title
 * text size from "FragmentWidth" and that count, and binds each "BarButtonInitJsonArray" entry to
 * the matching child layout. Each bound layout keeps its 1-based position as its plain tag, and
 * its click listener uses that tag to pick which of the five handler callbacks to call.
 */
package com.cx.albumxpressprolib;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonsFragment extends Fragment {
    /**
     * The host activity must implement this, because onActivityCreated casts getActivity() to it
     * and a mismatch throws ClassCastException. Methods One through Five match button positions 1
     * to 5, and each receives the whole fragment JSON string, the button's "Id" value and the
     * tapped view.
     */
    public interface FragmentButtonClickHandler {
        public void FragmentButtonClickOneComplete(String theFragmentString, String theButtonId, View theView);
        public void FragmentButtonClickTwoComplete(String theFragmentString, String theButtonId, View theView);
        public void FragmentButtonClickThreeComplete(String theFragmentString, String theButtonId, View theView);
        public void FragmentButtonClickFourComplete(String theFragmentString, String theButtonId, View theView);
        public void FragmentButtonClickFiveComplete(String theFragmentString, String theButtonId, View theView);
    }

    /**
     * Assigned in onActivityCreated before initializeFragment attaches any click listener that
     * calls it.
     */
    private FragmentButtonClickHandler handler;

    /**
     * Raw JSON configuration. It stays empty when no arguments are given, and initializeFragment
     * then does nothing.
     */
    String myFragmentString = "";

    LinearLayout myLinearLayoutFragmentParent;
    RelativeLayout myRelativeLayoutFragmentView1;
    RelativeLayout myRelativeLayoutFragmentView2;
    RelativeLayout myRelativeLayoutFragmentView3;
    RelativeLayout myRelativeLayoutFragmentView4;
    RelativeLayout myRelativeLayoutFragmentView5;

    /**
     * Child indexes inside each button layout: the title TextView, then the ImageView, then the
     * symbol TextView. The layout's children must keep this order or the casts in
     * initializeFragment fail.
     */
    int TEXT_VIEW_ITEM_TITLE_POSITION = 0;
    int IMAGE_VIEW_ITEM_IMAGE_POSITION = 1;
    int TEXT_VIEW_ITEM_SYMBOL_POSITION = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_buttons, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle data from activity
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            myFragmentString = bundle.getString("fragmentString", "");
        }

        // Views are looked up through the activity because by onActivityCreated the fragment's
        // inflated layout is part of the activity's view hierarchy.
        handler =(FragmentButtonClickHandler) getActivity();
        myLinearLayoutFragmentParent = (LinearLayout) getActivity().findViewById(R.id.linearLayoutFragmentParent);
        myRelativeLayoutFragmentView1 = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutFragmentView1);
        myRelativeLayoutFragmentView2 = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutFragmentView2);
        myRelativeLayoutFragmentView3 = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutFragmentView3);
        myRelativeLayoutFragmentView4 = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutFragmentView4);
        myRelativeLayoutFragmentView5 = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutFragmentView5);

        initializeFragment(myFragmentString);
    }

    // Initialize the function for setting the layout of the button.
    void initializeFragment(final String theFragmentString) {
        // Used to build "package:drawable/name" identifiers for the getIdentifier lookups below.
        String cuPackageName = getActivity().getApplicationContext().getPackageName();

        if (!theFragmentString.isEmpty()) {
            try {
                // Initialize the textview.
                JSONObject jsonObject = new JSONObject(theFragmentString);
                // ShowTextView
                String textViewVisibleState = CommonUtils.getStringFromJson(jsonObject, "ShowTextView", "false");
                TextView textViewFragmentTopic = (TextView) myLinearLayoutFragmentParent.getChildAt(0);
                if (textViewVisibleState.equals("true")) {
                    textViewFragmentTopic.setVisibility(View.VISIBLE);
                    textViewFragmentTopic.setText(CommonUtils.getStringFromJson(jsonObject, "TextViewString", ""));
                } else {
                    textViewFragmentTopic.setVisibility(View.GONE);
                }

                // Count the buttons that are not gone.
                JSONArray myJsonArray = jsonObject.getJSONArray("BarButtonInitJsonArray");
                // Starts from the full length and subtracts entries whose VisibleState is "gone"
                // or missing, since the default is "gone". "invisible" buttons still count because
                // they keep their space. Example: four entries with one "gone" give 3.
                int shownButtonCount = myJsonArray.length();
                for (int i = 0; i < myJsonArray.length(); i++) {
                    JSONObject itemJsonObject = myJsonArray.getJSONObject(i);
                    String cuVisibleString = CommonUtils.getStringFromJson(itemJsonObject, "VisibleState", "gone");
                    if (cuVisibleString.equals("gone")) {
                        shownButtonCount--;
                    }
                }

                // Calculate the title size from the button width.
                String cuWidthString = CommonUtils.getStringFromJson(jsonObject, "FragmentWidth", "");
                // Stays 0 when the width is absent or unparsable, or when no button is shown, and
                // a 0 turns off the width fallback for title sizes below.
                float cuWidthLabelSize = 0;
                if (!cuWidthString.isEmpty()) {
                    try {
                        float fragmentTotalWidth = Float.parseFloat(cuWidthString);
                        // Guards the division, since zero shown buttons would divide by zero.
                        if (shownButtonCount > 0 && fragmentTotalWidth > 0) {
                            float subtractPadding = 6;
                            // Example: a width of 330 with 3 shown buttons gives 330 / 3 - 6 =
                            // 104, and 104 / 5 = 20.8 as the label size, which is later capped at
                            // 15.
                            float eachButtonWidth = fragmentTotalWidth / shownButtonCount - subtractPadding;
                            float textSizeDivisor = 5;
                            cuWidthLabelSize = eachButtonWidth / textSizeDivisor;
                            Log.d("JJ-Width", cuWidthLabelSize + "  " + fragmentTotalWidth);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                // Bind buttons.
                for (int i = 0; i < myJsonArray.length(); i++) {
                    JSONObject cuBarButtonJsonObject = myJsonArray.getJSONObject(i);
                    // i + 1 skips the topic TextView at child 0.
                    RelativeLayout cuRelativeLayoutView = (RelativeLayout) myLinearLayoutFragmentParent.getChildAt(i + 1);
                    if (cuRelativeLayoutView != null) {
                        // Plain tag 1..N, read back by the click listener. Positions above 5 still
                        // get a listener, but it calls no handler method.
                        int cuTagId = i + 1;
                        cuRelativeLayoutView.setTag(cuTagId);
                        String cuId = CommonUtils.getStringFromJson(cuBarButtonJsonObject, "Id", "");
                        // Keyed tags store the "Id" and "Tag" strings alongside the plain position
                        // tag without overwriting it.
                        cuRelativeLayoutView.setTag(R.string.view_id, cuId);
                        String tagString = CommonUtils.getStringFromJson(cuBarButtonJsonObject, "Tag", "");
                        cuRelativeLayoutView.setTag(R.string.view_click, tagString);
                        TextView cuTextViewTitle = (TextView) cuRelativeLayoutView.getChildAt(TEXT_VIEW_ITEM_TITLE_POSITION);
                        ImageView cuImageViewImage = (ImageView) cuRelativeLayoutView.getChildAt(IMAGE_VIEW_ITEM_IMAGE_POSITION);
                        TextView cuTextViewSymbol = (TextView) cuRelativeLayoutView.getChildAt(TEXT_VIEW_ITEM_SYMBOL_POSITION);
                        // Only the exact string "visible" binds content and a click listener.
                        // "invisible" hides the layout but keeps its space, and any other value,
                        // including a missing one, removes it from the layout.
                        if (CommonUtils.getStringFromJson(cuBarButtonJsonObject, "VisibleState", "gone").equals("visible")) {
                            cuRelativeLayoutView.setVisibility(View.VISIBLE);
                            String cuBackgroundImageString = CommonUtils.getStringFromJson(cuBarButtonJsonObject, "BackgroundImage", "");
                            if (!cuBackgroundImageString.isEmpty()) {
                                cuRelativeLayoutView.setBackgroundResource(getResources().getIdentifier(cuPackageName + ":drawable/" + cuBackgroundImageString, null, null));
                            }
                            String cuTitleString = CommonUtils.getStringFromJson(cuBarButtonJsonObject, "ButtonTitle", "");
                            if (cuTitleString.isEmpty()) {
                                cuTextViewTitle.setVisibility(View.GONE);
                            } else {
                                cuTextViewTitle.setVisibility(View.VISIBLE);
                                cuTextViewTitle.setText(cuTitleString);
                            }
                            String cuImageString = CommonUtils.getStringFromJson(cuBarButtonJsonObject, "ButtonImage", "");
                            // Without a "ButtonImage" value, the button shows the "ButtonSymbol"
                            // text in place of an image.
                            if (cuImageString.isEmpty()) {
                                cuImageViewImage.setVisibility(View.GONE);
                                cuTextViewSymbol.setVisibility(View.VISIBLE);
                                cuTextViewSymbol.setText(CommonUtils.getStringFromJson(cuBarButtonJsonObject, "ButtonSymbol", ""));
                                // Resize the symbol.
                                if (CommonUtils.cuBottomViewHeight >= 100) {
                                    cuTextViewSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                } else {
                                    cuTextViewSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                                }
                            } else {
                                cuImageViewImage.setImageResource(getResources().getIdentifier(cuPackageName + cuImageString, null, null));
                                cuImageViewImage.setVisibility(View.VISIBLE);
                                cuTextViewSymbol.setVisibility(View.GONE);
                            }

                            // Title font size, falling back to the size calculated from the width.
                            String cuTitleFontSizeString = CommonUtils.getStringFromJson(cuBarButtonJsonObject, "ButtonTitleFontSize", "");
                            // Runs when an explicit size is given or a width-derived size exists.
                            // If the string is empty or not a number, parseFloat throws and the
                            // catch falls back to cuWidthLabelSize. That fallback may itself be 0,
                            // and then the size is left unchanged.
                            if (!cuTitleFontSizeString.isEmpty() || cuWidthLabelSize > 0) {
                                float cuTitleFontSize;
                                try {
                                    cuTitleFontSize = Float.parseFloat(cuTitleFontSizeString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cuTitleFontSize = cuWidthLabelSize;
                                }
                                if (cuTitleFontSize > 0) {
                                    // Caps any size at 15 dip, so the 20.8 from the width example
                                    // becomes 15, while an explicit 12 stays 12.
                                    cuTitleFontSize = Math.min(15, cuTitleFontSize); // max font size.
                                    Log.d("JJ-textSize", "" + cuTitleFontSize);
                                    cuTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cuTitleFontSize);
                                }
                            }

                            // Reset click event.
                            cuRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The view_id tag holds the button's "Id", which is passed to
                                    // the handler as theButtonId.
                                    String cuButtonId = view.getTag(R.string.view_id).toString();
                                    // Reads back the integer position set above; toString and
                                    // parseInt turn it into 1..N.
                                    int cuTag = Integer.parseInt(view.getTag().toString());
                                    if (cuTag == 1) {
                                        handler.FragmentButtonClickOneComplete(theFragmentString, cuButtonId, view);
                                    } else if (cuTag == 2) {
                                        handler.FragmentButtonClickTwoComplete(theFragmentString, cuButtonId, view);
                                    } else if (cuTag == 3) {
                                        handler.FragmentButtonClickThreeComplete(theFragmentString, cuButtonId, view);
                                    } else if (cuTag == 4) {
                                        handler.FragmentButtonClickFourComplete(theFragmentString, cuButtonId, view);
                                    } else if (cuTag == 5) {
                                        handler.FragmentButtonClickFiveComplete(theFragmentString, cuButtonId, view);
                                    }
                                }
                            });
                        } else if (CommonUtils.getStringFromJson(cuBarButtonJsonObject, "VisibleState", "gone").equals("invisible")) {
                            cuRelativeLayoutView.setVisibility(View.INVISIBLE);
                        } else {
                            cuRelativeLayoutView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
