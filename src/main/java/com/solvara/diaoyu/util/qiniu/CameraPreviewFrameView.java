/*
 * Turns touches on the camera preview into two callbacks: a tap detector and a pinch detector both
 * report to one Listener, and the pinch keeps a running zoom factor across gestures. Each touch
 * goes to the pinch detector first and reaches the tap detector only when no pinch is under way.
 */
package com.solvara.diaoyu.util.qiniu;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The live push camera preview. The streaming manager draws the camera into it; this view turns a
 * tap into Listener.onSingleTapUp and a pinch into Listener.onZoomValueChanged with the zoom factor
 * reached (1 to 10).
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    private Listener listener;
    /**
     * Running zoom factor kept between pinches and clamped to 1..10.
     */
    private float zoom = 1f;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;

    public CameraPreviewFrameView(Context context) {
        this(context, null);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onSingleTapUp(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by this step's scale and clamps the result; e.g. 8 × 1.5 = 12 becomes
                // 10, and 1.2 × 0.5 = 0.6 becomes 1.
                zoom = Math.max(1f, Math.min(10f, zoom * detector.getScaleFactor()));
                return listener != null && listener.onZoomValueChanged(zoom);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // While a pinch lasts, its touches are not fed to the tap detector.
        if (!scaleDetector.isInProgress()) {
            handled = tapDetector.onTouchEvent(event) || handled;
        }
        // Touches neither detector handled fall through to GLSurfaceView's own handling.
        return handled || super.onTouchEvent(event);
    }

    public interface Listener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onZoomValueChanged(float factor);
    }
}
