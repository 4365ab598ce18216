/*
 * Decodes a mask resource, fits it centred into a width by height area, and records each finished
 * drag as an offset step. The placement is the fit, then the drag under way, then every offset in
 * force, so undo takes back the latest move. draw shows that placement as a faint preview, and
 * drawRegion draws the same placement with the caller's paint so the mask's opaque pixels become
 * the region. release recycles the mask, after which neither draw method can use it.
 */
package minovan.textstickers.personalstickers.shapecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A mask drawable whose opaque pixels form the region, fitted into the view. One finger moves it;
 * each move is a step.
 */
public class TemplateCropShape extends CropShape<PointF> {
    private final Bitmap mask;
    private final Matrix fit = new Matrix();
    private final Paint tint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * downX and downY hold where the finger went down; dragX and dragY hold the offset of the drag
     * under way.
     */
    private float downX, downY, dragX, dragY;

    public TemplateCropShape(Context context, int width, int height, int resId) {
        super(context);
        mask = BitmapFactory.decodeResource(context.getResources(), resId);
        fit.setRectToRect(new RectF(0, 0, mask.getWidth(), mask.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        // 110 of 255 keeps the photo visible under the preview.
        tint.setAlpha(110);
    }

    @Override
    boolean canCrop() {
        // The mask is placed from the start, so there is always a region to crop.
        return true;
    }

    @Override
    void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX() - downX;
                dragY = event.getY() - downY;
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement adds no step, so the history holds only real moves.
                if (dragX != 0 || dragY != 0) addStep(new PointF(dragX, dragY));
                // Cleared so placement does not count this drag again now that it is a step.
                dragX = dragY = 0;
                break;
        }
    }

    /** The fitted mask moved by the steps in force and the drag under way. */
    private Matrix placement() {
        Matrix m = new Matrix(fit);
        m.postTranslate(dragX, dragY);
        // Translations add up in any order; steps (10, 0) and (0, -5) with a live drag of (3, 3)
        // move the fitted mask by (13, -2).
        for (PointF p : current()) m.postTranslate(p.x, p.y);
        return m;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawBitmap(mask, placement(), tint);
    }

    @Override
    void drawRegion(Canvas canvas, Paint fill) {
        canvas.drawBitmap(mask, placement(), fill);
    }

    @Override
    public void release() {
        mask.recycle();
    }
}
