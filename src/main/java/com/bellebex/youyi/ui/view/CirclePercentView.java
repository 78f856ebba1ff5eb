/*
 * Draws two concentric progress rings, each with a dot at its leading end, plus a thin gray circle
 * sized to the measured text width. ProgressAnimation raises arcAngle and dotAngle from 0 toward
 * 360 times percentage and percentage2, and calls postInvalidate on every frame. onDraw then reads
 * those angles to place the arcs and dots. The percentages affect the drawing only through an
 * animation run, which starts from every constructor and again from setProgressNum.
 */
package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.bellebex.youyi.R;

public class CirclePercentView extends View {


    private String text;
    private int strokeWidth;
    /**
     * Sweep in degrees of the white inner arc and the angle of the inner knob, clockwise from 12
     * o'clock.
     */
    private float dotAngle;
    /**
     * Sweep in degrees of the outer progress arc and the angle of its end dot.
     */
    private float arcAngle;
    /**
     * The angle and dot coordinates below are recomputed on every draw; fields are used only so
     * they persist between draws.
     */
    double arcAngleRad = 0;
    int arcDotX = 0, arcDotY = 0;
    double dotAngleRad = 0;
    int knobX = 0, knobY = 0;
    private int ringColor;
    private int trackColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    ProgressAnimation progressAnimation, dotAnimation;


    public CirclePercentView(Context context) {
        super(context);
        startAnimations();
    }

    public CirclePercentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Values are read by index 0 to 5. Only this constructor reads attributes; the other two
        // leave colors and strokeWidth at 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePercentView);
        ringColor = ta.getColor(0, 0);
        progressColor = ta.getColor(2, getResources().getColor(R.color.blue_585bde));
        trackColor = ta.getColor(1, getResources().getColor(R.color.red_ea638e));
        // The stroke width is read as a plain int in pixels, not as a dimension, with a default of
        // 12.
        strokeWidth = ta.getInt(3, 12);
        textColor = ta.getColor(4, Color.parseColor("#666666"));
        textSize = ta.getDimension(5, 15);
        ta.recycle();
        startAnimations();
    }

    public CirclePercentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startAnimations();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);


    }

    private void drawProgress(Canvas canvas) {
        Paint p = new Paint();
        // The same center is used for x and y, so the rings assume a square view. With width 200
        // and strokeWidth 12, the radius is 88 and the oval spans 12 to 188.
        int center = getWidth() / 2; //获取圆心的x坐标
        // Size 35 and the monospace face are used only to measure the text width for the center
        // circle; the text itself is not drawn.
        p.setTextSize(35);
        p.setTypeface(Typeface.MONOSPACE);
        float textWidth = p.measureText(text);   //测量字体宽度
        int radius = center - strokeWidth; //圆环的半径
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        //色圈
        p.setColor(progressColor);
        p.setStrokeWidth(strokeWidth);   //线圆的宽度
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        // A start of -90 puts the arc's start at 12 o'clock, and the sweep runs clockwise.
        canvas.drawArc(oval, -90, arcAngle, false, p);
        // Every branch gives the same point, (center + r·sin a, center − r·cos a). With center
        // 100, r 88 and a = 90, that is (188, 100), the 3 o'clock spot. An angle below 0 or above
        // 360 matches no branch, so the previous position is kept.
        if (arcAngle == 0) {
            arcAngleRad = (arcAngle - 90) * Math.PI / 180;
            arcDotX = (int) ((radius) * Math.cos(arcAngleRad)) + center;
            arcDotY = (int) ((radius) * Math.sin(arcAngleRad)) + center;
        } else if (arcAngle > 0 && arcAngle <= 90) {
            arcAngleRad = (arcAngle - 90) * Math.PI / 180;
            arcDotX = (int) ((radius) * Math.cos(arcAngleRad)) + center;
            arcDotY = (int) ((radius) * Math.sin(arcAngleRad)) + center;
        } else if (arcAngle > 90 && arcAngle <= 180) {
            arcAngleRad = (arcAngle) * Math.PI / 180;
            arcDotX = (int) ((radius) * Math.sin(arcAngleRad)) + center;
            arcDotY = center - (int) ((radius) * Math.cos(arcAngleRad));
        } else if (arcAngle > 180 && arcAngle <= 270) {
            arcAngleRad = (arcAngle + 90) * Math.PI / 180;
            arcDotX = center - (int) ((radius) * Math.cos(arcAngleRad));
            arcDotY = center - (int) ((radius) * Math.sin(arcAngleRad));
        } else if (arcAngle > 270 && arcAngle <= 360) {
            arcAngleRad = (arcAngle + 90) * Math.PI / 180;
            arcDotX = center - (int) ((radius) * Math.cos(arcAngleRad));
            arcDotY = center - (int) ((radius) * Math.sin(arcAngleRad));
        }
        p.setColor(progressColor);
        p.setStrokeWidth(14);   //线圆的宽度
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        // A filled dot of radius 8 marks the end of the outer arc.
        canvas.drawCircle(arcDotX, arcDotY, 8, p);

        // The inner ring sits three stroke widths inside the edge, e.g. 100 − 36 = 64.
        int radiusKnob = center - strokeWidth * 3;
        //色圈
        p.setColor(trackColor);
        p.setStrokeWidth(strokeWidth);   //线圆的宽度
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setAntiAlias(true);
        // The full inner track circle is drawn first so the white sweep below can cover part of
        // it.
        canvas.drawCircle(center, center, radiusKnob, p);

        RectF oval2 = new RectF(center - radiusKnob, center - radiusKnob, center + radiusKnob, center + radiusKnob);

        p.setColor(Color.parseColor("#FFFFFFFF"));
        p.setStrokeWidth(strokeWidth + 1);   //线圆的宽度
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        // A white arc, one pixel wider than the track, covers the track clockwise from the top
        // across dotAngle. FILL_AND_STROKE with useCenter false also fills the area between the
        // arc and its chord.
        canvas.drawArc(oval2, -90, dotAngle, false, p);

        // This uses the same clockwise-from-top geometry as the outer dot, on radiusKnob.
        if (dotAngle == 0) {
            dotAngleRad = (dotAngle - 90) * Math.PI / 180;
            knobX = (int) ((radiusKnob) * Math.cos(dotAngleRad)) + center;
            knobY = center + (int) ((radiusKnob) * Math.sin(dotAngleRad));
        } else if (dotAngle > 0 && dotAngle <= 90) {
            dotAngleRad = (dotAngle - 90) * Math.PI / 180;
            knobX = (int) ((radiusKnob) * Math.cos(dotAngleRad)) + center;
            knobY = center + (int) ((radiusKnob) * Math.sin(dotAngleRad));
        } else if (dotAngle > 90 && dotAngle <= 180) {
            dotAngleRad = (dotAngle) * Math.PI / 180;
            knobX = (int) ((radiusKnob) * Math.sin(dotAngleRad)) + center;
            knobY = center - (int) ((radiusKnob) * Math.cos(dotAngleRad));
        } else if (dotAngle > 180 && dotAngle <= 270) {
            dotAngleRad = (dotAngle + 90) * Math.PI / 180;
            knobX = center - (int) ((radiusKnob) * Math.cos(dotAngleRad));
            knobY = center - (int) ((radiusKnob) * Math.sin(dotAngleRad));
        } else if (dotAngle > 270 && dotAngle <= 360) {
            dotAngleRad = (dotAngle + 90) * Math.PI / 180;
            knobX = center - (int) ((radiusKnob) * Math.cos(dotAngleRad));
            knobY = center - (int) ((radiusKnob) * Math.sin(dotAngleRad));
        }

        p.setColor(trackColor);
        p.setStrokeWidth(14);   //线圆的宽度
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        // A radius-7 knob in trackColor marks the leading edge of the white sweep.
        canvas.drawCircle(knobX, knobY, 7, p);

        //中心圆边框
        p.setColor(Color.parseColor("#666666"));
        p.setStrokeWidth(1);   //线圆的宽度
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        // The outline radius is half the measured text width plus 5, e.g. text 70 pixels wide
        // gives a radius of 40.
        canvas.drawCircle(center, center, (int) (textWidth / 2) + 5, p);

    }

    /**
     * 带动画的
     *
     * @param duration --动画持续的时间
     */
    public void setProgressNum(int duration) {
        // Both existing animations are reused and restart from zero with the new duration. Set the
        // percentages first, since each frame reads them.
        progressAnimation.setDuration(duration);
        dotAnimation.setDuration(duration);
        startAnimation(progressAnimation);
        startAnimation(dotAnimation);
    }

    /**
     * A view holds one current animation, so the second startAnimation replaces the first. Because
     * each ProgressAnimation updates both angles, the remaining one drives both rings.
     */
    private void startAnimations() {
        progressAnimation = new ProgressAnimation();
        dotAnimation = new ProgressAnimation();
        progressAnimation.setDuration(3000);
        dotAnimation.setDuration(3000);
        startAnimation(progressAnimation);
        startAnimation(dotAnimation);
    }

    /**
     * A fraction of the full circle: 1 maps to a 360-degree sweep.
     */
    private float percentage;
    private float percentage2;

    public class ProgressAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime runs from 0 to 1. With percentage2 = 0.75, the angle is 135 at the
            // halfway point and ends at 270.
            dotAngle = interpolatedTime * 360 * percentage2;
            arcAngle = interpolatedTime * 360 * percentage;
            // postInvalidate only queues a redraw; onDraw reads the angles set just above.
            postInvalidate();
        }
    }


    @Keep
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        //强制重绘
        invalidate();
    }

    @Keep
    public void setPercentage2(float percentage2) {
        this.percentage2 = percentage2;
        //强制重绘
        invalidate();
    }

    /**
     * The value becomes the stroke width, and it also sets both radii: outer = center − value,
     * inner = center − 3·value.
     */
    public void setRadius(int radius) {
        this.strokeWidth = radius;
    }

    /**
     * The text is only measured, to size the gray center circle.
     */
    public void setText(String text) {
        this.text = text;
    }


}
