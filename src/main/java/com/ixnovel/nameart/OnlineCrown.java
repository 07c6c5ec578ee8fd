/*
 * Shows crown images in a grid and returns the chosen one to the caller through setResult. The
 * grid mixes images already stored in the app's private "cakeandroid" folder with names from a
 * remote list. onCreate adds the local files, starts CrownListTask and builds the adapter over the
 * same items list. onCrownNamesLoaded then appends a remote item for each name that has no
 * matching local "<name>.png". openItem returns a local choice at once, or starts
 * CrownDownloadTask and waits for onCrownDownloaded, with selectedName carrying the file name
 * between those two calls.
 */
package com.ixnovel.nameart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AnalyticsTracker;
import unnamed.CrashReporter;
import unnamed.CrownAdapter;
import unnamed.CrownDownloadCallback;
import unnamed.CrownDownloadTask;
import unnamed.CrownItem;
import unnamed.CrownListCallback;
import unnamed.CrownListTask;

public class OnlineCrown extends Activity
        implements CrownListCallback, CrownDownloadCallback {
    /**
     * Passed to CrownListTask and never changed here, so the list is always requested with 0.
     */
    int mode = 0;

    /**
     * Shared with the adapter and the callbacks, and the grid positions used by openItem index
     * this list.
     */
    ArrayList<CrownItem> items = new ArrayList<>();
    CrownAdapter adapter;
    GridView gridView;
    String selectedName;
    ImageLoader imageLoader;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_crown);
        CrashReporter.init(getApplication(), getResources().getString(R.string.bugsense));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();

        // openItem passes this same folder name to CrownDownloadTask for remote items.
        File cloudDir = new File(getFilesDir() + "/" + "cakeandroid");
        if (!cloudDir.exists()) {
            cloudDir.mkdirs();
        }
        // listFiles returns null if the folder cannot be read, and then no local items are added.
        File[] savedFiles = cloudDir.listFiles();
        if (savedFiles != null) {
            for (File savedFile : savedFiles) {
                // onCrownNamesLoaded compares the file's own name, e.g. heart.png.
                this.items.add(new CrownItem("file://" + savedFile.getAbsolutePath(), true));
            }


        }
        // onCrownNamesLoaded uses adapter, which is assigned only at the end of onCreate, so the
        // callback must not arrive before onCreate returns.
        new CrownListTask(this, this.mode).execute();

        initImageLoader();
        this.adapter = new CrownAdapter(this, this.items, this.imageLoader);
        this.gridView.setAdapter(this.adapter);
    }


    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AnalyticsTracker.trackStart(this, "Online Crown", "Open");
    }
    private void initImageLoader() {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).imageDecoder(new BaseImageDecoder(false)).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(configuration);
    }

    void initViews() {
        this.gridView = (GridView) findViewById(R.id.CrownGrid);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OnlineCrown.this.onBackPressed();
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * No result is set, so the caller receives RESULT_CANCELED.
     */
    public void onBackPressed() {
        finish();
        System.gc();
    }

    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
        AnalyticsTracker.trackStop(this);
    }

    /**
     * Clears both caches and destroys the shared loader singleton. The next screen's init call
     * then configures it afresh.
     */
    protected void onDestroy() {
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
            this.imageLoader.destroy();
        }

        super.onDestroy();
    }

    /**
     * A local item returns RESULT_OK at once with its folder and name. A remote item is
     * downloaded first, and onCrownDownloaded returns the result.
     */
    public void openItem(int position) {
        CrownItem item = this.items.get(position);
        File file = new File(item.path);
        if (item.isLocal) {
            Intent intent = new Intent();
            this.selectedName = file.getName();

            intent.putExtra("dirPath", file.getParentFile().getAbsolutePath());
            intent.putExtra("imagName", this.selectedName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // For a remote item the path is just the file name, so the same string names both what
            // to fetch and the file to create in "cakeandroid".
            new CrownDownloadTask(this, item.path, "cakeandroid", file.getName()).execute();
            System.out.println("name " + file.getName());
            this.selectedName = file.getName();
        }
    }

    @Override
    public void onCrownNamesLoaded(String[] names) {
        // Each name is checked against every item, including remote items added earlier in this
        // loop. For example, names ["heart", "star", "star"] with a local heart.png add only one
        // remote star.png.
        for (int i = 0; i < names.length; i++) {
            Iterator<CrownItem> iterator = this.items.iterator();
            boolean found = false;
            while (iterator.hasNext()) {
                String name = iterator.next().path;
                if (new File(name).getName().equals(names[i] + ".png")) {
                    found = true;
                    break;
                }
                found = false;
            }
            if (!found) {
                this.items.add(new CrownItem(names[i] + ".png", false));
            }
        }
        this.adapter.setItems(this.items);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    @Override
    public void onCrownDownloaded(String dirPath) {
        // Uses the same "dirPath" and "imagName" extras as the local branch of openItem, so the
        // caller gets the same result shape either way.
        Intent intent = new Intent(this, FlowerCrownSticker.class);
        intent.putExtra("dirPath", dirPath);
        intent.putExtra("imagName", this.selectedName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onDownloadCancelled() {
    }
}
