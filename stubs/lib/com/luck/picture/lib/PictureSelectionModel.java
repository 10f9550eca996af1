/* Stand-in for the PictureSelector library (com.luck.picture.lib, 2.x API), which no registry serves: only the members this app calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.luck.picture.lib.config.PictureConfig;

/**
 * Options of one gallery request. Preview, camera and crop options are accepted but have no
 * effect: the system picker is used and nothing is cropped.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private int selectionMode = PictureConfig.SINGLE;
    private boolean gif = true;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    /** {@link PictureConfig#SINGLE} or multiple selection. */
    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    /** Whether GIF images may be picked. */
    public PictureSelectionModel isGif(boolean enable) {
        gif = enable;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    /**
     * Opens the system image picker; its result comes back to the activity's onActivityResult
     * with {@code requestCode}, to be read with {@link PictureSelector#obtainMultipleResult}.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (!gif) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp", "image/heif", "image/heic"});
        }
        if (selectionMode != PictureConfig.SINGLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
            } catch (ActivityNotFoundException e2) {
                Log.w("PictureSelector", "no image picker available", e2);
            }
        }
    }
}
