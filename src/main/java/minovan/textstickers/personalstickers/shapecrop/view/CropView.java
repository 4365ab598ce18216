package minovan.textstickers.personalstickers.shapecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo fitted into the view with the current crop shape over it, hands touches to the
 * shape, and cuts the photo to the shape's region.
 */
public class CropView extends View {
    public Bitmap sourceBitmap;
    /** The region last saved, in photo pixels: opaque inside. */
    public Bitmap maskBitmap;
    /** The last crop. */
    public Bitmap resultBitmap;
    public CropShape<?> cropShape;
    private OnClickListener actionListener;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        invalidate();
    }

    /** Called after every touch edit. */
    public void setOnActionListener(OnClickListener listener) {
        actionListener = listener;
    }

    /** Maps photo pixels to the view, the photo fitted and centred. */
    private Matrix photoToView() {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return m;
    }

    public boolean canUndo() {
        return cropShape != null && cropShape.canUndo();
    }

    public boolean canRedo() {
        return cropShape != null && cropShape.canRedo();
    }

    public boolean canCrop() {
        return cropShape != null && cropShape.canCrop();
    }

    /** True while the shape holds edits to step back or forth over. */
    public boolean canGoBack() {
        return canUndo() || canRedo();
    }

    /** Keeps the current shape's region, in photo pixels, in maskBitmap. */
    public void saveHistory() {
        if (cropShape == null) return;
        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Matrix viewToPhoto = new Matrix();
        photoToView().invert(viewToPhoto);
        canvas.concat(viewToPhoto);
        cropShape.drawRegion(canvas, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    /** Writes a PNG of the photo inside the region, transparent outside, cut to the region's bounds. */
    public void saveResult(File file) {
        saveHistory();
        int w = maskBitmap.getWidth(), h = maskBitmap.getHeight();
        int[] px = new int[w * h], src = new int[w * h];
        maskBitmap.getPixels(px, 0, w, 0, 0, w, h);
        sourceBitmap.getPixels(src, 0, w, 0, 0, w, h);
        int left = w, top = h, right = 0, bottom = 0;
        for (int i = 0; i < px.length; i++) {
            int a = (px[i] >>> 24) * (src[i] >>> 24) / 255;
            px[i] = a << 24 | src[i] & 0xFFFFFF;
            if (a > 0) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w + 1);
                top = Math.min(top, i / w);
                bottom = i / w + 1;
            }
        }
        if (right <= left) {
            left = top = 0;
            right = bottom = 1;
        }
        resultBitmap = Bitmap.createBitmap(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888),
                left, top, right - left, bottom - top);
        try (FileOutputStream out = new FileOutputStream(file)) {
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap != null) canvas.drawBitmap(sourceBitmap, photoToView(), null);
        if (cropShape != null) cropShape.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropShape == null) return false;
        cropShape.onTouch(event);
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && actionListener != null) {
            actionListener.onClick(this);
        }
        return true;
    }
}
