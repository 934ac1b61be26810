package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a font from the app's assets to a fontDownLoad folder and hands a copied font to a viewer.
 */
public class FontFileUtils {
    private static final String FOLDER = "fontDownLoad";

    /** Mode 1: saves the font into the shared Download/fontDownLoad folder. */
    public static void saveFont(String fileName, Context context, String assetPath) {
        // The caller must hold storage access where the system requires it; a failed write is only
        // logged.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        copyAsset(context, assetPath, new File(downloads, FOLDER), fileName);
    }

    /** Mode 2: copies the font into the app's own fontDownLoad folder, where openFontFile finds it. */
    public static void copyFont(String fileName, Context context, String assetPath) {
        // Index 0 is the primary external files folder; openFontFile can share only files under a
        // root that the ".fileprovider" authority declares.
        copyAsset(context, assetPath, new File(ContextCompat.getExternalFilesDirs(context, null)[0], FOLDER), fileName);
    }

    /** Mode 2: offers the copied font to the apps that can view it. */
    public static void openFontFile(Context context, File file) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's roots.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "font/ttf");
        // Lets the chosen viewer read the content URI without storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "打开字体"));
    }

    private static void copyAsset(Context context, String assetPath, File folder, String fileName) {
        // The result of mkdirs is not checked; a missing folder shows up as a failed
        // FileOutputStream below.
        folder.mkdirs();
        // Both streams close even when the copy fails, and an existing file of that name is
        // overwritten.
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Errors are logged, not thrown, so callers cannot tell a failed or partial copy from
            // a good one.
            Log.e("FontFileUtils", "copy of " + assetPath + " failed", e);
        }
    }
}
