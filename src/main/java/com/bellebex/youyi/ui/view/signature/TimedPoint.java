/*
 * An immutable point that stamps the wall-clock time of its creation, so distances and speeds
 * between points can be derived.
 */
package com.bellebex.youyi.ui.view.signature;

/**
 * 描述时间相关的点
 */
public class TimedPoint {
    public final float x;
    public final float y;
    public final long timestamp;

    public TimedPoint(float x, float y) {
        this.x = x;
        this.y = y;
        timestamp = System.currentTimeMillis();
    }

    public float velocityFrom(TimedPoint start) {
        // Distance per millisecond, with this point treated as the later one.
        float velocity = this.distanceTo(start) / (this.timestamp - start.timestamp);
        // Two points at the same spot created in the same millisecond give 0/0, which is NaN; NaN
        // is the only value not equal to itself, and it is reported as 0.
        return velocity != velocity ? 0 : velocity;
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.sqrt(Math.pow(point.x - this.x, 2)
                + Math.pow(point.y - this.y, 2));
    }
}
