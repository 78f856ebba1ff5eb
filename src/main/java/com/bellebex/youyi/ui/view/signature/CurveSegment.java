/*
 * Pairs a start timed point with an end timed point and carries no logic.
 */
package com.bellebex.youyi.ui.view.signature;

public class CurveSegment {
    public TimedPoint start;
    public TimedPoint end;

    public CurveSegment(TimedPoint start, TimedPoint end) {
        this.start = start;
        this.end = end;
    }
}
