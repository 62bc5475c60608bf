package brinovan.hdscreenrecorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import brinovan.hdscreenrecorder.TouchBlur;

/**
 * The blur editor's canvas. A picture layer, first TouchBlur.photo scaled to the view, is drawn over
 * the view's background; finger strokes erase the layer along mPath with mPaint, so the background
 * (set by TouchBlur to the blurred or the original image) shows through there. pcanvas draws into
 * the layer, so TouchBlur can repaint it whole.
 */
public class Second extends View {
    public Paint mPaint;
    public Path mPath;
    public Canvas pcanvas;
    private Bitmap layer;

    public Second(Context context) {
        super(context);
        init();
    }

    public Second(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR wipes the layer wherever the stroke goes; the paint's colour plays no part.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(20);
    }

    /**
     * Makes a new layer holding TouchBlur.photo at the new size. Strokes made before a size change
     * are lost.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas(layer);
        if (TouchBlur.photo != null) {
            pcanvas.drawBitmap(Bitmap.createScaledBitmap(TouchBlur.photo, w, h, true), 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                // The whole path is drawn again each time; clearing twice changes nothing.
                pcanvas.drawPath(mPath, mPaint);
                break;
            case MotionEvent.ACTION_UP:
                // A tap without moving still wipes a dot, the round cap of a zero-length line.
                mPath.lineTo(x, y);
                pcanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
        }
        invalidate();
        return true;
    }
}
