/*
 * Builds one Path per finger stroke from down, move and up events. The stroke under way stays in
 * stroke until the finger lifts, then becomes a single step, so undo and redo act on whole
 * strokes. Every stroke in force is filled onto the same canvas to form the region.
 */
package minovan.textstickers.personalstickers.shapecrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * A finger stroke draws an outline, closed when the finger lifts; the region is the strokes drawn.
 */
public class ManualCropShape extends CropShape<Path> {
    /** The stroke under the finger, or null. */
    private Path stroke;

    public ManualCropShape(Context context, int width, int height) {
        super(context);
    }

    @Override
    boolean canCrop() {
        return count > 0;
    }

    @Override
    void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a fresh path, so earlier strokes are never extended.
                stroke = new Path();
                stroke.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Relies on the preceding ACTION_DOWN having created stroke.
                stroke.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                stroke.lineTo(event.getX(), event.getY());
                // Closing joins the lift point back to the start so the fill has an enclosed
                // outline.
                stroke.close();
                addStep(stroke);
                // Once it is a step, the stroke is drawn from current(), so draw must stop drawing
                // it separately.
                stroke = null;
                break;
        }
    }

    @Override
    void draw(Canvas canvas) {
        for (Path p : current()) canvas.drawPath(p, paint);
        // The live stroke is drawn too, so the user sees it before the finger lifts.
        if (stroke != null) canvas.drawPath(stroke, paint);
    }

    @Override
    void drawRegion(Canvas canvas, Paint fill) {
        for (Path p : current()) canvas.drawPath(p, fill);
    }
}
