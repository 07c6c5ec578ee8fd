/*
 * Lets the user pick a sticker from one of five categories, plus a colour, and returns the
 * sticker's path as the activity result. loadStickers rebuilds the grid for a category from
 * bundled assets under stickers/<category>, followed by files in the app's private
 * stickers/<category> folder. The category buttons in onClick reset every highlight, highlight one
 * and reload. onItemClick decodes the chosen sticker into the static selectedBitmap, stores the
 * colour in the static selectedColor, and finishes with the path. The Camera category is shown
 * first.
 */
package com.ixnovel.nameart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.ColorChangeListener;
import unnamed.CrashReporter;
import unnamed.StickerAdapter;
import unnamed.StickerItem;

import uz.shift.colorpicker.LineColorPicker;

public class StickerLibrary extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    GridView stickerGrid;
    StickerAdapter stickerAdapter;
    /**
     * Holds the asset entries first, then the private files. For the first assetPaths.length
     * positions, the index also points into assetPaths.
     */
    ArrayList<StickerItem> stickers = new ArrayList();
    /**
     * Set on every load, including the initial "Camera" load. selectedCategory is set only by the
     * category buttons.
     */
    String currentCategory;
    String selectedCategory;
    int selectedPosition;
    ImageLoader imageLoader;
    ImageView backButton;
    String assetCategories[];
    LinearLayout categoryCameraLayout;
    LinearLayout categoryCartoonLayout;
    LinearLayout categoryEmojiLayout;
    LinearLayout categoryLoveLayout;
    LinearLayout categoryFriendshipLayout;
    /**
     * Static, so it outlives this screen. It starts as black and is updated while the picker moves
     * and again on each sticker click.
     */
    public static int selectedColor = Color.BLACK;
    /**
     * Static and replaced on each sticker click, so it keeps the last decoded sticker after this
     * screen finishes.
     */
    public static Bitmap selectedBitmap;
    ImageView cameraButton;
    ImageView cartoonButton;
    ImageView smileyButton;
    ImageView loveButton;
    ImageView friendshipButton;
    /**
     * Asset paths of the current category with the folder prefixed, for example
     * "stickers/Love/heart.png".
     */
    String[] assetPaths;
    private AdView adView;
    LineColorPicker colorPicker;

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_library);
        CrashReporter.init(getApplication(), getResources().getString(R.string.bugsense));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
        // The loader must be configured before loadStickers, which hands it to the new adapter.
        initImageLoader();
        // Camera is loaded first to match the white highlight that initViews gives its layout.
        loadStickers("Camera");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((AdView)findViewById(R.id.adView)).loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

    }
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AnalyticsTracker.trackStart(this, "Online Crown", "Open");
    }
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.sticker_back);
        stickerGrid = (GridView) findViewById(R.id.sticker_grid);
        cameraButton = (ImageView) findViewById(R.id.sticker_camera);
        cartoonButton = (ImageView) findViewById(R.id.sticker_cartoon);
        smileyButton = (ImageView) findViewById(R.id.sticker_smiley);
        friendshipButton = (ImageView) findViewById(R.id.sticker_frdship);
        loveButton = (ImageView) findViewById(R.id.sticker_love);

        cameraButton.setOnClickListener(this);
        cartoonButton.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        friendshipButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);

        categoryCameraLayout = (LinearLayout) findViewById(R.id.l3);
        categoryCameraLayout.setBackgroundColor(Color.WHITE);
        categoryCartoonLayout = (LinearLayout) findViewById(R.id.l4);
        categoryEmojiLayout = (LinearLayout) findViewById(R.id.l5);
        categoryFriendshipLayout = (LinearLayout) findViewById(R.id.l9);
        categoryLoveLayout = (LinearLayout) findViewById(R.id.l10);

        colorPicker = (LineColorPicker) findViewById(R.id.picker);
        // Keeps selectedColor current as the user drags, even before any sticker is chosen.
        colorPicker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorPicked(int i) {
                selectedColor = i;
            }
        });
    }

    private void initImageLoader() {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).imageDecoder(new BaseImageDecoder(false)).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(configuration);
    }

    @Override
    public void onClick(View v) {
        // Each case resets all five backgrounds before whitening one, so only one category looks
        // selected. The category strings must match the asset folder names exactly, for example
        // "FriendShip" reads stickers/FriendShip.
        switch (v.getId()) {
            case R.id.sticker_camera:
                resetCategoryBackgrounds();
                categoryCameraLayout.setBackgroundColor(Color.WHITE);
                selectedCategory = "Camera";
                loadStickers(selectedCategory);
                break;

            case R.id.sticker_cartoon:
                resetCategoryBackgrounds();
                categoryCartoonLayout.setBackgroundColor(Color.WHITE);
                selectedCategory = "Cartoon";
                loadStickers(selectedCategory);
                break;

            case R.id.sticker_smiley:
                resetCategoryBackgrounds();
                categoryEmojiLayout.setBackgroundColor(Color.WHITE);
                selectedCategory = "Emoji";
                loadStickers(selectedCategory);
                break;

            case R.id.sticker_frdship:
                resetCategoryBackgrounds();
                categoryFriendshipLayout.setBackgroundColor(Color.WHITE);
                selectedCategory = "FriendShip";
                loadStickers(selectedCategory);
                break;

            case R.id.sticker_love:
                resetCategoryBackgrounds();
                categoryLoveLayout.setBackgroundColor(Color.WHITE);
                selectedCategory = "Love";
                loadStickers(selectedCategory);
                break;
        }
    }

    void resetCategoryBackgrounds() {
        categoryCameraLayout.setBackgroundResource(R.drawable.sticker_bg);
        categoryCartoonLayout.setBackgroundResource(R.drawable.sticker_bg);
        categoryEmojiLayout.setBackgroundResource(R.drawable.sticker_bg);
        categoryFriendshipLayout.setBackgroundResource(R.drawable.sticker_bg);
        categoryLoveLayout.setBackgroundResource(R.drawable.sticker_bg);
    }

    /**
     * No result is set, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
        AnalyticsTracker.trackStop(this);
    }

    /**
     * Prefixes each entry with its folder, so "stickers/Love" with entry "a.png" gives
     * "stickers/Love/a.png". A folder with no entries gives an empty array.
     */
    private String[] listAssetPaths(String path) {
        String fileList[] = null;
        try {
            fileList = getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < fileList.length; i++) {
            fileList[i] = path + "/" + fileList[i];
        }
        return fileList;
    }

    public void loadStickers(String category) {
        this.currentCategory = category;
        try {
            assetCategories = getAssets().list("stickers");
        } catch (IOException e) {
        }

        // Cleared first so that switching category replaces the grid rather than adding to it.
        this.stickers.clear();

        this.assetPaths = listAssetPaths("stickers/" + this.currentCategory);
        for (String path : this.assetPaths) {
            this.stickers.add(new StickerItem("assets://" + path, true));
        }

        // The folder is created if missing, so listFiles lists an existing, possibly empty,
        // directory.
        File folder = new File(getFilesDir() + "/" + "stickers" + "/" + this.currentCategory);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Files come after all asset entries, so any position at or past assetPaths.length is a
        // file.
        for (File f : folder.listFiles()) {
            this.stickers.add(new StickerItem("file://" + f.getAbsolutePath(), true));
        }

        this.stickerAdapter = new StickerAdapter(this, this.stickers, this.imageLoader);
        this.stickerGrid.setAdapter(this.stickerAdapter);
        this.stickerAdapter.notifyDataSetChanged();

        this.stickerGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The colour is read from the picker again at click time, in case no change event was
        // delivered.
        selectedColor = colorPicker.getColor();
        StickerItem sticker = this.stickers.get(position);
        String name = new File(sticker.path).getName();
        this.selectedPosition = position;
        this.stickerAdapter.notifyDataSetChanged();
        // loadStickers marks every item, asset or file, as internal, so this branch runs for any
        // click in this grid.
        if (sticker.isInternal) {
            try (InputStream in = getAssets().open(this.assetPaths[position])) {
                selectedBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                selectedBitmap = BitmapFactory.decodeFile(sticker.path.replace("file://", ""));
            }

            // The same split applies to the path returned: "stickers/Camera/x.png" for an asset,
            // or an absolute path for a file.
            String stickerPath = position < this.assetPaths.length ? this.assetPaths[position] : sticker.path.replace("file://", "");
            Intent sticker_data = new Intent();
            // The path travels in "Sticker_path", while "imagName" holds the boolean false rather
            // than a name.
            sticker_data.putExtra("imagName", false);
            sticker_data.putExtra("Sticker_path", stickerPath);
            Log.d("hello", stickerPath);
            setResult(RESULT_OK, sticker_data);
            finish();
            return;
        }
    }
}
