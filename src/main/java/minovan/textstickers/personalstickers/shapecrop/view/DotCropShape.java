/*
 * Records a corner in view coordinates each time a finger lifts, one step per corner, so undo and
 * redo remove or restore the latest corner. The outline and the filled region both come from the
 * closed path that joins the corners in tap order.
 */
package minovan.textstickers.personalstickers.shapecrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Each tap adds a corner; the region is the polygon through the corners, which needs three.
 */
public class DotCropShape extends CropShape<PointF> {

    public DotCropShape(Context context, int width, int height) {
        super(context);
    }

    @Override
    boolean canCrop() {
        return count >= 3;
    }

    @Override
    void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Down and move events are ignored, so a drag adds a single corner where the finger
            // lifts.
            addStep(new PointF(event.getX(), event.getY()));
        }
    }

    private Path polygon() {
        Path path = new Path();
        for (PointF p : current()) {
            if (path.isEmpty()) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        // Closing joins the last corner back to the first; with fewer than three corners the path
        // encloses nothing to fill.
        path.close();
        return path;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawPath(polygon(), paint);
        for (PointF p : current()) {
            // The stroke width is 2 dp, so at density 2 each corner gets a 12 px circle.
            canvas.drawCircle(p.x, p.y, paint.getStrokeWidth() * 3, paint);
        }
    }

    @Override
    void drawRegion(Canvas canvas, Paint fill) {
        canvas.drawPath(polygon(), fill);
    }
}
