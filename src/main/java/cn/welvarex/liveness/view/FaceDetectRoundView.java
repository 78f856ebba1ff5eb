/*
 * A custom View that darkens everything except a centered circle whose radius is 35% of the
 * smaller side. It draws a white ring on the circle and an orange arc that grows clockwise from
 * the top with the face proportion. The current motion text goes above the circle and the error
 * tip below it. onSizeChanged fixes the circle's geometry, and each setter stores its value and
 * calls invalidate to redraw. The status value is only stored for callers and does not affect
 * drawing.
 */
package cn.welvarex.liveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 检测页面的遮罩：中间留出圆形人脸框，框上方显示当前动作提示，框下方显示错误提示，
 * 框边的弧表示人脸占比。
 */
public class FaceDetectRoundView extends View {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProportionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMotionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private final Rect mFaceRoundRect = new Rect();

    // -1 未开始，0 检测中，1 显示结果，2 结束
    private int mCurrentStatus = -1;
    private String mCurrentMotion = "";
    private String mErrorTip = "";
    private float mFaceProportion;

    public FaceDetectRoundView(Context context) {
        this(context, null);
    }

    public FaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMaskPaint.setColor(0x99000000);
        // EVEN_ODD turns the circle, drawn inside the full rectangle, into a hole in the mask.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mRingPaint.setColor(Color.WHITE);
        mProportionPaint.setStyle(Paint.Style.STROKE);
        mProportionPaint.setStrokeWidth(3 * density);
        mProportionPaint.setColor(0xFFFF8800);
        mMotionPaint.setColor(Color.WHITE);
        mMotionPaint.setTextSize(20 * density);
        mMotionPaint.setTextAlign(Paint.Align.CENTER);
        mTipPaint.setColor(0xFFFF8800);
        mTipPaint.setTextSize(16 * density);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 1080x1920 view gives radius 378 and a circle box from (162,582) to
        // (918,1338).
        int radius = (int) (Math.min(w, h) * 0.35f);
        mFaceRoundRect.set(w / 2 - radius, h / 2 - radius, w / 2 + radius, h / 2 + radius);
        // The path is rebuilt on each size change, so the hole follows the new layout.
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, w, h, Path.Direction.CW);
        mMaskPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mMaskPath, mMaskPaint);
        RectF round = new RectF(mFaceRoundRect);
        canvas.drawOval(round, mRingPaint);
        if (mFaceProportion > 0) {
            // The sweep is 360 times the proportion, capped at 1, starting from -90 (the top). For
            // example, 0.5 draws the right half, clockwise.
            canvas.drawArc(round, -90, 360 * Math.min(1f, mFaceProportion), false, mProportionPaint);
        }
        // The motion baseline sits 1.5 motion-text heights above the circle, and the tip baseline
        // sits 2.25 heights below it.
        float gap = mMotionPaint.getTextSize() * 1.5f;
        canvas.drawText(mCurrentMotion, mFaceRoundRect.centerX(), mFaceRoundRect.top - gap, mMotionPaint);
        canvas.drawText(mErrorTip, mFaceRoundRect.centerX(), mFaceRoundRect.bottom + gap * 1.5f, mTipPaint);
    }

    /**
     * @return 人脸框在本 View 中的位置，布局前为空
     */
    public Rect getFaceRoundRect() {
        // Returns a copy, in this View's coordinates rather than the screen's, so callers cannot
        // move the stored box.
        return new Rect(mFaceRoundRect);
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    public void setCurrentStatus(int status) {
        mCurrentStatus = status;
    }

    public void setCurrentMotion(String motion) {
        mCurrentMotion = motion == null ? "" : motion;
        // Showing a new motion clears any earlier error tip.
        mErrorTip = "";
        invalidate();
    }

    public void setFaceProportion(float faceProportion) {
        mFaceProportion = faceProportion;
        invalidate();
    }

    public void setErrorTip(String errorTip) {
        mErrorTip = errorTip == null ? "" : errorTip;
        invalidate();
    }
}
