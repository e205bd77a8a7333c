/*
 * Shows a list of notifications that arrives serialized in the starting intent, through the inner
 * `BaseAdapter`. The adapter and the item-click listener share one list object, so the row the
 * user taps is the item read back by position. A tap checks whether that album's folder exists on
 * storage. It then starts `AlbumNewMainActivity` afresh with the album key and a download flag,
 * and closes this screen.
 */
package com.cx.albumxpressprolib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the stored notifications passed in "notification_data_list". Tapping one restarts the main
 * screen with that album: it opens the album when it is on the device, or asks to download it.
 */
public class NotificationActivity extends AppCompatActivity {

    private ListView myListViewNotification;
    private ArrayList<NotificationData> myNotificationDataArrayList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        CommonUtils.setCommonVariables(this);

        // Precondition: the starting intent carries this extra as an `ArrayList` of
        // `NotificationData`.
        myNotificationDataArrayList = (ArrayList<NotificationData>) getIntent().getSerializableExtra(CommonUtils.INTENT_NOTIFICATION_DATA_ARRAY_LIST);
        myListViewNotification = (ListView) findViewById(R.id.listViewNotification);
        // The adapter holds this same list, so click position i is the item drawn at row i.
        myListViewNotification.setAdapter(new NotificationAdapter(this, myNotificationDataArrayList));
        myListViewNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String albumKey = myNotificationDataArrayList.get(i).mAlbumKey;
                // True when `SDCardBasePath` + "/Album/" + key is absent; for key "A12" the check
                // is on ".../Album/A12".
                boolean isDownload = !new File(CommonUtils.SDCardBasePath + "/Album/" + albumKey).exists();
                // The main screen reads these extras in onCreate, so it is started again (CLEAR_TOP
                // recreates the existing one) rather than sent a result.
                Intent intent = new Intent(NotificationActivity.this, AlbumNewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(CommonUtils.INTENT_ALBUM_ID_FROM_NOTIFICATION, albumKey);
                intent.putExtra(CommonUtils.INTENT_FROM_NOTIFICATION_ACTIVITY, true);
                intent.putExtra(CommonUtils.INTENT_DOWNLOAD_ALBUM_FROM_NOTIFICATION, isDownload);
                startActivity(intent);
                // Finishing keeps this list off the back stack, so Back from the main screen does
                // not return here.
                finish();
            }
        });
    }

    /**
     * Adapter showing one notification per row: title, message and date.
     */
    public class NotificationAdapter extends BaseAdapter {

        /**
         * The list is kept by reference, not copied, so it is the activity's own list.
         */
        private ArrayList<NotificationData> myNotificationList;
        private LayoutInflater mInflater;

        private NotificationAdapter(Context theContext, ArrayList<NotificationData> theNotificationList) {
            myNotificationList = theNotificationList;
            mInflater = LayoutInflater.from(theContext);
        }

        @Override
        public int getCount() {
            return myNotificationList.size();
        }

        @Override
        public Object getItem(int i) {
            return myNotificationList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused; a new row is inflated only when none is given, with
            // `attachToRoot` false because the `ListView` adds it itself.
            if (view == null) {
                view = mInflater.inflate(R.layout.notification_item_layout, viewGroup, false);
            }
            // All three texts are set on every call, so a recycled row never keeps the previous
            // item's values.
            NotificationData notificationData = myNotificationList.get(i);
            ((TextView) view.findViewById(R.id.textViewNotificationTitle)).setText(notificationData.mTitle);
            ((TextView) view.findViewById(R.id.textViewNotificationMessage)).setText(notificationData.mMessage);
            ((TextView) view.findViewById(R.id.textViewNotificationDate)).setText(notificationData.mDate);
            return view;
        }
    }
}
