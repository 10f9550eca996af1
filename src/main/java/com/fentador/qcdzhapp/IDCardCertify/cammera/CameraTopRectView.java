package com.fentador.qcdzhapp.IDCardCertify.cammera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The overlay drawn over the camera preview: a dimmed mask with a clear frame to place the
 * document or person in. The frame's edges, in this view's pixels, tell the caller what part of
 * the photo to keep.
 * <p>
 * The ID card frame is upright on a portrait screen, so the card is held turned a quarter
 * clockwise (its top edge to the right). Cropped from the sensor's landscape picture, it then
 * comes out level.
 */
public class CameraTopRectView extends View {

    /**
     * ID card, portrait side.
     */
    public static final int TYPE_ID_FRONT = 0;
    /**
     * ID card, national emblem side.
     */
    public static final int TYPE_ID_BACK = 1;
    /**
     * A photo of the person.
     */
    public static final int TYPE_PERSON = 2;
    /**
     * Any other certificate, with a plain card frame.
     */
    public static final int TYPE_OTHER = 3;

    // Long side over short side of an ID-1 card, 85.6 mm x 54 mm.
    private static final float CARD_RATIO = 85.6f / 54f;

    private final Rect rect = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type = TYPE_ID_FRONT;

    public CameraTopRectView(Context context) {
        this(context, null);
    }

    public CameraTopRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTopRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(Color.parseColor("#99000000"));
        maskPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setColor(Color.parseColor("#1E88E5"));
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(dp(4));
        hintPaint.setColor(Color.parseColor("#B3FFFFFF"));
        hintPaint.setStyle(Paint.Style.STROKE);
        hintPaint.setStrokeWidth(dp(1.5f));
    }

    /**
     * Chooses the frame: TYPE_ID_FRONT, TYPE_ID_BACK, TYPE_PERSON or TYPE_OTHER. Other values
     * count as TYPE_OTHER.
     */
    public void setCameraTopType(int type) {
        this.type = type >= TYPE_ID_FRONT && type <= TYPE_OTHER ? type : TYPE_OTHER;
        computeRect(getWidth(), getHeight());
        invalidate();
    }

    public int getRectLeft() {
        return rect.left;
    }

    public int getRectTop() {
        return rect.top;
    }

    public int getRectRight() {
        return rect.right;
    }

    public int getRectBottom() {
        return rect.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeRect(w, h);
    }

    /**
     * Centres the frame in the view. Until the view is laid out, the rect is empty at 0,0.
     */
    private void computeRect(int w, int h) {
        if (w <= 0 || h <= 0) {
            rect.setEmpty();
            return;
        }
        int frameW;
        int frameH;
        if (type == TYPE_PERSON) {
            // A 3:4 portrait frame for a head and shoulders.
            frameW = Math.round(Math.min(w * 0.8f, h * 0.6f * 3f / 4f));
            frameH = Math.round(frameW * 4f / 3f);
        } else {
            // An upright card: the card's long side runs down the screen. It takes at most 80 %
            // of the width and 75 % of the height.
            float scale = type == TYPE_OTHER ? 0.85f : 0.8f;
            frameH = Math.round(Math.min(h * 0.75f, w * scale * CARD_RATIO));
            frameW = Math.round(frameH / CARD_RATIO);
        }
        int left = (w - frameW) / 2;
        int top = (h - frameH) / 2;
        rect.set(left, top, left + frameW, top + frameH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // The mask is four bands round the frame, so the frame itself stays clear.
        canvas.drawRect(0, 0, w, rect.top, maskPaint);
        canvas.drawRect(0, rect.bottom, w, h, maskPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, maskPaint);
        canvas.drawRect(rect.right, rect.top, w, rect.bottom, maskPaint);
        drawCorners(canvas);
        drawHint(canvas);
    }

    private void drawCorners(Canvas canvas) {
        float len = Math.min(dp(24), Math.min(rect.width(), rect.height()) / 4f);
        float l = rect.left;
        float t = rect.top;
        float r = rect.right;
        float b = rect.bottom;
        canvas.drawLine(l, t, l + len, t, cornerPaint);
        canvas.drawLine(l, t, l, t + len, cornerPaint);
        canvas.drawLine(r, t, r - len, t, cornerPaint);
        canvas.drawLine(r, t, r, t + len, cornerPaint);
        canvas.drawLine(l, b, l + len, b, cornerPaint);
        canvas.drawLine(l, b, l, b - len, cornerPaint);
        canvas.drawLine(r, b, r - len, b, cornerPaint);
        canvas.drawLine(r, b, r, b - len, cornerPaint);
    }

    /**
     * Outlines where the card's features fall with the card turned a quarter clockwise: the
     * portrait lies in the lower part of the frame and the emblem at its top right. The person
     * frame gets an oval for the face.
     */
    private void drawHint(Canvas canvas) {
        float fw = rect.width();
        float fh = rect.height();
        switch (type) {
            case TYPE_ID_FRONT: {
                // On the level card the portrait is the right third, in the middle band.
                RectF photo = new RectF(rect.left + fw * 0.25f, rect.top + fh * 0.62f,
                        rect.left + fw * 0.84f, rect.top + fh * 0.93f);
                canvas.drawRoundRect(photo, dp(6), dp(6), hintPaint);
                break;
            }
            case TYPE_ID_BACK: {
                // On the level card the emblem is near the top left corner.
                float radius = fw * 0.14f;
                canvas.drawCircle(rect.right - fw * 0.2f, rect.top + fh * 0.14f, radius, hintPaint);
                break;
            }
            case TYPE_PERSON: {
                RectF face = new RectF(rect.left + fw * 0.25f, rect.top + fh * 0.12f,
                        rect.right - fw * 0.25f, rect.top + fh * 0.62f);
                canvas.drawOval(face, hintPaint);
                break;
            }
            default:
                break;
        }
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
