/*
 * Runs as a dialog-style activity where the user types a name, picks a font from the font/english
 * assets and picks a color, with previewText showing the result live. The chosen font's asset path
 * is stored as previewText's tag. The OK handler and renderText both read that tag back. The color
 * is kept both on previewText and in textColor. On OK it returns the name, color and font path as
 * intent extras and also draws the name into the static resultBitmap for the caller to read.
 */
package com.ixnovel.nameart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.Analytics;
import unnamed.CrashReporter;
import unnamed.FontAdapter;
import unnamed.IntentKeys;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AddNameDialog extends Activity implements View.OnClickListener {
	TextView previewText;
	/**
	 * Static so the launching activity can read it after this one finishes. It is set only by a
	 * successful OK and keeps its value until the next one.
	 */
	public static Bitmap resultBitmap = null;
	EditText nameInput;
	ImageView closeButton, okButton, colorButton;
	/**
	 * The color renderText draws with. It starts black and is changed only by the color picker,
	 * together with previewText's color.
	 */
	int textColor = Color.BLACK;
	FontAdapter fontAdapter;
	GridView fontGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addname);
		CrashReporter.init(getApplication(), getResources().getString(R.string.bugsense));
		// A transparent window background makes only the dialog layout visible over the screen
		// behind.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Views must be bound first because the font grid's click handler writes to previewText.
		bindViews();
		loadFonts();

		
	}
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.start(this, "Name Dialog", "Open");
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stop(this);
		
		
	}
	

	private void loadFonts() {
		fontGrid = (GridView) findViewById(R.id.gridView);
		try {
			// If listing or building the adapter throws, the grid is left without an adapter, but
			// the click listener below is still attached.
			String[] items = getAssets().list("font/english");
			Log.e("Size", "" + items.length);
			fontAdapter = new FontAdapter(this, R.layout.item_list_font_style, items,
					"font/english/");
			fontGrid.setAdapter(fontAdapter);
			fontAdapter.notifyDataSetChanged();

		} catch (Exception e) {

			e.printStackTrace();

		}
		fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's tv_preview tag is used as an asset path: it is loaded with
				// createFromAsset and applied to the preview.
				TextView txtview = (TextView) view.findViewById(R.id.tv_preview);
				Typeface tf = Typeface.createFromAsset(getAssets(), (txtview.getTag()).toString());
				previewText.setTypeface(tf);
				Log.w("msg", ""+ txtview.getTag().toString());
				// Copying the path onto previewText's tag is what records the selected font for
				// onClick and renderText.
				previewText.setTag("" + txtview.getTag().toString());
				

			}
		});

	}

	private void bindViews() {
		nameInput = (EditText) findViewById(R.id.et_name);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		okButton = (ImageView) findViewById(R.id.iv_ok);
		colorButton = (ImageView) findViewById(R.id.iv_color);
		previewText = (TextView) findViewById(R.id.tv_preview);
		closeButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		
		nameInput.addTextChangedListener(new TextWatcher() {

			
			public void onTextChanged(CharSequence s, int i, int a, int b) {
				
			}

			
			public void beforeTextChanged(CharSequence s, int i, int a, int b) {
				
			}

			
			public void afterTextChanged(Editable i) {
				// Each edit replaces the preview text, so clearing the input clears the preview.
				previewText.setText(i + "");
				
			}
		});

	}

	
	public void onClick(View view) {

		if (R.id.iv_close == view.getId()) {
			this.finish();
		} else if (R.id.iv_color == view.getId()) {
			openColorPicker();
		} else if (R.id.iv_ok == view.getId()) {
			
			// The length check runs on the raw input, so "  " passes here while the NAME extra,
			// being trimmed, becomes "".
			if (nameInput.getText().toString().length()>0) {
				Intent intent = new Intent();
				intent.putExtra(IntentKeys.NAME, previewText.getText().toString().trim());
				intent.putExtra(IntentKeys.COLOR, previewText.getCurrentTextColor());
				// A blank tag sends an empty FONT extra. Otherwise the untrimmed tag path is sent.
				if (previewText.getTag().toString().trim().equalsIgnoreCase("")) {
					intent.putExtra(IntentKeys.FONT, "");
					
				} else {
					intent.putExtra(IntentKeys.FONT, previewText.getTag().toString());
				}
				// The bitmap is drawn at a text size of 250 px from the untrimmed input, before
				// finish, so it is ready when the caller handles the result.
				resultBitmap = renderText("" + nameInput.getText().toString(),250, textColor);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else {
				Toast.makeText(AddNameDialog.this, "Enter Some Text !", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Makes a bitmap sized exactly to the text. Width is the measured advance rounded to nearest,
	 * and height is ascent plus descent. For example, ascent -200, descent 50 and a measured width
	 * of 612.4 give a 612 x 250 bitmap with the baseline at y 200. previewText's tag must hold a
	 * loadable asset path.
	 */
	public Bitmap renderText(String theText, float theSizePx,int textColor) {
		Log.w("msg", "" + previewText.getTag().toString());
		Typeface fromAsset = Typeface.createFromAsset(getAssets(),(previewText.getTag()).toString());
		Paint textPaint = new Paint();
		textPaint.setTypeface(fromAsset);
		textPaint.setTextSize(theSizePx);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		float baseline = -textPaint.ascent(); // ascent() is a negative value
		int width = (int) (textPaint.measureText(theText) + 0.5f); // round
		int height = (int) (baseline + textPaint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// Drawing at x 0 and y = baseline puts the tops of the tallest glyphs on row 0.
		canvas.drawText(theText, 0, baseline, textPaint);
		return image;
	}

	private void openColorPicker() {

		// The picker always opens with red preselected, not the current color. Cancel leaves both
		// stored colors unchanged.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.RED,(new AmbilWarnaDialog.OnAmbilWarnaListener() {

			public void onCancel(AmbilWarnaDialog dialog) {
			}

			public void onOk(AmbilWarnaDialog dialog, int color) {
				previewText.setTextColor(color);
				// Keeping textColor in step means the rendered bitmap matches the preview color.
				textColor = color;
			}

		}));

		dialog.show();
	}

}
