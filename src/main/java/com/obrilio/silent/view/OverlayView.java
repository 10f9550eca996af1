package com.obrilio.silent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the preview except for a round window the face goes in.
 */
public class OverlayView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final Rect maskBounds = new Rect();

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0xCC000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The window is centred across, a little above the middle, 70% of the width wide.
        int radius = (int) (w * 0.35f);
        int centerX = w / 2;
        int centerY = (int) (h * 0.4f);
        maskBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, w, h, Path.Direction.CW);
        maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawCircle(maskBounds.exactCenterX(), maskBounds.exactCenterY(), maskBounds.width() / 2f, ringPaint);
    }

    /** Bounds of the face window in this view; empty before layout. */
    public Rect getMaskBounds() {
        return new Rect(maskBounds);
    }
}
