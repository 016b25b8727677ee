package com.solvara.diaoyu.view.sinking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ball that fills with a moving wave up to a percentage, with a label in its middle. The wave is
 * the picture given to init, drawn side by side and shifted a little on every frame while the
 * status is RUNNING. setPercent may be called from any thread.
 */
public class MySinkingView extends View {

    public enum Status {
        RUNNING, NONE
    }

    /**
     * Pixels the wave moves per frame, and the time between frames.
     */
    private static final int WAVE_STEP = 4;
    private static final int FRAME_TIME = 30;

    private volatile float mPercent = 0f;
    private volatile Status mStatus = Status.RUNNING;
    private String mText = "";
    private int mColor = Color.rgb(59, 141, 227);
    private float mTextSize = 40f;
    private Bitmap mWaveBitmap;
    private int mWaveOffset = 0;

    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mClipPath = new Path();

    public MySinkingView(Context context) {
        super(context);
    }

    public MySinkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the label, the wave picture and the colour of the ring and the water, and starts the
     * wave moving again.
     */
    public void init(String text, int waveDrawableRes, int color) {
        mText = text == null ? "" : text;
        mColor = color;
        if (mWaveBitmap != null) {
            mWaveBitmap.recycle();
        }
        mWaveBitmap = BitmapFactory.decodeResource(getResources(), waveDrawableRes);
        mStatus = Status.RUNNING;
        invalidate();
    }

    /**
     * @param size label size in sp
     */
    public void setTextSize(float size) {
        mTextSize = size * getResources().getDisplayMetrics().scaledDensity;
        invalidate();
    }

    /**
     * @param percent fill level from 0 to 1
     */
    public void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
        postInvalidate();
    }

    public void setStatus(Status status) {
        mStatus = status;
        postInvalidate();
    }

    /**
     * Stops the wave and frees its picture.
     */
    public void clear() {
        mStatus = Status.NONE;
        if (mWaveBitmap != null) {
            mWaveBitmap.recycle();
            mWaveBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f - 4;
        if (radius <= 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;

        // The water is clipped to the ball.
        canvas.save();
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        float waterTop = cy + radius - 2 * radius * mPercent;
        drawWater(canvas, cx - radius, waterTop, cx + radius, cy + radius);
        canvas.restore();

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(4);
        mBorderPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mBorderPaint);

        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The label is in the ring's colour, and white once the water covers the middle.
        mTextPaint.setColor(mPercent > 0.5f ? Color.WHITE : mColor);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);

        if (mStatus == Status.RUNNING && mWaveBitmap != null) {
            mWaveOffset = (mWaveOffset + WAVE_STEP) % Math.max(1, mWaveBitmap.getWidth());
            postInvalidateDelayed(FRAME_TIME);
        }
    }

    private void drawWater(Canvas canvas, float left, float top, float right, float bottom) {
        mFillPaint.setColor(mColor);
        if (mWaveBitmap == null || mWaveBitmap.isRecycled()) {
            canvas.drawRect(left, top, right, bottom, mFillPaint);
            return;
        }
        // The wave picture sits on the water line, repeated across the ball; the water below it
        // is filled in its colour.
        int waveHeight = mWaveBitmap.getHeight();
        int waveWidth = mWaveBitmap.getWidth();
        canvas.drawRect(left, top + waveHeight, right, bottom, mFillPaint);
        Rect dst = new Rect();
        for (float x = left - mWaveOffset; x < right; x += waveWidth) {
            dst.set((int) x, (int) top, (int) x + waveWidth, (int) top + waveHeight);
            canvas.drawBitmap(mWaveBitmap, null, dst, null);
        }
    }
}
