package com.cx.albumxpressprolib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays the video file given as the intent data (a plain path) and, when it ends or Back is
 * pressed, returns to AlbumDetailsActivity (request 103) with the extras it needs to reopen the
 * viewer where it was. A private album's ".axv1" video is first unscrambled into a temporary
 * ".mp4" under the cache's Temp folder, which is removed when the player closes.
 */
public class PlayerActivity extends AppCompatActivity {

	private VideoView myVideoViewPlayer;
	private String myVideoFilePath = "";
	private String myAlbumId = "";
	private String myOrientationType = "";
	private String myContentCustomData = "";
	private String myContentTypeEcom = null;
	private boolean myIsSlideShowOn = false;
	private File myTempVideoFile = null;

	/**
	 * Joined in front of local codes, so "001" becomes "8001".
	 */
	private String mySpErrorPrefix = "8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		CommonUtils.setCommonVariables(this);
		CommonUtils.closeOnCrashApp(this);

		myVideoViewPlayer = (VideoView) findViewById(R.id.videoViewPlayer);

		if (getIntent().getData() != null) {
			myVideoFilePath = getIntent().getData().getPath();
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			myAlbumId = extras.getString("AlbumId");
			myOrientationType = extras.getString("orientation_type");
			myContentCustomData = extras.getString("content_custom_data");
			// Sent only for e-commerce albums; it goes back as the String "content_type".
			myContentTypeEcom = extras.getString("content_type_ecom");
			myIsSlideShowOn = extras.getBoolean("content_is_slide_show_on", false);
		}

		myVideoViewPlayer.setMediaController(new MediaController(this));
		myVideoViewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				returnToViewer();
			}
		});

		if (myVideoFilePath != null && myVideoFilePath.toLowerCase().endsWith(".axv1")) {
			new LongRunningUnscrambleVideo().execute();
		} else {
			playVideo(myVideoFilePath);
		}
	}

	@Override
	public void onBackPressed() {
		returnToViewer();
	}

	@Override
	protected void onDestroy() {
		myVideoViewPlayer.stopPlayback();
		if (myTempVideoFile != null && myTempVideoFile.exists()) {
			myTempVideoFile.delete();
		}
		super.onDestroy();
	}

	private void playVideo(String aVideoPath) {
		myVideoViewPlayer.setVideoPath(aVideoPath);
		myVideoViewPlayer.start();
	}

	private void returnToViewer() {
		setResult(RESULT_OK, createResultIntent());
		finish();
	}

	/**
	 * The page/video position, orientation and slide-show state the player was given;
	 * content_type is set only for e-commerce albums, so the e-commerce viewer reopens.
	 */
	private Intent createResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("content_custom_data", myContentCustomData);
		intent.putExtra("orientation_type", myOrientationType);
		intent.putExtra("slide_show_on", myIsSlideShowOn);
		if (myContentTypeEcom != null) {
			intent.putExtra("content_type", myContentTypeEcom);
		}
		return intent;
	}

	/**
	 * Undoes the scrambling of AlbumNewMainActivity's download queue: the first 4096 bytes are
	 * plain, and each later byte at position p was XORed with byte (p - 4096) mod 32 of the UTF-8
	 * MD5-hex key of "Examplesoft-" + MId + AlbumId + "-axMP".
	 */
	private class LongRunningUnscrambleVideo extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog myProgressDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDlg = new ProgressDialog(PlayerActivity.this);
			myProgressDlg.setMessage("Please wait");
			myProgressDlg.setIndeterminate(true);
			myProgressDlg.setCancelable(false);
			myProgressDlg.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				byte[] key = CommonUtils.computeMD5Hash("Examplesoft-" + CommonUtils.MId + myAlbumId + "-axMP").getBytes("UTF-8");
				File tempFolder = new File(getCacheDir(), "Temp");
				tempFolder.mkdirs();
				myTempVideoFile = new File(tempFolder, CommonUtils.getFilenameWithoutExt(new File(myVideoFilePath).getName()) + ".mp4");

				InputStream input = new FileInputStream(myVideoFilePath);
				OutputStream output = new FileOutputStream(myTempVideoFile);
				try {
					byte[] data = new byte[8192];
					long position = 0;
					int count;
					while ((count = input.read(data, 0, data.length)) != -1) {
						for (int j = 0; j < count; j++) {
							long xorIndex = position + j - 4096;
							if (xorIndex >= 0) {
								data[j] = (byte) (data[j] ^ key[(int) (xorIndex % key.length)]);
							}
						}
						output.write(data, 0, count);
						position = position + count;
					}
				} finally {
					input.close();
					output.close();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			myProgressDlg.dismiss();
			if (success) {
				playVideo(myTempVideoFile.getAbsolutePath());
			} else {
				CommonUtils.showAlertDialogWithFinishActivity(PlayerActivity.this, mySpErrorPrefix
						+ "001 - Error : Unable to play video file, Please try again.", CommonUtils.AlertTitle, true, RESULT_OK, createResultIntent());
			}
		}
	}
}
