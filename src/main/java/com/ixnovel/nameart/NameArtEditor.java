/*
 * Runs the name-art editing screen. A chosen picture (SelectedImage.uri, or else a temp photo
 * file) is decoded at about screen-width size into originalBitmap and shown in a square frame over
 * a blurred copy of itself. Each look toggle (drop shadow, layered inside image, flips) rebuilds
 * the shown bitmap from originalBitmap, reading the shared flags shadowOn, insideImageEffectOn,
 * flipHorizontalActive and flipVerticalActive, so every redraw has to consult all of them. Bottom
 * panels open from one click handler that first hides another visible panel, and the magic panel
 * also attaches a touch listener that stamps icon strokes onto drawingView. The done button
 * snapshots editFrame to a JPEG and opens FinalNameArt, possibly after an interstitial ad closes.
 */
package com.ixnovel.nameart;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.BlurBuilder;
import unnamed.CrashReporter;
import unnamed.ImageEffects;
import unnamed.PhotoFilter;
import unnamed.SelectedImage;
import unnamed.StickerView;
import unnamed.TextStickerView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class NameArtEditor extends Activity implements OnClickListener {

	public static Uri savedImageUri = null;
	/**
	 * The toggles hold "the next click turns this on". Like the flags shadowOn,
	 * insideImageEffectOn and the flip-active flags, they start afresh with each editor.
	 */
	public boolean dropShadowOn = true;
	public boolean flipHorizontalOn = true;
	public boolean flipVerticalOn = true;
	public boolean insideImageOn = true;
	/**
	 * Static and set from the dirPath extra of request 222; addStickerFromPath reads it to choose
	 * between the decoded file and FlowerCrownSticker.selectedBitmap, so it must be assigned
	 * before that call.
	 */
	static String selectedDirPath = "";
	/**
	 * Chosen once in onCreate by getSaveDirectory; if it is null or missing when saving, savedFile
	 * is not reassigned and the previous file (or null) is used.
	 */
	private File saveDir;
	/**
	 * Source of the picture only when SelectedImage.uri is null; the file is decoded, never
	 * written, here.
	 */
	private File tempPhotoFile;

	/**
	 * originalBitmap is the base for every redraw and is never replaced after onCreate;
	 * effectBitmap holds the latest frame-effect output; workingBitmap keeps the last shadowed or
	 * layered intermediate built by the toggle buttons.
	 */
	Bitmap originalBitmap, effectBitmap, workingBitmap;
	int screenWidth, screenHeight;
	/**
	 * Both thumbSize and thumbPixels are the same dp value of R.integer.thumb_size converted to
	 * pixels, e.g. 50 dp at density 2.0 gives 100 px.
	 */
	private int thumbSize;
	ImageView mainImageView, doneView, backButton, noPictureButton;
	Uri inputUri;
	FrameLayout editFrame;
	ImageView editPreview;

	boolean hasBitmapLoaded;
	InputMethodManager inputMethodManager;

	ImageView popularButton, addTextButton, backgroundButton, tagButton,
			stickerButton, editButton, filtersButton;
	ImageView textButton, frameButton, maskButton;
	ImageView textDoneButton, insideImageButton, gradientButton, colorLibButton,
			dropShadowButton, borderView;
	ImageView rotateLeftButton, rotateRightButton, flipHorizontalButton,
			flipVerticalButton, flowerCrownButton;
	LinearLayout backgroundLayout, filterLayout, gradientLayout,
			frameThumbLayout;

	LinearLayout mainMenuLayout;
	/**
	 * Asset file names under "background"; a thumbnail's tag is its position in this list, and
	 * thumbClickListener looks the name up again by that position.
	 */
	List<String> backgroundNames;

	private PhotoFilter filterHelper;
	BlurBuilder previewHelper;

	private int thumbPixels;
	/**
	 * The text sticker currently in edit mode; onEdit callbacks dereference it, relying on
	 * setActiveText having run when the sticker was added.
	 */
	private TextStickerView activeText;
	/**
	 * The image sticker currently in edit mode; the done button and every touch on the photo
	 * switch it out of edit mode.
	 */
	private StickerView activeSticker;

	/**
	 * Keeps stickers in stacking order for the onTop callbacks, which move an item to the end;
	 * only list order changes, not the view hierarchy.
	 */
	private ArrayList<View> stickerViews;

	Animation currentAnimation;

	/**
	 * Replaced by a new instance on every loadAds call, so a listener attached in the done handler
	 * belongs to the instance current at that moment.
	 */
	InterstitialAd interstitialAd;

	private RelativeLayout mainLayout;
	RelativeLayout filterPanel, backgroundPanel, editPanel,
			framePanel, mainSliderLayout, gradientPanel, popularPanel,
			magicPanel;

	protected RelativeLayout drawingView;
	/**
	 * Indexed by the integer tag passed to CHangeMagicTool; with 21 entries, valid tags are 0 to
	 * 20.
	 */
	public int[] magicIconIds = { R.mipmap.mg1, R.mipmap.mg2, R.mipmap.mg3, R.mipmap.mg4,
			R.mipmap.mg5, R.mipmap.mg6, R.mipmap.mg7, R.mipmap.mg8, R.mipmap.mg9, R.mipmap.mg10,
			R.mipmap.mg11, R.mipmap.mg12, R.mipmap.mg13, R.mipmap.mg14, R.mipmap.mg15, R.mipmap.mg16,
			R.mipmap.mg17, R.mipmap.mg18, R.mipmap.mg19, R.mipmap.mg20, R.mipmap.mg21 };
	
	/**
	 * True while the photo is replaced by the none_img drawable; the no-picture button toggles it.
	 */
	boolean noPictureActive = false;

	PopupWindow textPopup;

	DisplayMetrics displayMetrics;
	SharedPreferences prefs;
	Editor prefsEditor;
	ProgressDialog loadingDialog;
	/**
	 * Folder names under the FlowerCrownStickers asset; stays null if listing the assets throws,
	 * because that exception is swallowed.
	 */
	String[] flowerCrownNames;
	public String stickerPath;
	/**
	 * True when the last sticker came from request 111; addStickerFromPath then uses
	 * StickerLibrary.selectedBitmap instead of the decoded file.
	 */
	boolean stickerMode;

	/**
	 * Persisted under the preference key "background_color", with red as the default;
	 * showColorPicker opens on it and updates it.
	 */
	int backgroundColor;
	String appName;
	/**
	 * Target of the latest save; the done handler builds the FinalNameArt image path from it after
	 * saveImage returns true.
	 */
	File savedFile;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		// setContentView must come before loadAds, which finds R.id.adView, and before findViews,
		// which looks up every control in this layout.
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.activity_insta_editor);
		loadAds();
		// Initialised with the application object and a string resource before any other setup, so
		// failures later in onCreate fall after it.
		CrashReporter.init(getApplication(),
				getResources().getString(R.string.bugsense));

		mainLayout = (RelativeLayout) findViewById(R.id.main);
		// Keeps the display awake while this window is showing, for as long as the user is
		// editing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hasBitmapLoaded = false;

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		stickerViews = new ArrayList<View>();
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

		// The default preferences file; prefsEditor is kept open for the whole activity and
		// committed by the color picker.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		backgroundColor = prefs.getInt("background_color", Color.RED);

		// Assigns the panels and menu buttons; the setVisibility calls right after it depend on
		// those fields being set.
		findViews();
		backgroundPanel.setVisibility(View.GONE);
		editPanel.setVisibility(View.GONE);
		filterPanel.setVisibility(View.GONE);
		gradientPanel.setVisibility(View.GONE);
		framePanel.setVisibility(View.GONE);
		// Converts the integer resource from dp to pixels with the device density; thumbPixels
		// below repeats the same calculation.
		thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.thumb_size),
				getResources().getDisplayMetrics());

		thumbPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.thumb_size),
				getResources().getDisplayMetrics());

		appName = getResources().getString(R.string.app_name);
		// Uses appName as the folder name, so it has to follow the line that reads app_name.
		saveDir = getSaveDirectory();

		// Resize frame according to screen size..
		editFrame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));

		// Two-pass decode: the first pass, with inJustDecodeBounds, only fills in the image size,
		// and BitmapUtils then picks a sample size for a screenWidth square before the real
		// decode. If either step throws, the trace is printed and originalBitmap may stay null.
		if (SelectedImage.uri != null) {
			inputUri = SelectedImage.uri;
			// Resolves the content URI to a file path through MediaStore, because
			// BitmapFactory.decodeFile needs a path.
			String path = getFilePath(inputUri);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				originalBitmap = BitmapFactory.decodeFile(path, options);
				options.inSampleSize = BitmapUtils.calculateInSampleSize(options, screenWidth,
						screenWidth);
				options.inJustDecodeBounds = false;
				originalBitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Uses the external storage root when it is mounted and the app's private files
				// directory otherwise; only the path is chosen, nothing is created.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
							"temp_photo.jpg");
				} else {
					tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
				}
				try {
					// Same two-pass sampled decode as the URI branch, applied to the temp photo
					// file.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					originalBitmap = BitmapFactory.decodeFile(
							tempPhotoFile.getAbsolutePath(), options);
					options.inSampleSize = BitmapUtils.calculateInSampleSize(options, screenWidth,
							screenWidth);
					options.inJustDecodeBounds = false;
					originalBitmap = BitmapFactory.decodeFile(
							tempPhotoFile.getAbsolutePath(), options);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String[] backgroundFiles = null;
		try {
			// Background names come from the asset folder listing; their order there sets the
			// thumbnail order and the tag numbers.
			backgroundFiles = getAssets().list("background");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		backgroundNames = Arrays.asList(backgroundFiles);
		String[] crownFolders = null;
		try {
			// A listing failure here is ignored and leaves crownFolders null.
			crownFolders = getAssets().list("FlowerCrownStickers");
		} catch (IOException e2) {
		}
		flowerCrownNames = crownFolders;

		// The backdrop is originalBitmap blurred with radius 40; the sharp original sits on top in
		// mainImageView, so the two views layer inside editFrame.
		previewHelper = new BlurBuilder(this);
		editPreview.setImageBitmap(previewHelper.blur(originalBitmap,
				40));
		mainImageView.setImageBitmap(originalBitmap);
		mainImageView.getWidth();
		mainImageView.getHeight();

		// Lets the user pan, pinch-zoom and rotate the photo through its image matrix; the
		// listener keeps its own matrix state.
		mainImageView.setOnTouchListener(new ImageTouchListener(this));

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Saving snapshots editFrame, so the tag delete buttons are hidden and the active sticker
		// leaves edit mode first, keeping them out of the capture. The buttons are shown again at
		// the end, after the capture has already been taken.
		doneView.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				for (ImageButton it : tagDeleteButtons) {
					it.setVisibility(View.GONE);
				}
				if (activeSticker != null) {
					activeSticker.setInEdit(false);
				}
				// If an interstitial is already loaded, moving to FinalNameArt waits until the ad
				// closes; otherwise it happens at once. On a failed save the editor stays open and
				// shows an error toast.
				if (saveImage()) {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						// The listener is attached after show(); onAdClosed starts FinalNameArt
						// with the file URI and a true "check" extra, then calls loadAds to
						// prepare the next ad.
						interstitialAd.setAdListener(new AdListener() {

							public void onAdOpened() {

								super.onAdOpened();
							}

							public void onAdLeftApplication() {

								super.onAdLeftApplication();
							}

							public void onAdClosed() {
								
								super.onAdClosed();
								Intent intent = new Intent(
										NameArtEditor.this,
										FinalNameArt.class);
								intent.putExtra("ImagePath", ("file://"
										+ savedFile.getPath()));
								intent.putExtra("check", true);
								startActivity(intent);
								Toast.makeText(getApplicationContext(),
										("Image Saved in " + appName),
										Toast.LENGTH_SHORT).show();
								loadAds();
								Log.w("msg", "int onAdClosed");
							}
						});

					} else {
						Intent intent = new Intent(
								NameArtEditor.this,
								FinalNameArt.class);
						intent.putExtra("ImagePath", ("file://" + savedFile
								.getPath()));
						intent.putExtra("check", true);
						startActivity(intent);
						Toast.makeText(getApplicationContext(),
								("Image Saved in " + appName),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							("Error in Image Saved "),
							Toast.LENGTH_SHORT).show();
				}
				for (ImageButton it : tagDeleteButtons) {
					it.setVisibility(View.VISIBLE);
				}
			}
		});

		// The inflated popular_stuff view is not attached or kept; the buttons below are looked up
		// in the activity's own layout.
		LayoutInflater.from(this).inflate(
				R.layout.popular_stuff, null, false);
		dropShadowButton = (ImageView) this.findViewById(R.id.drop_shadow);
		borderView = (ImageView) this.findViewById(R.id.border_trans);

		insideImageButton = (ImageView) this.findViewById(R.id.inside_image);
		gradientButton = (ImageView) this.findViewById(R.id.gradient_back);
		colorLibButton = (ImageView) this.findViewById(R.id.color_lib);
		noPictureButton = (ImageView) this.findViewById(R.id.iv_no_picture);
		// Toggles between the none_img placeholder and the original photo. Restoring shows the
		// plain original and blur with no shadow, layer or flip, even though those flags keep
		// their values. It also installs a fresh ImageTouchListener whose matrix starts as
		// identity on the next touch.
		noPictureButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(noPictureActive){
					editPreview.setImageBitmap(previewHelper.blur(
							originalBitmap, 40));
					mainImageView.setImageBitmap(originalBitmap);
					mainImageView.getWidth();
					mainImageView.getHeight();
					mainImageView.setOnTouchListener(new ImageTouchListener(
							NameArtEditor.this));
					noPictureActive=false;
				}
				else{
					mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.none_img));
					editPreview.setImageDrawable(getResources().getDrawable(R.drawable.none_img));
					noPictureActive = true;
				}
			}
		});
		// dropShadowOn means the next click turns the shadow on. shadowOn is set before
		// applyLayeredEffect runs, so when the layered effect is also on, its inner layers get
		// their own shadows as well as the outer one. Each path starts from originalBitmap and
		// finishes with applyFlips, so flips stay in place.
		dropShadowButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				if (dropShadowOn) {
					shadowOn = true;
					if (insideImageEffectOn) {
						Bitmap bitmapOriginalImage = applyLayeredEffect(
								originalBitmap);
						// addShadow adds 48 px on every side, so this bitmap is 96 px wider and
						// taller than its input.
						workingBitmap = addShadow(bitmapOriginalImage);
						mainImageView.setImageBitmap(applyFlips(workingBitmap));
					} else {
						Bitmap bitmapOriginalImage = originalBitmap;
						workingBitmap = addShadow(bitmapOriginalImage);
						mainImageView.setImageBitmap(applyFlips(workingBitmap));
					}
					dropShadowOn = false;
				} else {
					// Turning the shadow off just redraws from originalBitmap without it, with the
					// layered effect if active, and then re-applies any active flips.
					shadowOn = false;
					dropShadowOn = true;
					if (insideImageEffectOn) {
						mainImageView.setImageBitmap(applyFlips(applyLayeredEffect(originalBitmap)));
					} else {
						mainImageView.setImageBitmap(applyFlips(originalBitmap));
					}
				}
			}
		});
		borderView.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

			}
		});
		// insideImageOn means the next click turns the layered effect on. With the shadow active,
		// the layered image is built first (its inner layers already shadowed, since shadowOn is
		// set) and then shadowed as a whole. Here workingBitmap keeps the layered image before the
		// outer shadow.
		insideImageButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (insideImageOn) {
					insideImageEffectOn = true;
					if (shadowOn) {
						workingBitmap = applyLayeredEffect(originalBitmap);
						mainImageView.setImageBitmap(applyFlips(addShadow(workingBitmap)));
					} else {
						mainImageView.setImageBitmap(applyFlips(applyLayeredEffect(originalBitmap)));
					}
					insideImageOn = false;
				} else {
					insideImageEffectOn = false;
					if (shadowOn) {
						mainImageView.setImageBitmap(applyFlips(addShadow(originalBitmap)));
					} else {
						mainImageView.setImageBitmap(applyFlips(originalBitmap));
					}
					insideImageOn = true;
				}
			}
		});
		// Resets the backdrop to the blurred original, replacing any background tile or solid
		// color chosen earlier.
		gradientButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				editPreview.setImageBitmap(previewHelper.blur(originalBitmap,
						40));
			}
		});
		colorLibButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showColorPicker();
			}
		});
		rotateLeftButton = (ImageView) this
				.findViewById(R.id.image_rotate_left);
		rotateRightButton = (ImageView) this
				.findViewById(R.id.image_rotate_right);
		flipHorizontalButton = (ImageView) this
				.findViewById(R.id.flip_horizontal);
		flipVerticalButton = (ImageView) this.findViewById(R.id.flip_vertical);
		// Rotation changes only the view's rotation property; the bitmap is untouched, so no
		// redraw path resets it, but captureFrame records it because it draws the view tree.
		rotateLeftButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mainImageView.setRotation(mainImageView.getRotation() - 90);
			}
		});
		rotateRightButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mainImageView.setRotation(mainImageView.getRotation() + 90);
			}
		});

		// flipHorizontalOn means the next click flips. The image is rebuilt from originalBitmap
		// with the current shadow and layered flags, and only the horizontal flip (type 2) is
		// applied here rather than applyFlips. Turning the flip off redraws without any flip,
		// while flipVerticalActive keeps its value.
		flipHorizontalButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (flipHorizontalOn) {
					flipHorizontalActive = true;
					if (shadowOn || insideImageEffectOn) {
						if(insideImageEffectOn){
							// When the layered effect is on, the shadow is added to the layered
							// image only if shadowOn is set; without the layered effect, this
							// branch is reached only when shadowOn is true.
							mainImageView.setImageBitmap(flipBitmap(
									shadowOn ? addShadow(applyLayeredEffect(originalBitmap)) : applyLayeredEffect(originalBitmap),
									2));
						}
						else{
							mainImageView.setImageBitmap(flipBitmap(
									addShadow(originalBitmap),
									2));
						}
					} else {
						mainImageView.setImageBitmap(flipBitmap(originalBitmap,
								2));
					}
					flipHorizontalOn = false;
				} else {
					flipHorizontalActive = false;
					if (shadowOn || insideImageEffectOn) {
						if(insideImageEffectOn){
							mainImageView.setImageBitmap(shadowOn ? addShadow(applyLayeredEffect(originalBitmap)) : applyLayeredEffect(originalBitmap));
						}
						else{
							mainImageView.setImageBitmap(addShadow(originalBitmap));
						}
					} else {
						mainImageView.setImageBitmap(originalBitmap);
					}
					flipHorizontalOn = true;
				}
			}

		});

		// Same logic as the horizontal flip but with type 1, which mirrors top to bottom; only the
		// vertical flip is applied in this redraw.
		flipVerticalButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (flipVerticalOn) {
					flipVerticalActive = true;
					if (shadowOn || insideImageEffectOn) {
						if(insideImageEffectOn){
							mainImageView.setImageBitmap(flipBitmap(
									shadowOn ? addShadow(applyLayeredEffect(originalBitmap)) : applyLayeredEffect(originalBitmap),
									1));
						}
						else{
							mainImageView.setImageBitmap(flipBitmap(
									addShadow(originalBitmap),
									1));
						}
					} else {
						mainImageView.setImageBitmap(flipBitmap(originalBitmap,
								1));
					}
					flipVerticalOn = false;
				} else {
					flipVerticalActive = false;
					if (shadowOn || insideImageEffectOn) {
						if(insideImageEffectOn){
							mainImageView.setImageBitmap(shadowOn ? addShadow(applyLayeredEffect(originalBitmap)) : applyLayeredEffect(originalBitmap));
						}
						else{
							mainImageView.setImageBitmap(addShadow(originalBitmap));
						}
					} else {
						 mainImageView.setImageBitmap(originalBitmap);
						
					}
					flipVerticalOn = true;
				}
			}

		});

		// Toggles the magic panel. Closing it turns the tool off and detaches the drawing
		// listener; opening it hides one other visible panel, turns the tool on, attaches
		// magicTouchListener to drawingView and plays the open animation. drawingView is assigned
		// further down in onCreate, which is fine because this runs only on a click.
		flowerCrownButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (magicPanel.getVisibility() == View.VISIBLE) {
					magicPanel.setVisibility(View.GONE);
				
					magicToolActive = false;
					if (magicToolActive) {
						drawingView.setOnTouchListener(magicTouchListener);
					} else {
						drawingView.setOnTouchListener(null);
					}
					currentAnimation = AnimationUtils.loadAnimation(
							NameArtEditor.this, R.anim.close_menu);
					currentAnimation.setDuration(200);
					magicPanel.startAnimation(currentAnimation);
				} else {
					// The else-if chain hides at most one panel, the first one found visible, so
					// keeping to a single open panel depends on every opener doing the same.
					if (backgroundPanel.getVisibility() == View.VISIBLE) {
						backgroundPanel.setVisibility(View.GONE);
					} else if (popularPanel.getVisibility() == View.VISIBLE) {
						popularPanel.setVisibility(View.GONE);
					} else if (editPanel.getVisibility() == View.VISIBLE) {
						editPanel.setVisibility(View.GONE);
					} else if (filterPanel.getVisibility() == View.VISIBLE) {
						filterPanel.setVisibility(View.GONE);
					} else if (gradientPanel.getVisibility() == View.VISIBLE) {
						gradientPanel.setVisibility(View.GONE);
					} else if (framePanel.getVisibility() == View.VISIBLE) {
						framePanel.setVisibility(View.GONE);
					}
					magicToolActive = true;
					if (magicToolActive) {
						drawingView.setOnTouchListener(magicTouchListener);
					} else {
						drawingView.setOnTouchListener(null);
					}
					magicPanel.setVisibility(View.VISIBLE);
					currentAnimation = AnimationUtils.loadAnimation(
							NameArtEditor.this, R.anim.open_menu);
					currentAnimation.setDuration(200);
					magicPanel.startAnimation(currentAnimation);					
				}

			}
		});

		// Magic icons are added as children of this layout; the listener is attached or cleared to
		// match magicToolActive, which is false at this point because the constructor set it so.
		drawingView = (RelativeLayout) this.findViewById(R.id.rlt_drawingView);
		
		if (magicToolActive) {
			drawingView.setOnTouchListener(magicTouchListener);
		} else {
			drawingView.setOnTouchListener(null);
		}
		magicSizeSeekBar = (SeekBar) findViewById(R.id.magicIcSize);
		magicGapSeekBar = (SeekBar) findViewById(R.id.magicIcGap);

		// The slider progress is used directly as the icon's side length in pixels for the next
		// icons dropped; it starts at 80 until the bar is moved.
		magicSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				magicSize = progress;
			}
		});

		// The progress is the minimum distance in pixels the finger must travel before another
		// icon is dropped; it starts at 30.
		magicGapSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
				magicGap = progress;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with Analytics.stop in onStop, so each visible period of the editor is reported
		// as one session named "Name Art Editor".
		Analytics.start(this,
				"Name Art Editor", "Open");
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    Analytics.stop(this);
	}

	// Flips a redrawn image the way the flip buttons left it.
	private Bitmap applyFlips(Bitmap image) {
		// Each flip returns a new bitmap; a horizontal and a vertical mirror commute, so their
		// order does not change the result.
		if (flipHorizontalActive)
			image = flipBitmap(image, 2);
		if (flipVerticalActive)
			image = flipBitmap(image, 1);
		return image;
	}

	// type 1 flips vertically, type 2 horizontally; any other type gives null
	public static Bitmap flipBitmap(Bitmap sourceImage, final int type) {
		Matrix matrix = new Matrix();
        Bitmap flippedImage = null;

        switch (type) {
            case 2:
                // preScale(-1, 1) mirrors the x axis; createBitmap with a matrix shifts the result
                // back into positive coordinates, so the output has the same size as the source.
                // The final true turns on filtering.
                matrix.preScale(-1.0f, 1.0f);
                break;
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;
            default:
                return null;
        }

        flippedImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), matrix, true);
        return flippedImage;
    }

	private void findViews() {
		// Must run after setContentView; it assigns the panel and button fields that onCreate and
		// onClick use, and registers this activity as the menu click handler.
		flowerCrownButton = (ImageView) this.findViewById(R.id.flower_crown);
		editFrame = (FrameLayout) this.findViewById(R.id.edit_frame);
		editPreview = (ImageView) this.findViewById(R.id.image_edit);
		mainImageView = (ImageView) this.findViewById(R.id.sub_image);

		backButton = (ImageView) this.findViewById(R.id.sback);
		doneView = (ImageView) this.findViewById(R.id.sdone);
		mainSliderLayout = (RelativeLayout) this
				.findViewById(R.id.main_slider);
		backgroundPanel = (RelativeLayout) this
				.findViewById(R.id.rl_background);
		editPanel = (RelativeLayout) this.findViewById(R.id.rl_edit);
		popularPanel = (RelativeLayout) this.findViewById(R.id.rl_popular);
		magicPanel = (RelativeLayout) this.findViewById(R.id.rl_magic);
		filterPanel = (RelativeLayout) this.findViewById(R.id.rl_filter);
		gradientPanel = (RelativeLayout) this.findViewById(R.id.rl_gradient);
		framePanel = (RelativeLayout) this.findViewById(R.id.rl_frame);
		mainMenuLayout = (LinearLayout) this.findViewById(R.id.main_menu);
		backgroundLayout = (LinearLayout) this.findViewById(R.id.myLinear);
		popularButton = (ImageView) this.findViewById(R.id.popular);
		addTextButton = (ImageView) this.findViewById(R.id.text);
		backgroundButton = (ImageView) this.findViewById(R.id.background);
		tagButton = (ImageView) this.findViewById(R.id.tag);
		stickerButton = (ImageView) this.findViewById(R.id.sticker);
		editButton = (ImageView) this.findViewById(R.id.edit);
		filtersButton = (ImageView) this.findViewById(R.id.my_filters);
		textButton = (ImageView) this.findViewById(R.id.mytext);
		frameButton = (ImageView) this.findViewById(R.id.myframe);
		maskButton = (ImageView) this.findViewById(R.id.mymask);
		stickerTextInput = (EditText) this.findViewById(R.id.sticker_text);
		filterLayout = (LinearLayout) this.findViewById(R.id.filter_layout);
		gradientLayout = (LinearLayout) this.findViewById(R.id.myGradient);
		frameThumbLayout = (LinearLayout) this.findViewById(R.id.myFrame);
		// Each child of the frame strip gets effectClickListener, which parses the child's tag as
		// an effect number, so every child needs an integer tag, with 0 to 31 mapped to effects.
		for (int i = 0; i < frameThumbLayout.getChildCount(); i++) {
			frameThumbLayout.getChildAt(i).setOnClickListener(effectClickListener);
		}
		popularButton.setOnClickListener(this);
		addTextButton.setOnClickListener(this);
		backgroundButton.setOnClickListener(this);
		tagButton.setOnClickListener(this);
		stickerButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		filtersButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		frameButton.setOnClickListener(this);
		maskButton.setOnClickListener(this);
	}

	public String getFilePath(Uri selectedImage) {
		// Queries only the DATA column and reads the first row, so the result is the file path of
		// the image the URI points to in the media store.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		int colIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		cursor.moveToFirst();
		String imagePath = cursor.getString(colIndex);
		cursor.close();
		return imagePath;
	}

	private File getSaveDirectory() {
		// Both API branches pick the external storage root. An app-named subfolder is then
		// created; if mkdirs fails, the storage root itself is used.
		File result = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			result = Environment.getExternalStorageDirectory();
		else
			result = Environment.getExternalStorageDirectory();
		if (result == null) {
			result = Environment.getExternalStorageDirectory();
		} else {
			result = new File(result, appName);
			if (!result.exists()) {
				boolean madeDirs = result.mkdirs();
				if (!madeDirs)
					result = Environment.getExternalStorageDirectory();

			}

		}
		return result;

	}

	@Override
	public void onBackPressed() {

		// Back closes the first visible panel in this fixed order, one per press; closing the
		// magic panel also turns off the drawing tool. Only when no panel is open does it ask
		// whether to leave, and Yes finishes without saving.
		if (backgroundPanel.getVisibility() == View.VISIBLE)
			backgroundPanel.setVisibility(View.GONE);
		else if (editPanel.getVisibility() == View.VISIBLE)
			editPanel.setVisibility(View.GONE);
		else if (filterPanel.getVisibility() == View.VISIBLE)
			filterPanel.setVisibility(View.GONE);
		else if (gradientPanel.getVisibility() == View.VISIBLE)
			gradientPanel.setVisibility(View.GONE);
		else if (popularPanel.getVisibility() == View.VISIBLE)
			popularPanel.setVisibility(View.GONE);
		else if (framePanel.getVisibility() == View.VISIBLE)
			framePanel.setVisibility(View.GONE);
		else if (magicPanel.getVisibility() == View.VISIBLE){
			magicPanel.setVisibility(View.GONE);
			magicToolActive = false;
			if (magicToolActive) {
				drawingView.setOnTouchListener(magicTouchListener);
			} else {
				drawingView.setOnTouchListener(null);
			}
		}

		else
			new AlertDialog.Builder(this)
					.setTitle("Are you sure to exit?")
					.setMessage(
							"Are you sure exit to exit without save image?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private boolean saveImage() {
		boolean isSaved = true;
		// A new file name uses the current time in milliseconds, so repeated saves never
		// overwrite; if saveDir is unusable, the previous savedFile (or null) is written instead.
		if (saveDir != null && saveDir.exists()) {
			savedFile = new File(saveDir, "nameart_"
					+ System.currentTimeMillis() + ".jpg");
		}
		try {

			// The frame is captured before any file work, so whatever editFrame shows at this
			// moment is what gets saved.
			Bitmap bitmap = captureFrame();

			savedImageUri = Uri.parse("file://" + savedFile.getPath());
			FileOutputStream fos = new FileOutputStream(savedFile);
			// JPEG at quality 70; any exception from capture, opening, compressing or closing is
			// caught and turns the return value to false.
			bitmap.compress(CompressFormat.JPEG, 70, fos);
			fos.flush();
			fos.close();
			// Asks the media scanner to index the new file as image/jpeg so it shows up in gallery
			// apps.
			MediaScannerConnection.scanFile(NameArtEditor.this, new String[] { savedFile.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);
		} catch (Exception e) {
			e.printStackTrace();
			isSaved = false;
		}
		return isSaved;
	}

	public void loadAds() {

		// Creates a fresh interstitial, which is shown as soon as it loads; the done handler later
		// replaces this listener with one that continues to FinalNameArt on close.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.interstitial_full_screen));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest1);
		interstitialAd.setAdListener(new AdListener() {

			public void onAdLoaded() {

				super.onAdLoaded();
				interstitialAd.show();
			}
		});

		// The banner view starts hidden in the layout as far as this code goes and is made visible
		// only once an ad has loaded.
		final AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			public void onAdLoaded() {

				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	public Bitmap captureFrame() {

		// Renders editFrame's drawing cache and copies it with createBitmap before
		// destroyDrawingCache releases the cache. Only editFrame's descendants are captured:
		// backdrop, photo, stickers and tags added to it, not views added straight to mainLayout.
		editFrame.postInvalidate(); // refresh before
		editFrame.setDrawingCacheEnabled(true);
		editFrame.buildDrawingCache();

		Bitmap snapshot = Bitmap.createBitmap(editFrame.getDrawingCache());
		editFrame.destroyDrawingCache();
		return snapshot;
	}

	/**
	 * The constructor shows a non-cancelable progress dialog, so the task has to be created on the
	 * UI thread. onPreExecute empties the strip, doInBackground posts one Runnable per background
	 * name, and onPostExecute dismisses the dialog.
	 */
	class BackgroundThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

		public BackgroundThumbnailTask() {

			loadingDialog = new ProgressDialog(NameArtEditor.this);
			loadingDialog.setMessage("Loading...");
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		@Override
		protected void onPreExecute() {

			backgroundLayout.removeAllViewsInLayout();
			backgroundLayout.refreshDrawableState();
			backgroundThumbLayouts.clear();
		}

		@Override
		protected Bitmap doInBackground(Void... unused) {

			// The Runnables read the shared thumbIndex, not the loop variable, so thumbnail i gets
			// name i only because posted Runnables run in order on the UI thread; it is reset to 0
			// for each load.
			thumbIndex = 0;
			for (int i = 0; i < backgroundNames.size(); i++) {
				runOnUiThread(new Runnable() {

					public void run() {

						LinearLayout layout = new LinearLayout(getApplicationContext());
						int width = 100;
						// Thumbnails are 100 px, or 200 px on screens wider than 720 px; the cell
						// adds 3 px and 2 px margins, so on a 1080 px screen each cell is 203 by
						// 203.
						if(screenWidth>720){
							width = 200;
						}
						int height = width;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								width + 3, height + 3);
						params.setMargins(2, 2, 2, 2);
						layout.setLayoutParams(params);
						layout.setGravity(Gravity.CENTER);
						layout.setPadding(1, 1, 1, 1);
						ImageView thumb = new ImageView(
								getApplicationContext());
						thumb.setLayoutParams(new ActionBar.LayoutParams(width,
								height));
						thumb.setScaleType(ScaleType.FIT_XY);
						try {
							// The asset is decoded inside the Runnable, so decoding happens on the
							// UI thread; the tag stored is the list position that
							// thumbClickListener uses later.
							thumb.setImageBitmap(loadAssetBitmap(backgroundNames
									.get(thumbIndex)));
							thumb.setTag(thumbIndex);
							thumbIndex++;
							layout.addView(thumb);
							thumb.setOnClickListener(thumbClickListener);
							backgroundLayout.addView(layout);
							backgroundThumbLayouts.add(layout);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
			return null;
		}

		protected void onPostExecute(Bitmap bitmap) {

			onBackgroundThumbsLoaded(bitmap);
		}

		protected void onBackgroundThumbsLoaded(Bitmap thumb) {

			loadingDialog.dismiss();
		}
	}

	/**
	 * Tiles the chosen background across a screenWidth square with a repeating shader and shows it
	 * as the backdrop. The vertical offset is screenWidth modulo the tile width: on a 1080 px
	 * screen with a 500 px tile, the pattern shifts down by 80 px.
	 */
	OnClickListener thumbClickListener = new OnClickListener() {

		public void onClick(View view) {

			int index = (Integer) view.getTag();
			try {
				Bitmap orig = loadAssetBitmap(backgroundNames.get(index));
				Bitmap modifiedBitmap = Bitmap.createBitmap(screenWidth,
						screenWidth, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(modifiedBitmap);

				Matrix matrix = new Matrix();
				matrix.setTranslate(0, screenWidth % orig.getWidth());
				canvas.setMatrix(matrix);
				Paint paint = new Paint();
				BitmapShader shader = new BitmapShader(orig, TileMode.REPEAT,
						TileMode.REPEAT);
				paint.setShader(shader);
				canvas.drawPaint(paint);
				editPreview.setImageBitmap(modifiedBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Decodes the asset from the background folder at full size, with no sampling; the stream is
	 * closed after the decode returns.
	 */
	private Bitmap loadAssetBitmap(String asset) throws IOException {

		InputStream is = getAssets().open("background/" + asset);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}

	/**
	 * Builds the filter thumbnail strip. filterHelper must already be set up on the thumb_filter
	 * image (onClick does this), and each filtered thumbnail is computed on the worker thread and
	 * then added on the UI thread.
	 */
	class FilterThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

		Bitmap thumb;

		public FilterThumbnailTask(Bitmap bitmap) {

			this.thumb = bitmap;
		}

		protected void onPreExecute() {

			filterLayout.removeAllViewsInLayout();
			filterLayout.refreshDrawableState();
		}

		@Override
		protected Bitmap doInBackground(Void... unused) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Filters 0 to 18 are rendered, and each thumbnail's tag is its filter number, which
			// filterClickListener reapplies to the full image.
			final int NUM_CAT = 19;
			for (int i = 0; i < NUM_CAT; i++) {
				final Bitmap bitmap = filterHelper.applyFilter(i);
				final int index = i;

				runOnUiThread(new Runnable() {

					public void run() {

						LinearLayout layout = new LinearLayout(getApplicationContext());
						int width = 100;
						if(screenWidth>720){
							width = 200;
						}					
						int height = width;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								width + 3, height + 3);
						params.setMargins(2, 2, 2, 2);
						layout.setLayoutParams(params);
						layout.setGravity(Gravity.CENTER);
						layout.setPadding(1, 1, 1, 1);
						ImageView thumb = new ImageView(getApplicationContext());
						thumb.setLayoutParams(new ActionBar.LayoutParams(width,
								height));
						thumb.setScaleType(ScaleType.FIT_XY);
						 thumb.setImageBitmap(bitmap);
						thumb.setTag(index);
						layout.addView(thumb);
						thumb.setOnClickListener(filterClickListener);
						filterLayout.addView(layout);
					}
				});
			}
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			onFilterThumbsLoaded(bitmap);
		}

		protected void onFilterThumbsLoaded(Bitmap thumb) {

		}
	}

	
	/**
	 * magicToolActive gates DrawTouchListener and decides whether drawingView has a listener.
	 * magicStrokes holds one list of icon views per finished stroke for Undo, and magicIconChoices
	 * holds the icon ids a stroke can stamp.
	 */
	public boolean magicToolActive = false;
	OnTouchListener magicTouchListener;
	SeekBar magicSizeSeekBar, magicGapSeekBar;
	int magicIconId = R.mipmap.mg1;
	int magicSize = 80;
	int magicGap = 30;
	ArrayList<ArrayList<ImageView>> magicStrokes = new ArrayList<ArrayList<ImageView>>();
	Random myRandom = new Random();
	ArrayList<Integer> magicIconChoices = new ArrayList<Integer>();

	/**
	 * x and y hold the top-left of the last icon dropped, with 0 meaning not set yet.
	 * currentStrokes collects the icons of the stroke in progress until the finger lifts.
	 */
	class DrawTouchListener implements OnTouchListener {
		float x = 0, y = 0;
		float positionX;
		float positionY;
		ArrayList<ImageView> currentStrokes = null;
		ImageView t;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (magicToolActive) {

				switch ((event.getAction()) & MotionEvent.ACTION_MASK) {

				// start
				case MotionEvent.ACTION_DOWN:
					currentStrokes = new ArrayList<ImageView>();
					break;

				// finish
				case MotionEvent.ACTION_UP:
					x = 0;
					y = 0;
					// Each lift records the stroke, even an empty one, so one Undo removes exactly
					// one gesture's icons.
					magicStrokes.add(currentStrokes);
					currentStrokes = new ArrayList<ImageView>();
					break;

				// moving: drop an icon once the finger has moved more than the gap
				case MotionEvent.ACTION_MOVE:
					// Centres the icon on the finger using integer halving: a finger at (300, 400)
					// with size 80 gives a top-left of (260, 360).
					positionX = event.getX() - magicSize / 2;
					positionY = event.getY() - magicSize / 2;
					// Four direction checks each drop an icon once the finger has moved more than
					// magicGap from the last drop, and each drop updates x and y, so later checks
					// in the same event compare against the new point. With gap 30 and last x 100,
					// a new x of 140 passes the rightward check because 140 > 130.
					if (x > positionX && x - magicGap > positionX) {
						t = new ImageView(getApplicationContext());
						t.setLayoutParams(new RelativeLayout.LayoutParams(magicSize, magicSize));
						// With one choice, that icon is used; otherwise the index comes from
						// nextInt(size - 1), which ranges from 0 to size minus 2. CHangeMagicTool
						// always leaves exactly one choice.
						if (magicIconChoices.size() == 1) {
							t.setImageResource(magicIconChoices.get(0));
						} else {
							t.setImageResource(magicIconChoices.get(myRandom.nextInt(magicIconChoices.size() - 1)));
						}

						t.setX(positionX);
						t.setY(positionY);
						drawingView.addView(t);
						x = positionX;
						y = positionY;
						currentStrokes.add(t);
					}

					if (positionX > x && positionX > x + magicGap) {
						t = new ImageView(getApplicationContext());
						t.setLayoutParams(new RelativeLayout.LayoutParams(magicSize, magicSize));
						if (magicIconChoices.size() == 1) {
							t.setImageResource(magicIconChoices.get(0));
						} else {
							t.setImageResource(magicIconChoices.get(myRandom.nextInt(magicIconChoices.size() - 1)));
						}

						t.setX(positionX);
						t.setY(positionY);
						drawingView.addView(t);
						x = positionX;
						y = positionY;
						currentStrokes.add(t);
					}

					if (positionY > y && positionY > y + magicGap) {
						t = new ImageView(getApplicationContext());
						t.setLayoutParams(new RelativeLayout.LayoutParams(magicSize, magicSize));
						if (magicIconChoices.size() == 1) {
							t.setImageResource(magicIconChoices.get(0));
						} else {
							t.setImageResource(magicIconChoices.get(myRandom.nextInt(magicIconChoices.size() - 1)));
						}

						t.setX(positionX);
						t.setY(positionY);
						drawingView.addView(t);
						x = positionX;
						y = positionY;
						currentStrokes.add(t);
					}

					if (y > positionY && y - magicGap > positionY) {
						t = new ImageView(getApplicationContext());
						t.setLayoutParams(new RelativeLayout.LayoutParams(magicSize, magicSize));
						if (magicIconChoices.size() == 1) {
							t.setImageResource(magicIconChoices.get(0));
						} else {
							t.setImageResource(magicIconChoices.get(myRandom.nextInt(magicIconChoices.size() - 1)));
						}

						t.setX(positionX);
						t.setY(positionY);
						drawingView.addView(t);
						x = positionX;
						y = positionY;
						currentStrokes.add(t);
					}

					// A zero coordinate counts as unset, so the first move of a stroke seeds x and
					// y here, after the direction checks have already run against 0.
					if (x == 0)
						x = positionX;
					if (y == 0)
						y = positionY;
					break;
				}
			}
			// Consumes every event, so drawingView keeps getting the whole gesture while this
			// listener is attached.
			return true;
		}
	}

	public void Undo(View v) {
		// Removes the icons of the most recent stroke from drawingView and then drops that stroke
		// from the list; with no strokes left, it does nothing.
		if (magicStrokes.size() > 0) {
			ArrayList<ImageView> temp = new ArrayList<ImageView>();
			Log.e("==>>Size=>", "" + magicStrokes.size());
			temp = magicStrokes.get(magicStrokes.size() - 1);
			for (int i = 0; i < temp.size(); i++) {
				drawingView.removeView(temp.get(i));

			}

			magicStrokes.remove(magicStrokes.size() - 1);
		}
	}

	public NameArtEditor() {
		super();
		// Field initialisers run before this body, so magicIconChoices already exists and starts
		// with the default icon mg1. The drawing listener is created here, before onCreate, so the
		// panel code can attach it later.
		magicIconChoices.add(magicIconId);
		magicTouchListener = new DrawTouchListener();
		magicToolActive = false;
	}

	public boolean isSaving = false;
	int tagCount;
	int thumbIndex = 0;
	@SuppressWarnings("deprecation")
	OnClickListener filterClickListener = new OnClickListener() {

		public void onClick(View view) {

			(new AsyncTask<Void, Void, Bitmap>() {

				ProgressDialog dialog;

				@Override
				protected void onPreExecute() {

					dialog = new ProgressDialog(NameArtEditor.this);
					dialog.setMessage("Loading...");
					dialog.setCancelable(false);
					dialog.show();

				}

				@Override
				protected Bitmap doInBackground(Void... params) {

					// The worker thread gets a Looper prepared if it has none before PhotoFilter
					// is created on it.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					Bitmap renderedBitmap = null;

					if (originalBitmap != null) {
						PhotoFilter filterHelper = new PhotoFilter(
								NameArtEditor.this, originalBitmap);
						renderedBitmap = filterHelper.applyFilter(Integer
								.parseInt(String.valueOf(view.getTag())));
					}
					return renderedBitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {

					showResult(result);
				}

				protected void showResult(Bitmap result) {

					// A null result, from a null originalBitmap, leaves the image as it was; the
					// dialog is dismissed either way.
					if (result != null) {
						mainImageView.setImageBitmap(result);
					}
					dialog.dismiss();
				}
			}).execute();

		}
	};
	Bitmap lastBitmap;
	/**
	 * Maps the tag number 0 to 31 to one ImageEffects call on originalBitmap, run on a worker
	 * thread. The result goes into the effectBitmap field, not the task's return value, and
	 * onPostExecute shows that field, so an unknown number shows whatever effectBitmap held
	 * before.
	 */
	OnClickListener effectClickListener = new OnClickListener() {

		public void onClick(final View v) {
			final int index = Integer.parseInt(String.valueOf(v.getTag()));
			AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected void onPreExecute() {

					// Uses the shared loadingDialog field, the same one BackgroundThumbnailTask
					// sets, and dismisses it in showEffect.
					loadingDialog = new ProgressDialog(NameArtEditor.this);
					loadingDialog.setMessage("Loading...");
					loadingDialog.setCancelable(false);
					loadingDialog.show();
				}

				@Override
				protected Bitmap doInBackground(Void... unused) {

					ImageEffects helper = new ImageEffects();
					switch (index) {
					case 0:
						effectBitmap = originalBitmap;
						break;
					case 1:
						effectBitmap = helper.invert(originalBitmap);
						break;
					case 2:
						effectBitmap = helper.boost(originalBitmap,
								1, 40.0F);
						break;
					case 3:
						effectBitmap = helper.boost(originalBitmap,
								2, 30.0F);
						break;
					case 4:
						effectBitmap = helper.boost(originalBitmap,
								3, 67.0F);
						break;
					case 5:
						effectBitmap = helper.brightness(originalBitmap, 80);
						break;
					case 6:
						effectBitmap = helper.colorFilter(originalBitmap, 255.0, 0.0, 0.0);
						break;
					case 7:
						effectBitmap = helper.colorFilter(originalBitmap, 0.0, 255.0, 0.0);
						break;
					case 8:
						effectBitmap = helper.colorFilter(originalBitmap, 0.0, 0.0, 255.0);
						break;
					case 9:
						effectBitmap = helper.decreaseColorDepth(originalBitmap, 64);
						break;
					case 10:
						effectBitmap = helper.decreaseColorDepth(originalBitmap, 32);
						break;
					case 11:
						effectBitmap = helper.contrast(originalBitmap, 70.0);
						break;
					case 12:
						effectBitmap = helper.emboss(originalBitmap);
						break;
					case 13:
						effectBitmap = helper.engrave(originalBitmap);
						break;
					case 14:
						effectBitmap = helper.sharpen(originalBitmap);
						break;
					case 15:
						effectBitmap = helper.meanRemoval(originalBitmap);
						break;
					case 16:
						effectBitmap = helper.gamma(originalBitmap, 1.8, 1.8, 1.8);
						break;
					case 17:
						effectBitmap = helper.greyscale(originalBitmap);
						break;
					case 18:
						effectBitmap = helper.flip(originalBitmap, 2);
						break;
					case 19:
						effectBitmap = helper.blackFilter(originalBitmap);
						break;
					case 20:
						effectBitmap = helper.fleaEffect(originalBitmap);
						break;
					case 21:
						effectBitmap = helper.tint(originalBitmap, 45.0F);
						break;
					case 22:
						effectBitmap = helper.tint(originalBitmap, 45.0F);
						break;
					case 23:
						effectBitmap = helper.oilPaint(originalBitmap,
								1);
						break;
					case 24:
						effectBitmap = helper.sepia(originalBitmap, 10, 1.5, 0.6,
								0.12);
						break;
					case 25:
						effectBitmap = helper.sepia(originalBitmap, 10, 0.88, 2.45,
								1.43);
						break;
					case 26:
						effectBitmap = helper.sepia(originalBitmap, 10, 1.2, 0.87,
								2.1);
						break;
					case 27:
						effectBitmap = helper.saturation(originalBitmap, 100.0);
						break;
					case 28:
						effectBitmap = helper.shading(originalBitmap, Color.CYAN);
						break;
					case 29:
						effectBitmap = helper.shading(originalBitmap, Color.YELLOW);
						break;
					case 30:
						effectBitmap = helper.shading(originalBitmap, Color.GREEN);
						break;
					case 31:
						effectBitmap = helper.hue(originalBitmap, 100);
						break;
					default:
						break;
					}
					// lastBitmap keeps a second reference to the latest effect output.
					lastBitmap = effectBitmap;
					return null;
				}

				protected void onPostExecute(Bitmap result) {

					showEffect(result);
				}

				protected void showEffect(Bitmap bitmap) {

					mainImageView.setImageBitmap(effectBitmap);
					loadingDialog.dismiss();
				}
			};
			task.execute();
		}
	};

	/**
	 * Shows a focusable 125 px popup at the bottom with a text box. Done adds a draggable tag to
	 * editFrame when the text is not empty, and in every case clears focus, hides the keyboard and
	 * closes the popup.
	 */
	private void showTextPopup() {
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		findViewById(R.layout.activity_main);

		View popupView = layoutInflater.inflate(R.layout.add_text, null);
		textDoneButton = (ImageView) popupView.findViewById(R.id.btndone);
		textInput = (EditText) popupView.findViewById(R.id.ed_text);
		getResources().getInteger(
				R.integer.text_popup_height);
		final int popupWidth = LayoutParams.MATCH_PARENT;
		textPopup = new PopupWindow(popupView, popupWidth, 125, true);
		textPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		textPopup.setBackgroundDrawable(new BitmapDrawable());
		textPopup.setContentView(popupView);
		textPopup.setOutsideTouchable(true);
		textPopup.setFocusable(true);
		textPopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		// Focus forces the soft keyboard open and losing focus hides it; requestFocus just below
		// triggers the open.
		textInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(InputMethod.SHOW_FORCED, 0);
					mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				} else {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});		
		
		textInput.requestFocus();
		textDoneButton.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				String tagText = textInput.getText().toString();
				if (!tagText.equals("")) {
					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					View tagView = layoutInflater.inflate(R.layout.add_tag_text,
							null);
					TextView txtView = (TextView) tagView
							.findViewById(R.id.add_text);
					ImageButton deleteB = (ImageButton) tagView
							.findViewById(R.id.btn_del);
					txtView.setText(tagText);
					// tagCount is used as the tag of both the text and its delete button, and
					// equals the item's index in tagViews and tagDeleteButtons because both lists
					// grow together and are never shrunk.
					txtView.setTag(tagCount);
					deleteB.setTag(tagCount);
					tagView.setOnTouchListener(tagTouchListener);
					deleteB.setOnClickListener(tagDeleteListener);					
					tagViews.add(tagView);
					tagDeleteButtons.add(deleteB);
					// Tags go into editFrame, so they appear in the saved snapshot; their delete
					// buttons are hidden while saving.
					editFrame.addView(tagView, flp);
					tagCount++;
				}
				NameArtEditor.this.textInput.clearFocus();
				inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);		
				inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
				textPopup.dismiss();
			}
		});
		if (!textPopup.isShowing()) {
			inputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
		}
	}

	ArrayList<ImageButton> tagDeleteButtons = new ArrayList<ImageButton>();
	ArrayList<View> tagViews = new ArrayList<View>();
	/**
	 * Asks for confirmation; Yes hides the tag view at the index stored in the button's tag. The
	 * view stays in the lists, so the indices of the other tags remain valid.
	 */
	public View.OnClickListener tagDeleteListener = new OnClickListener() {

		public void onClick(final View v) {

			android.content.DialogInterface.OnClickListener delSureDialog = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						int pos = Integer.parseInt(v.getTag().toString());
						tagViews.get(pos).setVisibility(View.GONE);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					NameArtEditor.this);
			builder.setMessage("Delete this TAG?")
					.setPositiveButton("Yes", delSureDialog)
					.setNegativeButton("No", delSureDialog).show();
		}
	};
	EditText textInput;
	ArrayList<FrameLayout> filterFrames = new ArrayList<FrameLayout>();
	ArrayList<FrameLayout> frameThumbs = new ArrayList<FrameLayout>();
	/**
	 * These flags record whether each effect is currently applied and are read by every redraw;
	 * the toggles dropShadowOn, insideImageOn, flipHorizontalOn and flipVerticalOn hold the
	 * opposite value.
	 */
	public boolean flipHorizontalActive = false;
	public boolean flipVerticalActive = false;
	EditText stickerTextInput;
	int stickerCount = 0;
	public boolean insideImageEffectOn = false;
	public boolean shadowOn = false;
	ArrayList<FrameLayout> gradientThumbs = new ArrayList<FrameLayout>();
	ArrayList<LinearLayout> backgroundThumbLayouts = new ArrayList<LinearLayout>();

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.text:
			// AddNameDialog hands back its image through the static AddNameDialog.resultBitmap,
			// which onActivityResult reads under request code 10000.
			startActivityForResult(new Intent(this, AddNameDialog.class), 10000);
			break;
		case R.id.popular:
			if (popularPanel.getVisibility() == View.VISIBLE) {
				popularPanel.setVisibility(View.GONE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.close_menu);
				currentAnimation.setDuration(200);
				popularPanel.startAnimation(currentAnimation);
			} else {
				if (backgroundPanel.getVisibility() == View.VISIBLE) {
					backgroundPanel.setVisibility(View.GONE);
				} else if (magicPanel.getVisibility() == View.VISIBLE) {
					magicPanel.setVisibility(View.GONE);
					magicToolActive = false;
					if (magicToolActive) {
						drawingView.setOnTouchListener(magicTouchListener);
					} else {
						drawingView.setOnTouchListener(null);
					}
				} else if (editPanel.getVisibility() == View.VISIBLE) {
					editPanel.setVisibility(View.GONE);
				} else if (filterPanel.getVisibility() == View.VISIBLE) {
					filterPanel.setVisibility(View.GONE);
				} else if (gradientPanel.getVisibility() == View.VISIBLE) {
					gradientPanel.setVisibility(View.GONE);
				} else if (framePanel.getVisibility() == View.VISIBLE) {
					framePanel.setVisibility(View.GONE);
				}
				popularPanel.setVisibility(View.VISIBLE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.open_menu);
				currentAnimation.setDuration(200);
				popularPanel.startAnimation(currentAnimation);
			}
			break;
		case R.id.background:
			if (backgroundPanel.getVisibility() == View.VISIBLE) {
				backgroundPanel.setVisibility(View.GONE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.close_menu);
				currentAnimation.setDuration(200);
				backgroundPanel.startAnimation(currentAnimation);
			} else {
				if (popularPanel.getVisibility() == View.VISIBLE) {
					popularPanel.setVisibility(View.GONE);
				} else if (magicPanel.getVisibility() == View.VISIBLE) {
					magicPanel.setVisibility(View.GONE);
					magicToolActive = false;
					if (magicToolActive) {
						drawingView.setOnTouchListener(magicTouchListener);
					} else {
						drawingView.setOnTouchListener(null);
					}
				} else if (editPanel.getVisibility() == View.VISIBLE) {
					editPanel.setVisibility(View.GONE);
				} else if (filterPanel.getVisibility() == View.VISIBLE) {
					filterPanel.setVisibility(View.GONE);
				} else if (gradientPanel.getVisibility() == View.VISIBLE) {
					gradientPanel.setVisibility(View.GONE);
				} else if (framePanel.getVisibility() == View.VISIBLE) {
					framePanel.setVisibility(View.GONE);
				} 

				// From Honeycomb on, the task runs on the thread pool executor rather than the
				// default serial one; older versions only have execute().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new BackgroundThumbnailTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} else {
					new BackgroundThumbnailTask().execute((Void[]) null);
				}
				backgroundPanel.setVisibility(View.VISIBLE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.open_menu);
				currentAnimation.setDuration(200);
				backgroundPanel.startAnimation(currentAnimation);
			}
			break;
		case R.id.tag:			
			showTextPopup();	
			break;
		// StickerLibrary returns the path under request code 111, and the bitmap itself through
		// StickerLibrary.selectedBitmap.
		case R.id.sticker:
			 Intent intent = new Intent(NameArtEditor.this,
			StickerLibrary.class); startActivityForResult(intent, 111);
			 overridePendingTransition(R.anim.slide_up, R.anim.stay);		
			break;
		case R.id.edit:
			if (editPanel.getVisibility() == View.VISIBLE) {
				editPanel.setVisibility(View.GONE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.close_menu);
				currentAnimation.setDuration(200);
				editPanel.startAnimation(currentAnimation);
			} else {
				if (popularPanel.getVisibility() == View.VISIBLE) {
					popularPanel.setVisibility(View.GONE);
				} else if (magicPanel.getVisibility() == View.VISIBLE) {
					magicPanel.setVisibility(View.GONE);
					magicToolActive = false;
					if (magicToolActive) {
						drawingView.setOnTouchListener(magicTouchListener);
					} else {
						drawingView.setOnTouchListener(null);
					}
				} else if (backgroundPanel.getVisibility() == View.VISIBLE) {
					backgroundPanel.setVisibility(View.GONE);
				} else if (filterPanel.getVisibility() == View.VISIBLE) {
					filterPanel.setVisibility(View.GONE);
				} else if (gradientPanel.getVisibility() == View.VISIBLE) {
					gradientPanel.setVisibility(View.GONE);
				} else if (framePanel.getVisibility() == View.VISIBLE) {
					framePanel.setVisibility(View.GONE);
				}
				editPanel.setVisibility(View.VISIBLE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.open_menu);
				currentAnimation.setDuration(200);
				editPanel.startAnimation(currentAnimation);
			}
			break;
		case R.id.my_filters:
			if (filterPanel.getVisibility() == View.VISIBLE) {
				filterPanel.setVisibility(View.GONE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.close_menu);
				currentAnimation.setDuration(200);
				filterPanel.startAnimation(currentAnimation);
			} else {
				if (popularPanel.getVisibility() == View.VISIBLE) {
					popularPanel.setVisibility(View.GONE);
				} else if (magicPanel.getVisibility() == View.VISIBLE) {
					magicPanel.setVisibility(View.GONE);
					magicToolActive = false;
					if (magicToolActive) {
						drawingView.setOnTouchListener(magicTouchListener);
					} else {
						drawingView.setOnTouchListener(null);
					}
				} else if (editPanel.getVisibility() == View.VISIBLE) {
					editPanel.setVisibility(View.GONE);
				} else if (backgroundPanel.getVisibility() == View.VISIBLE) {
					backgroundPanel.setVisibility(View.GONE);
				} else if (gradientPanel.getVisibility() == View.VISIBLE) {
					gradientPanel.setVisibility(View.GONE);
				} else if (framePanel.getVisibility() == View.VISIBLE) {
					framePanel.setVisibility(View.GONE);
				}
				// The filter helper is built on the bundled thumb_filter image, not on the user's
				// photo, so the strip previews each filter on that fixed picture.
				Bitmap thumbFrame = BitmapFactory.decodeResource(
						getResources(), R.drawable.thumb_filter);
				filterHelper = new PhotoFilter(this,
						thumbFrame);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new FilterThumbnailTask(ThumbnailUtils.extractThumbnail(
							thumbFrame, 100, 100))
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									(Void[]) null);
				} else {
					new FilterThumbnailTask(ThumbnailUtils.extractThumbnail(
							thumbFrame, 100, 100))
							.execute((Void[]) null);
				}
				filterPanel.setVisibility(View.VISIBLE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.open_menu);
				currentAnimation.setDuration(200);
				filterPanel.startAnimation(currentAnimation);
			}
			break;
		case R.id.mytext:
			addTextSticker();
			break;
		case R.id.mymask:
			// FlowerCrownSticker returns its result under request code 222, handled in
			// onActivityResult.
			startActivityForResult(new Intent(this, FlowerCrownSticker.class), 222);
			break;
		case R.id.myframe:
			if (framePanel.getVisibility() == View.VISIBLE) {
				framePanel.setVisibility(View.GONE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.close_menu);
				currentAnimation.setDuration(200);
				framePanel.startAnimation(currentAnimation);
			} else {
				if (popularPanel.getVisibility() == View.VISIBLE) {
					popularPanel.setVisibility(View.GONE);
				} else if (magicPanel.getVisibility() == View.VISIBLE) {
					magicPanel.setVisibility(View.GONE);
					magicToolActive = false;
					if (magicToolActive) {
						drawingView.setOnTouchListener(magicTouchListener);
					} else {
						drawingView.setOnTouchListener(null);
					}
				} else if (editPanel.getVisibility() == View.VISIBLE) {
					editPanel.setVisibility(View.GONE);
				} else if (backgroundPanel.getVisibility() == View.VISIBLE) {
					backgroundPanel.setVisibility(View.GONE);
				} else if (gradientPanel.getVisibility() == View.VISIBLE) {
					gradientPanel.setVisibility(View.GONE);
				} else if (filterPanel.getVisibility() == View.VISIBLE) {
					filterPanel.setVisibility(View.GONE);
				}
				framePanel.setVisibility(View.VISIBLE);
				currentAnimation = AnimationUtils.loadAnimation(
						NameArtEditor.this, R.anim.open_menu);
				currentAnimation.setDuration(200);
				framePanel.startAnimation(currentAnimation);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored, so a cancelled picker adds nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 111:
				// A missing or empty sticker path adds nothing; otherwise stickerMode makes
				// addStickerFromPath use StickerLibrary.selectedBitmap.
				stickerPath = data.getStringExtra("Sticker_path");
				if (stickerPath == null || stickerPath.equals("")) {

				} else {
					stickerMode = true;
					addStickerFromPath(stickerPath);
				}
				break;
			case 222:
				// Request 222: stickerMode is cleared. With no directory,
				// FlowerCrownSticker.selectedBitmap is used; otherwise "/file:" is removed from
				// the directory and the imagName extra is appended to form the file to decode.
				selectedDirPath = data.getStringExtra("dirPath");
				if (selectedDirPath == null || selectedDirPath.equals("")) {
					stickerMode = false;
					addStickerFromPath(selectedDirPath);
				} else {
					stickerMode = false;
					selectedDirPath = selectedDirPath.replace("/file:", "");
					addStickerFromPath(selectedDirPath + "/"
							+ data.getStringExtra("imagName"));
					Toast.makeText(getApplicationContext(), "HEllo",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 10000:
				// Wraps the image from AddNameDialog in a movable sticker; the listener removes it
				// on delete, moves edit mode to it on edit, and moves it to the end of
				// stickerViews on onTop.
				final StickerView sticker = new StickerView(this);
				sticker.setImageBitmap(AddNameDialog.resultBitmap);
				try {
					sticker.setOperationListener(new StickerView.OperationListener() {

						public void onDeleteClick() {

							stickerViews.remove(sticker);
							editFrame.removeView(sticker);
						}

						public void onEdit(StickerView sticker) {

							if (activeText != null) {
								activeText.setInEdit(false);
							}
							// activeSticker is dereferenced without a null check; setActiveSticker
							// runs for every added sticker, so it is set by the time a sticker can
							// be edited.
							activeSticker.setInEdit(false);
							activeSticker = sticker;
							activeSticker.setInEdit(true);
						}

						public void onTop(StickerView sticker) {

							int position = stickerViews.indexOf(sticker);
							if (position != stickerViews.size() - 1) {
								stickerViews.add(stickerViews.size(),
										stickerViews.remove(position));
							}
						}
					});
				} catch (Exception ex) {

				}

				// Added to editFrame and made the active sticker, so it appears in the saved
				// snapshot and starts in edit mode.
				editFrame.addView(sticker, new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				stickerViews.add(sticker);
				setActiveSticker(sticker);
				break;
			}
		}
	}

	public Bitmap addShadow(Bitmap src) {

		// Pads the source by 48 px on every side: a 1000 by 1000 input gives 1096 by 1096. A
		// blur-40 alpha mask is drawn in black at (-12, -12) and the source at (24, 24), leaving
		// 72 px on the right and bottom for the shadow. Because the output grows each time,
		// redraws always start from originalBitmap.
		int shadowSize = 48;
		Bitmap shadowedBitmap = Bitmap.createBitmap(src.getWidth() + 2
				* shadowSize, src.getHeight() + 2 * shadowSize,
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(shadowedBitmap);
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Paint shadowPainter = new Paint();
		shadowPainter.setMaskFilter(new BlurMaskFilter(40,
				BlurMaskFilter.Blur.NORMAL));
		Bitmap srcShadow = src.extractAlpha(shadowPainter, new int[2]);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#000000"));
		mCanvas.drawBitmap(srcShadow, -shadowSize / 4, -shadowSize / 4, mPaint);
		srcShadow.recycle();
		mCanvas.drawBitmap(src, shadowSize / 2, shadowSize / 2, null);
		return shadowedBitmap;
	}

	public Bitmap applyLayeredEffect(Bitmap bitmapOriginalImage) {
		// Draws the original, then a copy 120 px smaller at (40, 40) and a copy 240 px smaller at
		// (100, 100). On a 1080 px-wide image, the layers span 40 to 1000 and 100 to 940. Both
		// sides must be over 240 px for the scaled sizes to stay positive.
		Bitmap bitmapTempImage = bitmapOriginalImage;
		// RGB_565 has no alpha, so transparent parts of the shadows added below are drawn over the
		// opaque base image.
		Bitmap bitmapEffectedImage = Bitmap.createBitmap(
				bitmapOriginalImage.getWidth(), bitmapOriginalImage.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas tempCanvas = new Canvas(bitmapEffectedImage);
		tempCanvas.drawBitmap(bitmapOriginalImage, 0, 0, null);
		Bitmap layer2 = Bitmap.createScaledBitmap(bitmapTempImage,
				bitmapOriginalImage.getWidth() - 120,
				bitmapOriginalImage.getHeight() - 120, false);
		Bitmap layer3 = Bitmap.createScaledBitmap(bitmapTempImage,
				bitmapOriginalImage.getWidth() - 240,
				bitmapOriginalImage.getHeight() - 240, false);
		// With shadowOn, each inner layer grows by 96 px, so the second layer reaches 1096 on a
		// 1080 px image and is clipped at the canvas edge.
		if (shadowOn) {
			layer2 = addShadow(layer2);
			layer3 = addShadow(layer3);
		}
		tempCanvas.drawBitmap(layer2, 40, 40, null);
		tempCanvas.drawBitmap(layer3, 100, 100, null);
		return bitmapEffectedImage;
	}

	public void showColorPicker() {
		// Opens on the current color; OK stores the new color, commits it to preferences and fills
		// a bitmap the size of editPreview with it. editPreview must already be laid out, since
		// its width and height size that bitmap. Cancel changes nothing.
		new AmbilWarnaDialog(this, backgroundColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			public void onCancel(AmbilWarnaDialog dialog) {

			}

			public void onOk(AmbilWarnaDialog dialog, int color) {

				backgroundColor = color;
				prefsEditor.putInt("background_color", backgroundColor);
				prefsEditor.commit();
				Bitmap bitmap = Bitmap.createBitmap(editPreview.getWidth(),
						editPreview.getHeight(), Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(backgroundColor);
				editPreview.setImageBitmap(bitmap);
			}
		}).show();
	}

	private void addStickerFromPath(String stickerPath) {

		// The path is always decoded, but the decoded bitmap is used only for a flower-crown pick
		// with a non-empty selectedDirPath; other picks use the static bitmaps of the picker
		// activities.
		final StickerView sticker = new StickerView(this);
		Bitmap bm = BitmapFactory.decodeFile(stickerPath);
		if (stickerMode) {
			sticker.setImageBitmap(StickerLibrary.selectedBitmap);
		} else {
			if (selectedDirPath == null || selectedDirPath.equals("")) {
				sticker.setImageBitmap(FlowerCrownSticker.selectedBitmap);
			} else {
				sticker.setImageBitmap(bm);
			}
		}
		sticker.setOperationListener(new StickerView.OperationListener() {

			public void onDeleteClick() {

				stickerViews.remove(sticker);
				editFrame.removeView(sticker);
			}

			public void onEdit(StickerView sticker) {

				if (activeText != null) {
					activeText.setInEdit(false);
				}
				activeSticker.setInEdit(false);
				activeSticker = sticker;
				activeSticker.setInEdit(true);
			}

			public void onTop(StickerView sticker) {

				int position = stickerViews.indexOf(sticker);
				if (position != stickerViews.size() - 1) {
					stickerViews.add(stickerViews.size(),
							stickerViews.remove(position));
				}
			}
		});
		// Added to editFrame and made active, so the sticker is part of the saved snapshot and
		// starts in edit mode.
		editFrame.addView(sticker, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		stickerViews.add(sticker);
		setActiveSticker(sticker);
	}
	
	private void addTextSticker() {

		// Starts from a transparent 320 by 100 bitmap and is added to mainLayout, outside
		// editFrame. Clicking it removes it and puts a centred white EditText showing "hey" into
		// editFrame, along with a bottom popup and keyboard handling.
		final TextStickerView textItem = new TextStickerView(this, -1, 0L);
		Bitmap textBitmap = Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888);
		textBitmap.eraseColor(0);
		textItem.setImageBitmap(textBitmap);
		textItem.setOperationListener(new TextStickerView.OperationListener() {

			public void onDeleteClick() {
				stickerViews.remove(textItem);
				mainLayout.removeView(textItem);
			}

			public void onEdit(TextStickerView sticker) {
				if (activeSticker != null) {
					activeSticker.setInEdit(false);
				}
				// activeText is dereferenced directly; setActiveText ran when this item was added,
				// so it is set by then.
				activeText.setInEdit(false);
				activeText = sticker;
				activeText.setInEdit(true);
			}

			@Override
			public void onClick(final TextStickerView sticker) {
				stickerViews.remove(sticker);
				mainLayout.removeView(sticker);
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

				final EditText edtxtStickerText = new EditText(
						NameArtEditor.this);
				
				edtxtStickerText.setGravity(Gravity.CENTER);
				edtxtStickerText.setSingleLine(true);
				edtxtStickerText.setTextColor(Color.parseColor("#FFFFFF"));
				edtxtStickerText.setText("hey");
				edtxtStickerText.setLayoutParams(flp);
				editFrame.addView(edtxtStickerText);

				edtxtStickerText.requestFocus();

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				findViewById(R.layout.activity_main);

				View popupView = layoutInflater.inflate(R.layout.add_sticker_text, null);
				textDoneButton = (ImageView) popupView.findViewById(R.id.btndone);
				getResources().getInteger(R.integer.text_popup_height);
				final int popupWidth = LayoutParams.MATCH_PARENT;
				textPopup = new PopupWindow(popupView, popupWidth, 125, true);
				textPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				textPopup.setBackgroundDrawable(new BitmapDrawable());
				textPopup.setContentView(popupView);
				textPopup.setOutsideTouchable(true);
				textPopup.setFocusable(true);
				textPopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				edtxtStickerText.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.toggleSoftInput(InputMethod.SHOW_FORCED, 0);
							mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
						} else {
							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
									0);
							mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});
				
			}

			@Override
			public void onTop(final TextStickerView sticker) {
				int position = stickerViews.indexOf(sticker);
				if (position != stickerViews.size() - 1) {
					stickerViews.add(stickerViews.size(),
							stickerViews.remove(position));
				}
			}
		});
		mainLayout.addView(textItem, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		stickerViews.add(textItem);
		setActiveText(textItem);
	}
	

	/**
	 * Pan, zoom and rotate for the photo. matrix keeps the result across gestures, and savedMatrix
	 * snapshots it when a gesture starts. Each move rebuilds from savedMatrix, so changes within
	 * one gesture do not compound. touchMode is 0 idle, 1 one-finger drag, 2 two-finger pinch.
	 */
	public class ImageTouchListener implements OnTouchListener {

		ImageView imageView;
		Context context;

		private float startAngle = 0;
		private float[] lastPoints = null;

		public ImageTouchListener(Context applicationContext) {

			context = applicationContext;
		}

		private Matrix matrix = new Matrix();
		private PointF midPoint = new PointF();

		private int touchMode = 0;
		private float angle = 0f;

		private float startScale = 1f;
		private Matrix savedMatrix = new Matrix();

		private PointF startPoint = new PointF();

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			try {
				// Any touch on the photo takes the active sticker out of edit mode.
				if (activeSticker != null){
					activeSticker.setInEdit(false);
				}
				imageView = (ImageView) v;

				// MATRIX scale type is needed for setImageMatrix to take effect; it is set on
				// every touch.
				imageView.setScaleType(ScaleType.MATRIX);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = 1;
					lastPoints = null;
					break;
				case MotionEvent.ACTION_UP:
					touchMode = 0;
					lastPoints = null;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// The pinch starts only if the fingers are more than 10 px apart, which keeps
					// the later ratio from dividing by a tiny distance; the starting angle is
					// saved for rotation.
					startScale = spacing(event);

					if (startScale > 10f) {
						savedMatrix.set(matrix);
						midPoint(midPoint, event);

						touchMode = 2;
					}
					lastPoints = new float[4];
					lastPoints[0] = event.getX(0);
					lastPoints[1] = event.getX(1);
					lastPoints[2] = event.getY(0);
					lastPoints[3] = event.getY(1);
					startAngle = rotation(event);
					
					break;
				case MotionEvent.ACTION_MOVE:

					// Two-finger gestures scale and rotate; anything else falls through to dragging
					if (touchMode != 1 && touchMode == 2) {

						// Scale is the current finger distance over the start distance, applied to
						// savedMatrix around the start midpoint: 100 px growing to 150 px gives
						// 1.5.
						float endScale = spacing(event);
						if (endScale > 10f) {
							matrix.set(savedMatrix);
							float scale = endScale / startScale;
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
						if (lastPoints != null && event.getPointerCount() == 2) {
							angle = rotation(event);
							// The rotation is the change in the angle of the line between the two
							// fingers since the pinch began; the pivot is the matrix translation
							// plus half the view size times the matrix's first scale entry. The
							// break skips the drag code below.
							float rotate = angle - startAngle;
							float[] ff = new float[9];
							matrix.getValues(ff);
							float x = ff[Matrix.MTRANS_X];
							float y = ff[Matrix.MTRANS_Y];
							float currentScale = ff[0];
							matrix.postRotate(rotate, x + (imageView.getWidth() / 2) * currentScale, y + (imageView.getHeight() / 2) * currentScale);
							break;
						}
					}
					// Dragging resets to savedMatrix and translates by the finger's total offset
					// from where it went down, so moves never add up on top of each other.
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
					break;
				}
				// Any exception in the gesture math, such as reading a second pointer that is
				// gone, is swallowed and the event is still consumed.
				imageView.setImageMatrix(matrix);
			} catch (Exception e) {
			}

			return true;
		}

		private float spacing(MotionEvent event) {

			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {

			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		private float rotation(MotionEvent event) {

			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}
	}

	private void setActiveSticker(StickerView sticker) {

		// Only one image sticker is in edit mode at a time; this does not touch activeText.
		if (activeSticker != null) {
			activeSticker.setInEdit(false);
		}
		activeSticker = sticker;
		activeSticker.setInEdit(true);
	}
	private void setActiveText(TextStickerView text) {

		// Clears edit mode on both the active image sticker and the previous text sticker before
		// marking the new text sticker.
		if (activeSticker != null) {
			activeSticker.setInEdit(false);
		}
		if (activeText != null) {
			activeText.setInEdit(false);
		}
		activeText = text;
		activeText.setInEdit(true);
	}

	// Dragging a tag only moves it vertically
	public OnTouchListener tagTouchListener = new OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility") 
		public boolean onTouch(final View v, MotionEvent event) {
			// event.getY() is relative to the tag, so each move adds the finger's offset within
			// the tag to the top margin: a finger 20 px below the tag's top moves it down 20 px
			// per event. leftMargin is pinned to 0, and the true return keeps the gesture coming.
			boolean isTouched = true;
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
					.getLayoutParams();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				layoutParams.topMargin += (int) event.getY();
				layoutParams.leftMargin = 0;
				v.setLayoutParams(layoutParams);
				break;
			}			
			return isTouched;
		}
	};

	public void CHangeMagicTool(final View v) {
		// The view's tag indexes magicIconIds (0 to 20), and the choices are replaced by a new
		// list holding only that icon, so later strokes stamp that single icon.
		int index = Integer.parseInt(String.valueOf(v.getTag()));
		magicIconId = magicIconIds[index];
		magicIconChoices = new ArrayList<Integer>();
		magicIconChoices.add(magicIconId);
	}

}
