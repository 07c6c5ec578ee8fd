/*
 * Shows a grid of the user's saved JPG images, read from an external-storage folder named after
 * the app_name string. onCreate binds the views, configures the shared image loader and starts
 * ImageScanTask. The task shows a progress dialog, lists the folder off the UI thread into
 * imagePaths, then on the UI thread dismisses the dialog and gives the list and loader to
 * CreationAdapter. openImage opens a chosen path in FinalNameArt, and back goes to MainActivity.
 */
package com.ixnovel.nameart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.CrashReporter;
import unnamed.CreationAdapter;

public class MyCreation extends Activity {

    Context activityContext;
    ImageView backButton;
    ImageLoader imageLoader;

    /**
     * Replaced by a new list at the start of each scan and read by showResults only after
     * doInBackground has finished filling it.
     */
    ArrayList<String> imagePaths;
    GridView gridView;

    public CreationAdapter creationAdapter;

    /**
     * Stays null if the activity was already finishing when the scan began, which is why
     * showResults and onDestroy check it.
     */
    ProgressDialog loadingDialog = null;
    public static ArrayList<String> savedPaths = new ArrayList<String>();
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        CrashReporter.init(this.getApplication(), getResources().getString(R.string.bugsense));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.gridView = (GridView) findViewById(R.id.Image_list);
        this.titleView = (TextView) findViewById(R.id.creation_title);
        this.backButton = (ImageView) findViewById(R.id.creation_back);
        initImageLoader();
        // Must be set before the task runs, because onPreExecute runs inside execute() and builds
        // the dialog from this context.
        this.activityContext = this;
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyCreation.this.onBackPressed();
            }
        });
        new ImageScanTask().execute();

        ((AdView)findViewById(R.id.adView)).loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }

    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AnalyticsTracker.trackStart(this, "My Creation", "Open");
    }

    /**
     * The path travels as the "ImagePath" extra, and this screen stays on the back stack beneath
     * FinalNameArt.
     */
    public void openImage(String path) {
        Intent intent = new Intent(this, FinalNameArt.class);
        intent.putExtra("ImagePath", path);
        startActivity(intent);
    }

    private void initImageLoader() {
        Log.d("test", "init image loader");
        // Logging is off in the decoder, and images are cached in memory and on disk. Decoding
        // with RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and each image fades in
        // over 400 ms.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).imageDecoder(new BaseImageDecoder(false)).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        this.imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that keeps its configuration until destroyed and
        // ignores init calls while it is already initialized.
        this.imageLoader.init(configuration);
    }

    /**
     * Goes to MainActivity rather than the previous screen, then finishes this one so it is not
     * left on the stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    class ImageScanTask extends AsyncTask<Void, String, Boolean> {
        Cursor cursor;

        public ImageScanTask() {
            this.cursor = null;
        }

        protected Boolean doInBackground(Void... params) {
            // The folder is the external-storage root joined with the app_name string resource. If
            // it does not exist, the list stays empty and the grid shows nothing.
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + MyCreation.this.getResources().getString(R.string.app_name);
            MyCreation.this.imagePaths = new ArrayList<String>();

            File dir = new File(path);
            if (dir.exists()) {
                String[] files = dir.list();
                // File.list() returns null when the path cannot be listed, and that case is
                // treated as an empty folder.
                for (String file : files == null ? new String[0] : files) {

                    File image = new File(dir.getPath() + "/" + file);
                    // The match is by case-sensitive suffix only: "a.jpg" is kept, while "a.JPG"
                    // and "a.jpeg" are skipped.
                    if (image.getName().endsWith("jpg"))
                        MyCreation.this.imagePaths.add(image.getPath());
                }
            }

            // The result is always true, and showResults builds the grid whatever the value.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            showResults(result);
        }

        protected void onPreExecute() {
            // No dialog is shown over an activity that is already finishing, which leaves
            // loadingDialog null.
            if (!MyCreation.this.isFinishing()) {
                MyCreation.this.loadingDialog = new ProgressDialog(MyCreation.this.activityContext);
                MyCreation.this.loadingDialog.setMessage("Loading...");
                MyCreation.this.loadingDialog.setCancelable(false);
                // Dialog turns cancelable back on when outside-touch cancel is enabled, so the
                // dialog can be dismissed early. That only hides it: the scan keeps running and
                // still fills the grid.
                MyCreation.this.loadingDialog.setCanceledOnTouchOutside(true);
                MyCreation.this.loadingDialog.show();
            }
        }

        protected void showResults(Boolean isImgFound) {
            // The dialog may be null, or already dismissed by the user, so it is dismissed only
            // when it is showing.
            if ((MyCreation.this.loadingDialog != null) && (MyCreation.this.loadingDialog.isShowing())) {
                MyCreation.this.loadingDialog.dismiss();
            }

            // A new adapter is built for each finished scan, sharing the loader configured in
            // onCreate.
            MyCreation.this.creationAdapter = new CreationAdapter(MyCreation.this, MyCreation.this.imagePaths, MyCreation.this.imageLoader);
            MyCreation.this.gridView.setAdapter(MyCreation.this.creationAdapter);
        }
    }

    protected void onStop() {
        // Undoes the flag set in onStart so the screen can sleep once this page is hidden.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
        AnalyticsTracker.trackStop(this);
    }

    protected void onDestroy() {
        // Dismisses a dialog that is still open if the activity is destroyed before the scan ends.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
