package com.bellebex.youyi.ui.view.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名板. Each stroke is drawn as Bezier curves through the touch points; a faster stroke
 * draws a thinner line. The listener hears when the pad gets its first stroke and when it is
 * cleared.
 */
public class SignaturePad extends View {

    public interface SignatureStateListener {
        void onSigned();

        void onUnsigned();
    }

    /** Weight of the newest velocity against the previous one, to smooth the width. */
    private static final float VELOCITY_WEIGHT = 0.9f;

    /** The last four points; a curve is drawn between the middle two. */
    private final List<TimedPoint> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minWidth;
    private final float maxWidth;
    private float lastVelocity;
    private float lastWidth;
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private boolean empty = true;
    private SignatureStateListener listener;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        minWidth = 2 * density;
        maxWidth = 5 * density;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnSignedListener(SignatureStateListener listener) {
        this.listener = listener;
    }

    /**
     * The signature on a white background, the size of the pad.
     */
    public Bitmap getSignatureBitmap() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
        return result;
    }

    public void clear() {
        points.clear();
        signatureBitmap = null;
        signatureCanvas = null;
        empty = true;
        if (listener != null) {
            listener.onUnsigned();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        TimedPoint point = new TimedPoint(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                points.clear();
                lastVelocity = 0;
                lastWidth = (minWidth + maxWidth) / 2;
                // The first point stands twice, so the first curve starts at it.
                points.add(point);
                addPoint(point);
                if (empty) {
                    empty = false;
                    if (listener != null) {
                        listener.onSigned();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                addPoint(point);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addPoint(TimedPoint point) {
        points.add(point);
        if (points.size() == 2) {
            // A tap alone leaves a dot.
            ensureCanvas();
            paint.setStrokeWidth(lastWidth);
            signatureCanvas.drawPoint(point.x, point.y, paint);
        }
        if (points.size() < 4) {
            return;
        }
        CurveSegment first = controlPoints(points.get(0), points.get(1), points.get(2));
        CurveSegment second = controlPoints(points.get(1), points.get(2), points.get(3));
        BezierCurve curve = new BezierCurve(points.get(1), first.end, second.start, points.get(2));

        float velocity = VELOCITY_WEIGHT * curve.end.velocityFrom(curve.start)
                + (1 - VELOCITY_WEIGHT) * lastVelocity;
        float width = Math.max(maxWidth / (velocity + 1), minWidth);
        drawCurve(curve, lastWidth, width);
        lastVelocity = velocity;
        lastWidth = width;
        points.remove(0);
    }

    /**
     * Control points around s2 for a smooth line through s1, s2, s3: the segment joining the
     * midpoints of s1-s2 and s2-s3, moved so that it passes through s2. Its start belongs to the
     * curve ending at s2, its end to the curve starting there.
     */
    private CurveSegment controlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3) {
        float m1x = (s1.x + s2.x) / 2, m1y = (s1.y + s2.y) / 2;
        float m2x = (s2.x + s3.x) / 2, m2y = (s2.y + s3.y) / 2;
        float l1 = s1.distanceTo(s2);
        float l2 = s2.distanceTo(s3);
        float k = l1 + l2 == 0 ? 0 : l2 / (l1 + l2);
        float cx = m2x + (m1x - m2x) * k;
        float cy = m2y + (m1y - m2y) * k;
        float tx = s2.x - cx, ty = s2.y - cy;
        return new CurveSegment(new TimedPoint(m1x + tx, m1y + ty), new TimedPoint(m2x + tx, m2y + ty));
    }

    private void drawCurve(BezierCurve curve, float startWidth, float endWidth) {
        ensureCanvas();
        int steps = Math.max(1, (int) curve.measureLength());
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            float x = (float) curve.computeCoordinate(t, curve.start.x, curve.control1.x, curve.control2.x, curve.end.x);
            float y = (float) curve.computeCoordinate(t, curve.start.y, curve.control1.y, curve.control2.y, curve.end.y);
            paint.setStrokeWidth(startWidth + (endWidth - startWidth) * t);
            signatureCanvas.drawPoint(x, y, paint);
        }
    }

    private void ensureCanvas() {
        if (signatureBitmap == null) {
            signatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
    }
}
