package minovan.textstickers.personalstickers.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sticker overlay that draws its drawable through its own Matrix. One finger drags the drawable,
 * and the round control on its bottom-right corner turns and scales it about its centre. The
 * frame and the control are drawn only between showControls() and hideControls().
 */
public class SingleFingerView extends View {
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private Drawable drawable;
    private float stickerAlpha = 1f;
    private boolean controls;
    private boolean placed;
    /** 0 between gestures, 1 while dragging, 2 while the control turns and scales. */
    private int mode;
    private float lastX;
    private float lastY;

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 6);
    }

    /** Replaces the drawable and keeps the current placement, turn and scale. */
    public void setDrawable(Drawable d) {
        drawable = d;
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        place();
        invalidate();
    }

    public void setStickerAlpha(float alpha) {
        stickerAlpha = alpha;
        invalidate();
    }

    public void showControls() {
        controls = true;
        invalidate();
    }

    public void hideControls() {
        controls = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        place();
    }

    // Once the view has a size and a drawable, centres the drawable, shrunk to at most 60% of the
    // view's smaller side.
    private void place() {
        if (placed || drawable == null || getWidth() == 0) return;
        placed = true;
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float s = Math.min(1f, 0.6f * Math.min(getWidth(), getHeight()) / Math.max(dw, dh));
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
    }

    // The drawable's corners in view coordinates (top-left, top-right, bottom-right, bottom-left),
    // then its centre.
    private float[] points() {
        Rect b = drawable.getBounds();
        float[] p = {b.left, b.top, b.right, b.top, b.right, b.bottom, b.left, b.bottom, b.exactCenterX(), b.exactCenterY()};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) return;
        canvas.save();
        canvas.concat(matrix);
        drawable.setAlpha((int) (stickerAlpha * 255));
        drawable.draw(canvas);
        canvas.restore();
        if (controls) {
            float[] p = points();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFBDBDBD);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(p[4], p[5], radius, paint);
        }
    }

    /**
     * A touch on the shown control turns and scales, a touch on the drawable drags, and any other
     * touch is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null) return false;
        float x = event.getX();
        float y = event.getY();
        float[] p = points();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] q = {x, y};
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                inverse.mapPoints(q);
                if (controls && Math.hypot(x - p[4], y - p[5]) <= 2 * radius) {
                    mode = 2;
                } else if (drawable.getBounds().contains((int) q[0], (int) q[1])) {
                    mode = 1;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == 2) {
                    // Example: the control moved from 100 px to 150 px away from the centre and a
                    // quarter turn round it scales by 1.5 and turns by 90 degrees.
                    float cx = p[8];
                    float cy = p[9];
                    float s = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    matrix.postScale(s, s, cx, cy);
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx)
                            - Math.atan2(lastY - cy, lastX - cx)), cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
