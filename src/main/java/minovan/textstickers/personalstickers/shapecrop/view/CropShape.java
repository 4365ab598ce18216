package minovan.textstickers.personalstickers.shapecrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A crop region drawn over the photo in view coordinates. Every edit is one step of type T; the
 * first {@code count} steps are in force, and those after them are the ones undo stepped back over.
 */
public abstract class CropShape<T> {
    final List<T> steps = new ArrayList<>();
    int count;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CropShape(Context context) {
        paint.setColor(0xFF1E88E5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Adds an edit; the steps that were undone are dropped. */
    void addStep(T step) {
        steps.subList(count, steps.size()).clear();
        steps.add(step);
        count++;
    }

    /** The steps in force. */
    List<T> current() {
        return steps.subList(0, count);
    }

    public void undo() {
        if (count > 0) count--;
    }

    public void redo() {
        if (count < steps.size()) count++;
    }

    boolean canUndo() {
        return count > 0;
    }

    boolean canRedo() {
        return count < steps.size();
    }

    abstract boolean canCrop();

    /** Follows one touch event. */
    abstract void onTouch(MotionEvent event);

    /** Draws the shape's outline over the photo. */
    abstract void draw(Canvas canvas);

    /** Fills the region, opaque inside, with the given paint. */
    abstract void drawRegion(Canvas canvas, Paint fill);

    /** Frees what the shape holds. */
    public void release() {
    }
}
