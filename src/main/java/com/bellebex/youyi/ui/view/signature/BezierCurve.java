/*
 * Holds the four points of a cubic Bézier curve. It estimates the curve's length by sampling
 * eleven points along it and summing the straight-line distances between neighbouring samples.
 */
package com.bellebex.youyi.ui.view.signature;

/**
 * 贝塞尔曲线
 */
public class BezierCurve {
    public TimedPoint start;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint end;

    public BezierCurve(TimedPoint start, TimedPoint control1, TimedPoint control2, TimedPoint end) {
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
    }

    public float measureLength() {
        // accumulated length is truncated to whole pixels on every step
        int length = 0;
        double previousX = 0;
        double previousY = 0;

        // t takes the values 0, 0.1, …, 1.0, which gives ten chords.
        for (int i = 0; i <= 10; i++) {
            float t = i / 10f;

            double cx = computeCoordinate(t, start.x, control1.x, control2.x, end.x);
            double cy = computeCoordinate(t, start.y, control1.y, control2.y, end.y);

            // The first sample has no predecessor, so it only seeds previousX and previousY.
            if (i > 0) {
                double xDiff = cx - previousX;
                double yDiff = cy - previousY;
                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }

            previousX = cx;
            previousY = cy;
        }

        return length;
    }

    /**
     * Bernstein form of a cubic: t=0 yields start and t=1 yields end; at t=0.5 the weights are
     * 1/8, 3/8, 3/8 and 1/8, giving (start + 3·control1 + 3·control2 + end) / 8.
     */
    public double computeCoordinate(float t, float start, float control1, float control2, float end) {
        double oneMinusT = 1.0 - t;
        return start * oneMinusT * oneMinusT * oneMinusT
                + control1 * 3.0 * oneMinusT * oneMinusT * t
                + control2 * 3.0 * oneMinusT * t * t
                + end * t * t * t;
    }
}
