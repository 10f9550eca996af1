/*
 * Sizes an ImageView to a given width, scales the height from a drawable resource's aspect ratio,
 * then shows that resource.
 */
package com.fentador.qcdzhapp.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageUtil {

    public static void showImage(Context context, int width, ImageView imageView, int imageResource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled in without loading
        // pixels. For example, a 400x300 resource at width 200 gives a height of 150.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), imageResource, options);
        float height = width * (options.outHeight / (options.outWidth * 1.0f));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) height);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(imageResource);
    }
}
