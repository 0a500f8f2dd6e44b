/* Stand-in for the EasyWindow library (not served): shows a view as a draggable overlay window. */
package com.hjq.window;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class EasyWindow {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private View contentView;

    private EasyWindow(Application application) {
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is used on every Android version. The library picks an older
        // window type below Android 8, where this type does not exist.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    public static EasyWindow with(Application application) {
        return new EasyWindow(application);
    }

    public EasyWindow setContentView(View view) {
        contentView = view;
        return this;
    }

    /**
     * Moves the window with the finger. The content view's own listener only sees the touches that
     * no child took, so child clicks keep working; it takes the down (else no move follows) and
     * reports the gesture as handled only when the finger moved.
     */
    public EasyWindow setDraggable() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        moved = moved || params.x != startX || params.y != startY;
                        windowManager.updateViewLayout(contentView, params);
                        return moved;
                    default:
                        return moved;
                }
            }
        });
        return this;
    }

    public EasyWindow setGravity(int gravity) {
        params.gravity = gravity;
        return this;
    }

    public void show() {
        // Every call adds the view again, so a second show() makes the WindowManager throw. The
        // library's show() updates a window that is already showing instead.
        windowManager.addView(contentView, params);
    }
}
