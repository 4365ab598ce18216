package minovan.textstickers.personalstickers.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that shows the eraser: a circle of the given radius where erasing happens, offset
 * pixels above the finger point (x, y), and a dot at the finger.
 */
public class BrushImageView extends View {
    public float x;
    public float y;
    public float radius;
    public int offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
    }

    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, 6, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y - offset, radius, paint);
    }
}
