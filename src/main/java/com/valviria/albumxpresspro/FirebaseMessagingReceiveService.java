/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification, and
 * reports refreshed registration tokens to a backend over HTTP. onMessageReceived picks one of two
 * paths. A data payload with a "message" key is parsed by handleDataMessage, stored through
 * CommonUtils and then shown. A plain notification payload is shown straight away. Both paths end
 * in sendNotification, which builds a tap intent that opens SplashScreen with the album code and
 * title as extras and takes its notification id from a counter kept in SharedPreferences. The
 * the_title and the_message fields carry the parsed text between these calls, and onNewToken hands
 * each new token to sendRegistrationIdToBackend.
 */
package com.valviria.albumxpresspro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.cx.albumxpressprolib.AlbumNewMainActivity;
import com.cx.albumxpressprolib.CommonUtils;
import com.cx.albumxpressprolib.SettingPreferenceInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingReceiveService extends FirebaseMessagingService {

    public static final String TAG = "ASTODO GCM";
    private NotificationManager mNotificationManager;
    /**
     * These are shared between handleDataMessage and sendNotification, and each push overwrites
     * them, so they hold the last message's values rather than any per-message state.
     */
    private String the_message = "", the_title = "AlertTitle";
    /**
     * Set to the application context at the start of each sendNotification call.
     */
    private Context mContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();

        Log.e(TAG, "From: " + from);
        if (remoteMessage == null) {
            return;
        }

        // The data value under "message" is itself a JSON string. It is parsed and rewrapped as
        // {"message": {...}} because handleDataMessage reads it back with
        // getJSONObject("message"). A malformed string lands in the catch, and nothing is shown.
        if (remoteMessage.getData().containsKey("message")) {
            try {
                handleDataMessage(new JSONObject().put("message", new JSONObject(remoteMessage.getData().get("message"))));
            } catch (JSONException e) {
                Log.e(TAG, "Json Exception: " + e.getMessage());
            }
            // Returning here keeps a data message from also being shown through the notification
            // branch below.
            return;
        }
        // A data push without a "message" and without a notification part has nothing to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // A notification payload carries no album, so the empty extras make a tap open
        // SplashScreen without an album to go to.
        the_title = remoteMessage.getNotification().getTitle();
        the_message = remoteMessage.getNotification().getBody();
        sendNotification(the_message, the_title, "", "");
    }

    /**
     * Expects the keys DgTitle, DgMessage, AccessCode, AlbumTitle and AlertTime, in that order.
     * getString throws on a missing key, so the fields read before it keep their new values while
     * the catch resets the three album fields. For example, a payload lacking AlertTime still
     * updates the title and message, but albumTitle and accessCode go back to empty.
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        String albumTitle = "", accessCode = "", alertTime = "";
        try {
            JSONObject data = json.getJSONObject("message");
            the_title = data.getString("DgTitle");
            the_message = data.getString("DgMessage");
            accessCode = data.getString("AccessCode");
            albumTitle = data.getString("AlbumTitle");
            alertTime = data.getString("AlertTime");

            if (accessCode == null) {
                accessCode = "";
            }

            if (albumTitle == null) {
                albumTitle = "";
            }

            if (alertTime == null) {
                alertTime = "";
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
            albumTitle = "";
            accessCode = "";
            alertTime = "";
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            albumTitle = "";
            accessCode = "";
            alertTime = "";
        }

        // Saving comes before showing, and its failure is caught, so the notification still
        // appears even when the data could not be stored.
        try {
            CommonUtils.saveNotificationValuesToJson(getApplicationContext(), the_message, albumTitle, accessCode, alertTime);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Failed to save notification Data!!", Toast.LENGTH_LONG).show();
        }

        sendNotification(the_message, the_title, albumTitle, accessCode);
    }

    /**
     * The counter value read here serves as both the notification id and the PendingIntent request
     * code. Each push therefore gets its own entry in the shade and its own intent, instead of
     * replacing the previous one.
     */
    private void sendNotification(String message, String title, String albumTitle, String accessCode) {
        mContext = this.getApplicationContext();

        // The counter lives in the preferences file named after AlbumNewMainActivity's simple
        // class name, under the key notificationNumber, and starts at 0 when absent.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(AlbumNewMainActivity.class.getSimpleName(), MODE_PRIVATE);
        int myNotificationId = mSharedPreferences.getInt("notificationNumber", 0);

        String CHANNEL_ID = mContext.getString(R.string.default_notification_channel_id);
        String CHANNEL_NAME = mContext.getString(R.string.default_notification_channel_title);
        Notification notification = null;

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder;
        // From Android O on, a notification must belong to a channel. The channel is created only
        // when the manager does not yet know the id. Later calls reuse it with its first settings,
        // because an app cannot change a channel's importance or vibration after creating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                // Android reads a vibration pattern as alternating off and on durations in
                // milliseconds, starting with a delay.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

            Intent notificationIntent = new Intent(mContext, SplashScreen.class);
            notificationIntent.putExtra("AlbumId", accessCode);
            notificationIntent.putExtra("AlbumTitle", albumTitle);

            // CLEAR_TOP with SINGLE_TOP reuses a SplashScreen already at the top of its task
            // rather than stacking another one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets the pending intent fire only once. The distinct request code
            // keeps it from matching an earlier push's intent, so each push keeps its own extras.
            PendingIntent intent = PendingIntent.getActivity(mContext, myNotificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            // The message goes through fromHtml for both the collapsed text and the expanded
            // BigTextStyle, so HTML tags in the push are rendered rather than shown raw.
            builder.setContentTitle(title).setContentText(fromHtml(message))  // required
                    .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(intent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setColor(getResources().getColor(R.color.activity_theme_color))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(fromHtml(message)))
                    .setPriority(Notification.PRIORITY_MAX);
        }else{
            // Below Android O the builder ignores the channel id, and PRIORITY_HIGH together with
            // setDefaults decides how the notification alerts.
            builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

            Intent notificationIntent = new Intent(mContext, SplashScreen.class);
            notificationIntent.putExtra("AlbumId", accessCode);
            notificationIntent.putExtra("AlbumTitle", albumTitle);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(mContext, myNotificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            builder.setContentTitle(title).setContentText(fromHtml(message))  // required
                    .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(intent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setColor(getResources().getColor(R.color.activity_theme_color))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(fromHtml(message)))
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.notification_icon);
        }

        notification = builder.build();

        mNotificationManager.notify(myNotificationId, notification);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // The counter wraps, keeping ids within 0 to 5000. For example, after id 4999 it stores
        // 5000, and after 5000 it stores 0.
        mEditor.putInt("notificationNumber", (myNotificationId < 5000) ? myNotificationId + 1 : 0);
        // commit writes synchronously, so the next push reads the advanced counter.
        mEditor.commit();
    }

    /**
     * Html.fromHtml without flags is deprecated from API 24 (N), so newer devices pass
     * FROM_HTML_MODE_LEGACY, which keeps the older behaviour of separating block elements with
     * blank lines.
     */
    public static Spanned fromHtml(String source) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Firebase calls this when the registration token is first created or later rotated. The token
     * is posted before the superclass call.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "SSTODO Refreshed token: " + token);
        // FirebaseMessagingService delivers this callback off the main thread, which is why the
        // blocking HTTP request can run inline here.
        sendRegistrationIdToBackend(token);
        super.onNewToken(token);
    }

    /**
     * Posts one JSON object to service_base_path plus /00_registerdevice.php. An empty token skips
     * the request entirely.
     */
    private void sendRegistrationIdToBackend(String registrationId) {
        HttpURLConnection urlConnection = null;
        try {
            if (!registrationId.isEmpty()) {
                JSONArray jsonArray = null;
                String mResponseStr = null;
                int i, responseCode = -1;
                String url = getResources().getString(R.string.service_base_path) + "/00_registerdevice.php";

                System.out.println("url:" + url);
                URL urlObj = new URL(url);

                urlConnection = (HttpURLConnection) urlObj.openConnection();
                // The connect timeout is 10 seconds and the read timeout is 30 seconds.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("charset", "utf-8");

                urlConnection.setRequestMethod("POST");
                String name = "", email = "", mobile = "";
                SettingPreferenceInfo mSettingPreferenceInfo = CommonUtils.getPropertiesSettingPreference(this);
                name = mSettingPreferenceInfo.getmProfileName();
                email = mSettingPreferenceInfo.getmProfileEMail();
                mobile = mSettingPreferenceInfo.getmProfileMobile();
                // The body is built by string concatenation. Mobile, Email and Name go through
                // JSONObject.quote, which adds the surrounding quotes and escapes the text.
                // String.valueOf turns a null profile value into the text null, which is then sent
                // as the string "null" rather than as JSON null.
                String myJsonInputSub = "{ \"RegId\": \"" + registrationId + "\"," +
                        "\"DeviceId\": \"" + CommonUtils.MId + "\"," +
                        "\"DeviceOS\": \"ADRICARDXPRESS\"," +
                        "\"Mobile\": " + JSONObject.quote(String.valueOf(mobile)) + "," +
                        "\"Email\": " + JSONObject.quote(String.valueOf(email)) + "," +
                        "\"Name\": " + JSONObject.quote(String.valueOf(name)) + "," +
                        "\"PluginId\": \"ZD\"}";

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(myJsonInputSub);
                wr.flush();
                wr.close();

                StringBuilder mLocalSb = new StringBuilder();
                // getResponseCode sends the request and waits for the status. Only an HTTP 200
                // body is read. Any other status leaves mResponseStr null, and parsing is skipped.
                responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        mLocalSb.append(line + "\n");
                    }
                    reader.close();
                    mResponseStr = mLocalSb.toString();
                }

                if (mResponseStr != null) {
                    try {
                        // A single-object response is wrapped in brackets so that one loop handles
                        // both shapes. For example, {"ResponseHeader":{...}} becomes
                        // [{"ResponseHeader":{...}}].
                        if (!mResponseStr.startsWith("[")) {
                            mResponseStr = "[" + mResponseStr + "]";
                        }

                        jsonArray = new JSONArray(mResponseStr);
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            JSONObject jObjRH = jObj.getJSONObject("ResponseHeader");
                            if (jObjRH.getString("ResponseType").equalsIgnoreCase("Success")) {

                            }
                        }
                    } catch (Exception abc) {
                        abc.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if (e instanceof UnknownHostException) {
                e.printStackTrace();
            } else {
                e.printStackTrace();
            }
        } finally {
            // Disconnecting in finally releases the connection whether the request succeeded or
            // threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
