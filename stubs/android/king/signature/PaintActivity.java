/* Stand-in for the signature library's PaintActivity (not served): draws strokes on the given background and returns the saved image's "path". */
package android.king.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Extras: "image" (a file path, else Base64 image data), "format" ("PNG" or "JPEG", default PNG),
 * "background" (colour under the image). "crop" is ignored: the image is saved uncropped.
 */
public class PaintActivity extends Activity {
    private Bitmap background;
    private int backgroundColor;
    private Bitmap.CompressFormat format;
    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        backgroundColor = intent.getIntExtra("background", Color.WHITE);
        format = "JPEG".equals(intent.getStringExtra("format")) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        background = loadImage(intent.getStringExtra("image"));

        FrameLayout root = new FrameLayout(this);
        signView = new SignView(this);
        root.addView(signView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        root.addView(save, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    private Bitmap loadImage(String image) {
        if (image == null || image.isEmpty()) {
            return null;
        }
        if (new File(image).exists()) {
            return BitmapFactory.decodeFile(image);
        }
        try {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void save() {
        int width = signView.getWidth();
        int height = signView.getHeight();
        if (width == 0 || height == 0) {
            width = background != null ? background.getWidth() : 800;
            height = background != null ? background.getHeight() : 800;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        signView.drawInto(new Canvas(bitmap), width, height);
        String suffix = format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png";
        File file = new File(getCacheDir(), "sign_" + System.currentTimeMillis() + suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        finish();
    }

    /** The background image scaled to the view, with the finger strokes in black on top. */
    private class SignView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        void drawInto(Canvas canvas, int width, int height) {
            canvas.drawColor(backgroundColor);
            if (background != null) {
                canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawInto(canvas, getWidth(), getHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }
    }
}
