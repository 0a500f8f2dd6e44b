/*
 * Decodes Base64 image text, as carried in UserDataBean and MainBean fields, straight into an
 * ImageView.
 */
package com.example.zuizhongban.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

public class ImageUtil {

    /**
     * Shows a Base64-encoded image. Null, empty or undecodable text leaves the view as it was.
     */
    public static void setImage(String base64, ImageView imageView) {
        if (base64 == null || base64.length() == 0) {
            return;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are valid Base64 but not an image. The
            // null check below turns that case into a no-op.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (IllegalArgumentException e) {
            // Not Base64: the view keeps its image.
        }
    }
}
