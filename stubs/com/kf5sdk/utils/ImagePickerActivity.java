package com.kf5sdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the help-desk SDK's image picker: hands off to the device's gallery and answers
 * "select_result", the picked images as file paths (content the gallery shares is copied to the cache).
 */
public class ImagePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount() > 1);
            startActivityForResult(pick, 1);
        }
    }

    private int maxCount() {
        return getIntent().getIntExtra("max_count", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<Uri>();
            ClipData clip = Build.VERSION.SDK_INT >= 16 ? data.getClipData() : null;
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (clip == null && data.getData() != null) {
                uris.add(data.getData());
            }
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < uris.size() && paths.size() < maxCount(); i++) {
                String path = path(uris.get(i), i);
                if (path != null) {
                    paths.add(path);
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        }
        finish();
    }

    private String path(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            File dir = new File(getCacheDir(), "picked");
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
            Utils.copy(getContentResolver().openInputStream(uri), file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
