/*
 * Drives MainActivity under Robolectric and checks what its first start does: the four home
 * buttons, the storage permission request, the key hash left in AppKey.value, and the rate prompt.
 * Every test starts the activity through launch(), which first gives the package a signature and
 * mounts external storage, so the start finds both. The first test also renders the whole window
 * to a PNG file in the build folder.
 */
package com.ixnovel.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import hotchemi.android.rate.AppRate;

import unnamed.AppKey;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The package's signature bytes; the expected hash below is computed from these same bytes, so
     * the check holds for any value here.
     */
    static final byte[] SIGNATURE = { 1, 2, 3, 4, 5 };

    /** The phone's part: the package's signature and mounted external storage; then the launcher's start. */
    static MainActivity launch() {
        // Robolectric's package manager holds the app's PackageInfo, so a signature set on it is
        // what the activity reads back when it starts.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixnovel.nameart");
        info.signatures = new Signature[] { new Signature(SIGNATURE) };
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start, resume and makes the activity visible, so everything the
        // launcher start does has run before this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsButtonsAsksPermissionsAndKeepsKeyHash() throws Exception {
        MainActivity activity = launch();

        for (int id : new int[] { R.id.camera, R.id.gallery, R.id.textart, R.id.mycreation }) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The activity has to take a result with empty permission and grant arrays without
        // failing.
        activity.onRequestPermissionsResult(101, new String[0], new int[0]); // the request dismissed
        // A 20-byte SHA-1 digest ("SHA" names it in the JDK) gives 28 Base64 characters, and
        // DEFAULT adds a trailing newline; only the first 16 characters are compared.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(SIGNATURE), Base64.DEFAULT);
        assertEquals(hash.substring(0, 16), AppKey.value);

        View root = activity.getWindow().getDecorView();
        // The decor view is already laid out by setup(), so the bitmap gets the window's real
        // size; PNG is lossless, so the quality value 100 has no effect.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // project.basedir comes from the build's system properties, and the target folder must
        // already exist for the stream to open.
        File out = new File(System.getProperty("project.basedir"), "target/main_screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    @Test
    public void grantedStoragePermissionIsNotAskedAgain() {
        // The permission is granted before launch, so the activity has nothing to request and
        // getLastRequestedPermission stays null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void rateDialogShowsFromTheThirdLaunch() {
        // Clears AppRate's static instance so nothing from another test carries into this one and
        // the launches below are counted from scratch.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        launch();
        launch();
        // Two starts show no dialog; the third is the first to show one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
