/*
 * Home screen that starts an edit from the camera, the gallery or a blank image, or opens saved
 * creations. Camera and gallery first show an interstitial when one is loaded, and launch the
 * picker only after the ad closes. Results go to NameArtEditor in two ways. A camera or blank
 * image goes as an EXTRA_OUTPUT file URI in the shared photoFile location. A gallery pick goes
 * through the static SelectedImage.uri. At startup it also asks for runtime permissions, stores a
 * prefix of the signing-key hash in AppKey.value and sets up the rate prompt.
 */
package com.ixnovel.nameart;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.Analytics;
import unnamed.AppKey;
import unnamed.CrashReporter;
import unnamed.SelectedImage;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

	Uri resultUri;
	
	ImageView cameraButton, galleryButton, myCreationButton, textArtButton;
	InterstitialAd interstitialAd;
	/**
	 * onActivityResult switches on the literals 101 and 201, which must stay equal to these two
	 * codes.
	 */
	public int cameraRequest = 101, galleryRequest = 201;

	private void askPermissions() {
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE };
		// This 101 is a permission request code. It arrives in onRequestPermissionsResult,
		// separate from the camera's activity-result 101.
		int requestCode = 101;
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	/**
	 * Returns the Base64 SHA-1 digest of the first signing certificate; the loop returns on its
	 * first pass. It returns null on lookup or digest failure, or if there are no signatures.
	 * Base64.DEFAULT adds a trailing newline, so a 20-byte digest yields 28 characters plus "\n".
	 */
	private String getKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("MY_KEY_HASH:", keyHash);
				return "" + keyHash;
			}
		} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
		}
		return null;
	}

	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {

		case 101:
			// Results for code 101 return here without calling super, whatever the user granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
			return;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	private boolean hasStoragePermission() {
		return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}
	
	public void loadInterstitial() {
		// Each call makes a new ad object and starts loading it. It runs at start and after each
		// close, so a later tap can show a fresh ad.
		interstitialAd = new InterstitialAd(MainActivity.this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The shared static flag is reset every time this screen is created.
		isTextArt = false;

		// ---------- start load interstitial ------------//
		loadInterstitial();
		// ---------- end load interstitial ------------//

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!hasStoragePermission()) {
				askPermissions();
			}
		}
		CrashReporter.init(getApplication(), getResources().getString(R.string.bugsense));

		// Only the first 16 characters of the key hash are kept in the static AppKey.value.
		AppKey.value = getKeyHash().substring(0, 16);

		// The rate dialog becomes eligible from the first day, after 3 launches, with a reminder
		// interval of 4. The button callback only logs the choice.
		AppRate.with(MainActivity.this).setInstallDays(0).setLaunchTimes(3).setRemindInterval(4).setShowLaterButton(true).setDebug(false).setOnClickButtonListener(new OnClickButtonListener() {
			
			public void onClickButton(int newstate) {
				Log.d(MainActivity.class.getName(), Integer.toString(newstate));
			}
		}).monitor();
		AppRate.showRateDialogIfMeetsConditions(MainActivity.this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		cameraButton = (ImageView) findViewById(R.id.camera);
		galleryButton = (ImageView) findViewById(R.id.gallery);

		// The camera writes its photo here: the external storage root when it is mounted,
		// otherwise internal files. Case 101 later passes this same file to the editor.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			photoFile = new File(Environment.getExternalStorageDirectory(),"temp_photo.jpg");
		} else {
			photoFile = new File(getFilesDir(), "temp_photo.jpg");
		}

		cameraButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				isTextArt = false;

				if (interstitialAd.isLoaded()) {
					interstitialAd.show();

					// ---------- start ad listener -------------//
					interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
						@Override
						public void onAdOpened() {
							super.onAdOpened();
							
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdClosed() {
							super.onAdClosed();
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
							startActivityForResult(cameraIntent, cameraRequest);

							// ---------- Load Interstitial Ad again ------------//
							loadInterstitial();
						}

					});
					// ---------- end ad listener ------------//
				} else {
					// With no ad loaded, capture starts at once and no new ad load is started.
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
					startActivityForResult(cameraIntent, cameraRequest);
				}
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {

				isTextArt = false;

				if (interstitialAd.isLoaded()) {
					interstitialAd.show();

					// ---------- start ad listener -------------//
					interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
						@Override
						public void onAdOpened() {
							super.onAdOpened();
							
						}

						@Override
						public void onAdLeftApplication() {
							super.onAdLeftApplication();
						}

						@Override
						public void onAdClosed() {
							super.onAdClosed();
							Intent galleryIntent = new Intent(Intent.ACTION_PICK);
							galleryIntent.setType("image/*");
							startActivityForResult(galleryIntent, galleryRequest);

							// ---------- Load Interstitial Ad again ------------//
							loadInterstitial();
							Log.w("msg", "int onAdClosed");
						}

					});
					// ---------- end ad listener ------------//
				} else {
					Intent galleryIntent = new Intent(Intent.ACTION_PICK);
					galleryIntent.setType("image/*");
					startActivityForResult(galleryIntent, galleryRequest);
				}
			}
		});

		myCreationButton = (ImageView) findViewById(R.id.mycreation);
		textArtButton = (ImageView) findViewById(R.id.textart);

		textArtButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {

				isTextArt = true;
				// Text art sets the flag and opens the editor on a blank image instead of a photo.
				openBlankEditor();
			}
		});

		myCreationButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				isTextArt = false;
				// The editor and then MyCreation are started back to back, so MyCreation ends on
				// top with the editor beneath it.
				SelectedImage.uri = null;
				Intent in = new Intent(MainActivity.this,NameArtEditor.class);
				startActivity(in);
				Intent intentcreation = new Intent(getApplicationContext(),MyCreation.class);
				startActivity(intentcreation);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.start(this, "Main Activiy", "Open");
	}

	public void openBlankEditor() {

		// Writes the none_img drawable as PNG into temp_photo.jpg at the external storage root.
		// This is the same name the camera uses there. It clears SelectedImage.uri and opens the
		// editor with that file's URI. If the write fails, the error is only logged and the editor
		// does not open.
		Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.none_img);
		String dir = Environment.getExternalStorageDirectory().toString();
		File tempFile = new File(dir, "temp_photo.jpg");

		try {
			FileOutputStream out = new FileOutputStream(tempFile);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

			SelectedImage.uri = null;
			Intent myIntent = new Intent(MainActivity.this,NameArtEditor.class);
			myIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			startActivity(myIntent);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case 101:

			if (resultCode == RESULT_OK) {
				// The static gallery URI is cleared, so only the camera file reaches the editor.
				SelectedImage.uri = null;
				Intent intent = new Intent(MainActivity.this,NameArtEditor.class);
				File filePath = photoFile;
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(filePath));
				startActivity(intent);
				
			}
		break;
		case 201:

			if (resultCode == RESULT_OK) {
				// The picked image's URI is handed over only through SelectedImage.uri. The editor
				// intent carries no extra.
				resultUri = imageReturnedIntent.getData();

				SelectedImage.uri = resultUri;

				Intent intent = new Intent(MainActivity.this,NameArtEditor.class);
				startActivity(intent);				
			}

		break;

		default:
			break;
		}
	}

	/**
	 * Shared temp photo file, set in onCreate and read when the camera result arrives.
	 */
	public static File photoFile;
	
	/**
	 * Set true only by the text art button. Creating this screen and the other buttons reset it to
	 * false.
	 */
	public static boolean isTextArt = false;
}
