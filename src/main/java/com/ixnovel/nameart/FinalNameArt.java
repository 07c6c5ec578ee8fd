/*
 * Shows a finished image from a file and offers back, share and delete, plus a banner ad. The file
 * path comes from NameArtEditor.savedImageUri when the "check" extra is true, otherwise from the
 * "ImagePath" extra. Sharing and deleting both work on that same path. Delete asks for
 * confirmation, removes the file, tells the media scanner and then returns to MainActivity.
 */
package com.ixnovel.nameart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import unnamed.Analytics;
import unnamed.CrashReporter;

public class FinalNameArt extends Activity {
	
	/**
	 * Path of the displayed file. It is read by the share handler and by deleteImage.
	 */
	String imagePath;
	ImageView backButton,shareButton,deleteButton,imageView;
	Bitmap imageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final_insta_square);
		CrashReporter.init(getApplication(), getResources().getString(R.string.bugsense));
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		bindViews();

		if (getIntent().getBooleanExtra("check", false)) {
			// With check set, the path is read from NameArtEditor's static field, which must
			// already hold the saved image URI.
			imagePath = NameArtEditor.savedImageUri.getPath();
		} else {
			imagePath = getIntent().getStringExtra("ImagePath");
		}

		imageBitmap = BitmapFactory.decodeFile(imagePath);
		// The decoded bitmap is copied into a mutable ARGB_8888 bitmap before it is shown.
		imageBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
		imageView.setImageBitmap(imageBitmap);

		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String shareBody = getResources().getString(R.string.app_name);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
				// Shares the image shown.
				Uri screenshotUri = Uri.fromFile(new File(imagePath));
				// The MIME type is always image/jpg, whatever the file's real format.
				shareIntent.setType("image/jpg");
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
						screenshotUri);
				startActivity(Intent.createChooser(shareIntent, "Share Image"));
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View view) {
				// One listener serves both buttons. Only BUTTON_POSITIVE deletes, so "No" just
				// dismisses the dialog.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						
					public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								deleteImage();
								break;
							}
						}
				};
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FinalNameArt.this);
				alertDialogBuilder.setMessage("Delete this Photo?").setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			}
		});
		// The banner request registers one device as a test device. On other devices it loads
		// normally.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				"28F6493C1420C7F87519CE4993C61B21").build();
		mAdView.loadAd(adRequest);

	}
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.start(this, "Final Name Art", "Open");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stop(this);
	}

	/**
	 * On a successful delete it shows a toast, then tells the media store. From KitKat on it sends
	 * a scan for that single file; on older versions it sends a media-mounted broadcast for the
	 * path. It then finishes and opens MainActivity with CLEAR_TOP and NEW_TASK.
	 */
	private void deleteImage() {
		final String path = imagePath;
		final File file = new File(path);
		if (file.exists()) {
	        if (file.delete()) {
	            Log.e("-->", "file Deleted :" + path);
	            Toast.makeText(getApplicationContext(), "Delete Successfully..", Toast.LENGTH_SHORT).show();
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                Intent intent =
	                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	                intent.setData(Uri.fromFile(new File(path)));
	                sendBroadcast(intent);
	            } else {
	                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
	                     Uri.parse("file://" + path)));
	            }
	            finish();
	            Intent intent =new Intent(this, MainActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	        } else {
	            Log.e("-->", "file not Deleted :" + path);
	        }
	    }
		// Reached on every path. When the file is missing or delete fails, this alone closes the
		// screen and no home activity is started.
		finish();
	}

	
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.fback);
		shareButton = (ImageView) findViewById(R.id.final_share);
		deleteButton = (ImageView) findViewById(R.id.final_delete);
		imageView= (ImageView) findViewById(R.id.final_image);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
