package minovan.textstickers.personalstickers.editor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that shows its bitmap at the top-left, scaled by a zoom and then moved by a
 * translation, so a view point (x, y) shows bitmap pixel ((x - tx) / zoom, (y - ty) / zoom). Two
 * fingers pinch to zoom and drag to pan; one finger pans only while pan is on.
 */
public class TouchImageView extends ImageView {
    private float zoom = 1f;
    private final PointF trans = new PointF();
    private boolean pan;
    private float spread;
    private float startSpread;
    private float startZoom = 1f;
    private final PointF startFocus = new PointF();
    private final PointF startTrans = new PointF();

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public PointF getTransForm() {
        return new PointF(trans.x, trans.y);
    }

    public void resetZoom() {
        zoom = 1f;
        trans.set(0, 0);
        applyMatrix();
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    private void applyMatrix() {
        Matrix m = new Matrix();
        m.setScale(zoom, zoom);
        m.postTranslate(trans.x, trans.y);
        setImageMatrix(m);
    }

    // Puts the mean point of the first two fingers, skipping pointer index skip, into f, and
    // their distance apart (0 for one finger) into spread. Returns the number of fingers used.
    private int track(MotionEvent e, int skip, PointF f) {
        float[] xs = new float[2];
        float[] ys = new float[2];
        int n = 0;
        for (int i = 0; i < e.getPointerCount() && n < 2; i++) {
            if (i != skip) {
                xs[n] = e.getX(i);
                ys[n++] = e.getY(i);
            }
        }
        f.set(n == 2 ? (xs[0] + xs[1]) / 2 : xs[0], n == 2 ? (ys[0] + ys[1]) / 2 : ys[0]);
        spread = n == 2 ? (float) Math.hypot(xs[0] - xs[1], ys[0] - ys[1]) : 0;
        return n;
    }

    /**
     * Each down or finger lift starts the gesture again from the fingers then down. A move with
     * two fingers scales by the change of their distance and keeps the bitmap point that was
     * under their starting mean point under the current one.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            PointF f = new PointF();
            int n = track(event, -1, f);
            if (n == 2 || pan) {
                if (n == 2 && startSpread > 0) {
                    zoom = startZoom * spread / startSpread;
                }
                float k = zoom / startZoom;
                trans.set(f.x - (startFocus.x - startTrans.x) * k, f.y - (startFocus.y - startTrans.y) * k);
                applyMatrix();
            }
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            track(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1, startFocus);
            startSpread = spread;
            startZoom = zoom;
            startTrans.set(trans);
        }
        return true;
    }
}
