package com.ixnovel.nameart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.CrashReporter;
import unnamed.StickerItem;

public class FlowerCrownSticker extends Activity implements AdapterView.OnItemClickListener {
	FlowerCrownAdapter adapter;
	GridView stickerGrid;
	ImageView backButton,downloadButton;
	int screenWidth, screenHeight, selectedIndex = 0;
	DisplayMetrics metrics;
	String[] assetNames, assetPaths;
	String folderName;
	/**
	 * Request code for OnlineCrown. It equals the literal 101 matched in onActivityResult.
	 */
	public final int requestCode = 101;
	/**
	 * Static so the caller can read the chosen image after this activity finishes.
	 */
	public static Bitmap selectedBitmap;
	/**
	 * Built once in onCreate, with asset entries first and downloaded files after. Grid positions
	 * index this list.
	 */
	ArrayList<StickerItem> items = new ArrayList<StickerItem>();
	private ImageLoader imageLoader;
	DisplayImageOptions fullOptions, thumbOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flower_crown_sticker);
		CrashReporter.init(getApplication(), getResources().getString(R.string.bugsense));

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 downloadButton = (ImageView) findViewById(R.id.download_crown);


		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		try {
			// Only the first entry of this listing is used, as the folder of built-in stickers.
			assetNames = this.getAssets().list("FlowerCrownStickers");
		} catch (IOException e) {}
		folderName = getIntent().getStringExtra("folderName");

		backButton = (ImageView) findViewById(R.id.btnBack);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		items.clear();

		assetPaths = listAssets("FlowerCrownStickers/" + assetNames[0]);
		for (String path : assetPaths) {
			items.add(new StickerItem("assets://" + path, true));
		}

		
		// The folder is created if absent, so listFiles reads an existing, possibly empty,
		// directory.
		File flower = new File(getFilesDir() + "/FlowerCrownStickers/" + folderName);
		if (!flower.exists()) {
			flower.mkdirs();
		} 
		File[] list = flower.listFiles();
		for (File fil : list) {
				// Downloaded files are flagged the same way as assets, so they get the same
				// thumbnail options and the same tap handling.
				items.add(new StickerItem("file://" + fil.getAbsolutePath(), true));
			
		}

		// The loader must be initialized, and imageLoader assigned, before the adapter's getView
		// can run.
		initImageLoader();
		imageLoader = ImageLoader.getInstance();

		stickerGrid = (GridView) findViewById(R.id.gridView1);

		adapter = new FlowerCrownAdapter(FlowerCrownSticker.this);
		stickerGrid.setAdapter(adapter);
		stickerGrid.setOnItemClickListener(FlowerCrownSticker.this);

		
		downloadButton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {

				Intent intent = new Intent(FlowerCrownSticker.this,OnlineCrown.class);
				startActivityForResult(intent, requestCode);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.start(this, "Flower Crown Sticker", "Open");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stop(this);
	}

	
	/**
	 * Returns the folder's entries with the folder prepended. For example, "a.png" in "X" becomes
	 * "X/a.png".
	 */
	private String[] listAssets(String assetFolder) {
		String[] tempList = null;
		try {
			tempList = getAssets().list(assetFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < tempList.length; i++) {
			tempList[i] = assetFolder + "/" + tempList[i];
		}
		return tempList;
	}

	private void initImageLoader() {
		// Thumbnails are not scaled, while fullOptions scales exactly. Both use ARGB_4444 and
		// memory caching, and the global config uses a weak-reference memory cache with
		// fullOptions as the default.
		thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.imageScaleType(ImageScaleType.NONE).delayBeforeLoading(0).bitmapConfig(Bitmap.Config.ARGB_4444).build();
		fullOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_4444).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(FlowerCrownSticker.this)
				.defaultDisplayImageOptions(fullOptions).memoryCache(new WeakMemoryCache()).build();
		ImageLoader.getInstance().init(config);
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		StickerItem item = items.get(position);
		File file = new File(item.path);
		String name = file.getName();
		selectedIndex = position;
		adapter.notifyDataSetChanged();
		if (item.isInternal) {
			try (InputStream in = getAssets().open(assetPaths[position])) {
				selectedBitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				selectedBitmap = BitmapFactory.decodeFile(item.path.replace("file://", ""));
			}
			
			Intent intent = new Intent();
			// Here imagName is sent as boolean false. Forwarded download results send it as a
			// String, with check set to true. The image itself travels in selectedBitmap.
			intent.putExtra("imagName", false);
			setResult(Activity.RESULT_OK, intent);
			finish();

		} 
	}

	class FlowerCrownAdapter extends BaseAdapter {
		public Activity activity;
		private LayoutInflater inflater = null;
		int itemSize;

		public FlowerCrownAdapter(Activity a) {
			activity = a;
			inflater = LayoutInflater.from(activity);
			inflater = activity.getLayoutInflater();
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			// Cells are square, a third of the screen width wide. For example, 1080 px gives 360 x
			// 360 cells.
			itemSize = metrics.widthPixels / 3;
		}

		
		public int getCount() {
			return items.size();
		}

		
		public Object getItem(int position) {
			return items.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			ImageView image;
			LinearLayout border;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Rows are inflated and sized only once. Recycled views reuse the ViewHolder stored in
			// their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.sub_sticker_imge_raw, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
				view.setLayoutParams(params);
				holder.border = (LinearLayout) view.findViewById(R.id.ll_border);
				holder.image = (ImageView) view.findViewById(R.id.ivpip_tiny);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			

			StickerItem item = items.get(position);
			// Every item is built with isInternal true, so the thumbnail options apply to all of
			// them.
			if (item.isInternal) {
				imageLoader.displayImage(item.path, holder.image,thumbOptions);
			} else {
				imageLoader.displayImage(item.path, holder.image,fullOptions);
			}

			return view;
		}
	}

	
	/**
	 * On OK from OnlineCrown, its dirPath and imagName are copied into a new result with check set
	 * to true, and this picker closes too. A cancel leaves the grid open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:

				if (resultCode == Activity.RESULT_OK) {
					String path = data.getStringExtra("dirPath");
				String bitmapImageName =	data.getStringExtra("imagName");
					Intent intent = new Intent();
					intent.putExtra("dirPath", path);
					intent.putExtra("imagName", bitmapImageName);
					intent.putExtra("check", true);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
