/*
 * Draws a handwriting stroke as a chain of quadratic Bezier curves smoothed from raw touch
 * samples. addPoint slides a window of four reused points: each curve starts at the previous
 * midpoint, bends toward the previous raw sample as its control, and ends at the midpoint between
 * that sample and the new one, so consecutive curves join end to start. drawBezier samples the
 * current curve and widens the line from the start point's pressure to the end point's. It either
 * paints round points (PAINT) or stamps a scaled pen bitmap (AAROUND). addPoint must run at least
 * once before drawing, and clear makes the next addPoint restart the stroke.
 */
package cn.org.bjca.anysign.core.core.bezierline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import cn.org.bjca.anysign.component.signatureview.util.GraphicUtil;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.core.graphics.BJCAAnySignStrokeCap;
import cn.org.bjca.anysign.util.LogUtil;

public class BJCAAnySignBezierLine {
	/**
	 * Floor on samples per curve, so short strokes still get twenty stamps.
	 */
	private final static int MIN_SEGMENTS = 20;
	/**
	 * True until the first addPoint after construction or clear, which then seeds all four points
	 * at that sample.
	 */
	private boolean needsInit = true;
	private TimedPoint firstPoint;
	private TimedPoint secondPoint;
	private TimedPoint thirdPoint;
	/**
	 * Last raw sample received; it becomes the control point of the next curve.
	 */
	private TimedPoint latestPoint;
	private int segmentCount;
	private BJCAAnySignStrokeCap strokeCap;
	private Bitmap penBitmap;
	private Matrix penMatrix;
	
	private static float bezierLength(TimedPoint start,TimedPoint control, TimedPoint end) {
		return GraphicUtil.nBezierLength(start.x, start.y,
				control.x, control.y, end.x, end.y);
	}
	
	private void updateSegmentCount() {
		float len = bezierLength(this.firstPoint, this.secondPoint,
				this.thirdPoint);
		// The sample count grows with curve length over the thinner end width. For example, length
		// 50 with pressures 8 and 4 gives 4*50/4 = 50 samples, while length 5 with pressures 4 and
		// 4 gives 5, which is raised to 20.
		this.segmentCount = (int) Math.max(4.0F * len
				/ Math.min(this.firstPoint.pressure, this.thirdPoint.pressure), MIN_SEGMENTS);
	}

	public BJCAAnySignBezierLine(Context context, BJCAAnySignStrokeCap type, float width) {
		this.strokeCap = type;
		// Only AAROUND loads the pen bitmap and matrix; for every other cap both stay null.
		switch (type) {
		case AAROUND:
			penBitmap = ((BitmapDrawable) BJCAAnySignConfigManager.getInstance(context).getAARoundPenCap())
					.getBitmap();
			penMatrix = new Matrix();
			// The cap is scaled to a width-by-width square, so each stamp can later be sized by a
			// single ratio.
			penBitmap = Bitmap.createScaledBitmap(penBitmap, (int) width,
					(int) width, true);

			break;
		default:
			break;
		}
	}

	// Draws the quadratic curve first -> second (control) -> third, width going from lastWidth to currentWidth
	private void drawSegment(View m_view, Canvas m_canvas, Paint m_paint,
			float lastWidth, float currentWidth) {
		// Saved so the caller's paint width can be restored after the loop changes it.
		float originalWidth = m_paint.getStrokeWidth();
		float widthDelta = currentWidth - lastWidth;

		updateSegmentCount();
		TimedPoint startPoint = this.firstPoint;
		TimedPoint endPoint = this.thirdPoint;
		TimedPoint controlPoint = this.secondPoint;
		switch (this.strokeCap) {
		case PAINT:
			for (int i = 0; i < this.segmentCount; i++) {
				// i stops at segmentCount - 1, so t never reaches 1. The end point is drawn as t =
				// 0 of the next curve, because addPoint sets that curve's first point to this
				// one's third.
				float t = ((float) i) / (float) this.segmentCount;
				float tt = t * t;
				float u = 1.0F - t;
				float uu = u * u;
				float ut2 = u * 2.0F * t;

				float x = startPoint.x * uu + controlPoint.x * ut2 + endPoint.x * tt;
				float y = uu * startPoint.y + ut2 * controlPoint.y + endPoint.y * tt;

				// Width follows t squared, not t: going from 2 to 6, at t = 0.5 it is 2 + 0.25 * 4
				// = 3.
				float newWidth = lastWidth + tt * widthDelta;
				m_paint.setStrokeWidth(newWidth);
				m_canvas.drawPoint(x, y, m_paint);
				m_view.invalidate((int) (x - newWidth), (int) (y - newWidth),
						(int) (x + newWidth), (int) (y + newWidth));
			}
			break;
		case AAROUND:
			for (int i = 0; i < this.segmentCount; i++) {
				float t = ((float) i) / (float) this.segmentCount;
				float tt = t * t;
				float u = 1.0F - t;
				float uu = u * u;
				float ut2 = u * 2.0F * t;

				float x = startPoint.x * uu + controlPoint.x * ut2 + endPoint.x * tt;
				float y = uu * startPoint.y + ut2 * controlPoint.y + endPoint.y * tt;

				float newWidth = lastWidth + tt * widthDelta;
				float xScale = newWidth / this.penBitmap.getWidth();
				float yScale = xScale;

				penMatrix.reset();
				penMatrix.postScale(xScale, yScale);
				// xScale maps the bitmap to newWidth pixels, and shifting by half that width
				// centers the stamp on (x, y).
				penMatrix.postTranslate(x - newWidth / 2.0F, y - newWidth / 2.0F);
				m_canvas.drawBitmap(this.penBitmap, penMatrix, m_paint);
				// The dirty rectangle extends newWidth on every side, which covers the stamp.
				m_view.invalidate(Math.round(x - newWidth), Math.round(y - newWidth),
						Math.round(x + newWidth), Math.round(y + newWidth));

			}
			break;
		}
		m_paint.setStrokeWidth(originalWidth);
	}

	public void addPoint(float x, float y, long time, float press) {
		if (this.needsInit) {
			this.firstPoint = new TimedPoint(x, y, time, press);
			this.secondPoint = new TimedPoint(x, y, time, press);
			this.thirdPoint = new TimedPoint(x, y, time, press);
			this.latestPoint = new TimedPoint(x, y, time, press);
			this.needsInit = false;
		}
		// Order matters: first takes the old third before third is overwritten, and second takes
		// latestPoint before latestPoint is replaced.
		this.firstPoint.set(this.thirdPoint);
		this.secondPoint.set(this.latestPoint);
		// Example: previous sample (0, 0) with pressure 2 and new sample (10, 4) with pressure 6
		// give a third point of (5, 2) with pressure 4, carrying the previous sample's time.
		this.thirdPoint.set((this.latestPoint.x + x) / 2.0F, (this.latestPoint.y + y) / 2.0F,
				this.latestPoint.time, (this.latestPoint.pressure + press) / 2.0F);
		this.latestPoint.set(x, y, time, press);
	}

	public void clear() {
		this.needsInit = true;
	}

	public void drawBezier(View m_view, Canvas m_canvas, Paint m_paint) {
		
		float originalWidth = m_paint.getStrokeWidth();
		// Pressure is used directly as the stroke width at both ends of the curve.
		float lastWidth = this.firstPoint.pressure;
		float currentWidth = this.thirdPoint.pressure;
		float widthDelta = currentWidth - lastWidth;

		updateSegmentCount();
		TimedPoint startPoint = this.firstPoint;
		TimedPoint endPoint = this.thirdPoint;
		TimedPoint controlPoint = this.secondPoint;
		switch (this.strokeCap) {
		case PAINT:
			for (int i = 0; i < this.segmentCount; i++) {
				float t = ((float) i) / (float) this.segmentCount;
				float tt = t * t;
				float u = 1.0F - t;
				float uu = u * u;
				float ut2 = u * 2.0F * t;

				float x = startPoint.x * uu + controlPoint.x * ut2 + endPoint.x * tt;
				float y = uu * startPoint.y + ut2 * controlPoint.y + endPoint.y * tt;

				float newWidth = lastWidth + tt * widthDelta;
				m_paint.setStrokeWidth(newWidth);
				m_canvas.drawPoint(x, y, m_paint);
				m_view.invalidate((int) (x - newWidth), (int) (y - newWidth),
						(int) (x + newWidth), (int) (y + newWidth));
			}
			break;
		case AAROUND:
			float x;
			float y;
			float newWidth;
			float xScale;
			float yScale;
			
			int i = 0;
			float t, tt, u, uu, ut2;
			for (i = 0; i < this.segmentCount; i++) {
				t = ((float) i) / (float) this.segmentCount;
				tt = t * t;
				u = 1.0F - t;
				uu = u * u;
				ut2 = u * 2.0F * t;

				x = startPoint.x * uu + controlPoint.x * ut2 + endPoint.x * tt;
				y = uu * startPoint.y + ut2 * controlPoint.y + endPoint.y * tt;

				newWidth = lastWidth + tt * widthDelta;
				xScale = newWidth / this.penBitmap.getWidth();
				yScale = xScale;

				penMatrix.reset();
				penMatrix.postScale(xScale, yScale);
				penMatrix.postTranslate(x - newWidth / 2.0F, y - newWidth / 2.0F);
				m_canvas.drawBitmap(this.penBitmap, penMatrix, m_paint);
				m_view.invalidate(Math.round(x - newWidth), Math.round(y - newWidth),
						Math.round(x + newWidth), Math.round(y + newWidth));

			}
			break;
		default:
			break;
		}
		// Restoring the width keeps the caller's paint unchanged for later draws.
		m_paint.setStrokeWidth(originalWidth);
	}
	
	/**
	 * Meaningful only with AAROUND. Any Throwable, such as out-of-memory or the absent bitmap of
	 * another cap, is logged and returns false without reaching the field assignment.
	 */
	public boolean setTrackColor(int color) {
		try {
			Bitmap penBitmap = this.penBitmap;
			int width = penBitmap.getWidth();
			int height = penBitmap.getHeight();
			int pixel;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
			for (int x = 0; x < width; ++x) {  
			   for (int y = 0; y < height; ++y) {  
			    pixel = penBitmap.getPixel(x, y);  
			    // keep the pen's alpha, take the RGB of the new color
			    pixel = (pixel & 0xFF000000) | (color & 0x00FFFFFF);  
			    // For example, pixel 0x80FFFFFF with color 0xFF336699 becomes 0x80336699.
			    bitmap.setPixel(x, y, pixel);  
			   }  
			}
			// The old bitmap is recycled only after the full copy has succeeded.
			penBitmap.recycle();
			this.penBitmap = bitmap;
			return true;
		} catch (Throwable outOfMemError) {
			LogUtil.logError("out of memory error.");
			return false;
		}
	}
}
