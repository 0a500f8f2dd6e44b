/*
 * Shows each grid entry as a bitmap decoded from a Base64 string; null entries are skipped without
 * touching the ImageView.
 */
package com.example.zuizhongban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SelectPicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SelectPicAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView iv = helper.getView(R.id.iv);
        // Returning here leaves whatever the recycled ImageView showed before.
        if (item==null){
            return;
        }
        Bitmap bitmap = decodeBase64ToBitmap(item);
        iv.setImageBitmap(bitmap);
    }

    /**
     * 将base64字符串解码为Bitmap
     *
     * @param base64Code
     */
    public Bitmap decodeBase64ToBitmap(final String base64Code) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        // BitmapFactory.decodeByteArray returns null for bytes that are not a decodable image, and
        // setImageBitmap(null) then clears the view.
        final byte[] decode = Base64.decode(base64Code, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }
}
