/*
 * Draws a looping loading spinner: a round-capped arc on a ring that turns a little each frame
 * while its sweep grows and shrinks between a minimum and a maximum angle. The constructor reads
 * XML attributes through the setters, which clamp angle values. onSizeChanged builds the ring's
 * bounding rectangle, so it must run before the first onDraw. Each onDraw draws one frame through
 * drawArc, which then advances the rotation and sweep state, and calls invalidate to ask for the
 * next frame. startSweep and stopSweep change the sweep range and the mNeedDraw flag; after
 * stopSweep, once the sweep reaches 360 a full static ring is drawn and frames stop.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gm.ultraspeed.R;

/** 一个有旋转作用的扇形加动画环形 */
public class GeekRotateSweepCircle extends View {
    private int mCircleColor;  //画笔颜色
    private float mInnerCircleRadius; // 里面实心圆的半径
    private float mAnnulusWidth; // 环的宽度
    private float mCenterX; // x方向的中心
    private float mCenterY; // y方向的中心
    private int mSweepSpeed; // 画弧的速度 每次画多少度
    private int mRotateSpeed; // 旋转的速度 每次转多少度
    private int mStartAngle; // 开始画弧的角度
    private int mMaxSweepAngle; // 能画的最大角度 最大为 360 
    private int mMinSweepAngle; // 能画的最小角度 最小为0
    private boolean mNeedDraw;  //是否继续画的标志，如果为false则不画。true则继续画

    private int mCurSweepAngle; // 当前画弧的角度
    private float mCurRotateAngel; // 当前旋转的角度
    /**
     * Holds INCREASING_STATE (1) or DECREASING_STATE (-1); drawArc multiplies mSweepSpeed by it,
     * so the sweep moves up or down by the same step.
     */
    private int mIsIncreasing; // 是否正在增长 用于上面的 mCurSweepAngle 
    private static final int INCREASING_STATE = 1;
    private static final int DECREASING_STATE = -1;
    /**
     * Square bounds of the ring, set only in onSizeChanged, which must run before the first
     * onDraw.
     */
    private RectF mAnnulusRect; // 定义一个环形矩形
    
    public GeekRotateSweepCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GeekRotateSweepCircle);
        setCircleColor(ta.getColor(R.styleable.GeekRotateSweepCircle_circleColor, Color.BLACK));
        setInnerCircleRadius(ta.getDimension(R.styleable.GeekRotateSweepCircle_innerCircleRadius, 100.0F));
        setAnnulusWidth(ta.getDimension(R.styleable.GeekRotateSweepCircle_annulusWidth, 10.0F));
        setSweepSpeed(ta.getInt(R.styleable.GeekRotateSweepCircle_sweepSpeed,5));
        setRotateSpeed(ta.getInt(R.styleable.GeekRotateSweepCircle_rotateSpeed,5));
        setStartAngle(ta.getInt(R.styleable.GeekRotateSweepCircle_startAngle,0));
        setMaxSweepAngle(ta.getInt(R.styleable.GeekRotateSweepCircle_maxSweepAngle,360));
        // The defaults of 270 and 360 make the arc pulse between three quarters and a full circle
        // until startSweep switches the range to 0 to 270.
        setMinSweepAngle(ta.getInt(R.styleable.GeekRotateSweepCircle_minSweepAngle,270));
        ta.recycle();
        
        // While mNeedDraw is true, onDraw keeps calling invalidate, so the animation runs from the
        // first frame without a call to startSweep.
        mNeedDraw = true;
        mCurSweepAngle = 0;
        mCurRotateAngel = 0;
        mIsIncreasing = INCREASING_STATE;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division happens before the float assignment: a width of 241 gives a centre of
        // 120, not 120.5.
        mCenterX = getMeasuredWidth()/2;
        mCenterY = getMeasuredHeight()/2;
        // The stroke is centred on this rect's edge, so it reaches mAnnulusWidth / 2 beyond it;
        // the wrap_content size leaves room for that.
        mAnnulusRect = new RectF(mCenterX -mInnerCircleRadius- mAnnulusWidth,mCenterY - mInnerCircleRadius- mAnnulusWidth,mCenterX + mInnerCircleRadius + mAnnulusWidth,mCenterY + mInnerCircleRadius + mAnnulusWidth);
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
            
    }

    //测量宽度
    private int measureWidth(int widthMeasureSpec) {
        int specSize ;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST: // warp_content
                // The wrap_content size is 2*(radius+width) + 2*width; with the defaults 100 and
                // 10 that is 240 px. The value is used as is, whatever size the parent allows.
                specSize = (int) ((mInnerCircleRadius + mAnnulusWidth) * 2.0F + mAnnulusWidth * 2.0F);
                break;
            case MeasureSpec.EXACTLY: // match_parent /精确值
                specSize = size;
                break;
            // UNSPECIFIED lands here and yields 0.
            default:
                specSize = 0;
                break;
        }
        return specSize;
    }

    //测量高度
    private int measureHeight(int heightMeasureSpec) {
        int specSize;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST: // warp_content
                // Same formula as measureWidth, so under wrap_content the view is square.
                specSize = (int) ((mInnerCircleRadius + mAnnulusWidth) * 2.0F + mAnnulusWidth * 2.0F);
                break;
            case MeasureSpec.EXACTLY: // match_parent /精确值
                specSize = size;
                break;
            default:
                specSize = 0;
                break;
        }
        return specSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawArc(canvas);
        super.onDraw(canvas);
        // This is checked after drawArc has advanced the state, so mCurSweepAngle already holds
        // the next frame's value. Once the view is stopped and that value is 360 or more, the full
        // ring is drawn over this frame's arc and invalidate is skipped, which ends the frame
        // loop.
        if(!mNeedDraw && mCurSweepAngle >= 360){
            drawAAnnulu(canvas);
        }else{
            invalidate();
        }
    }
    
    // 画圆弧
    private void drawArc(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(mCircleColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mAnnulusWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(mAnnulusRect, mStartAngle + mCurRotateAngel, mCurSweepAngle, false,paint);
        //画完后设置下一次的一些状态
        if (mCurRotateAngel >= 360) {
            mCurRotateAngel = 0;
        }
        mCurRotateAngel += mRotateSpeed;
        
        // Direction flips only at the bounds. With min 0, max 270 and step 5, the sweep climbs 0,
        // 5, …, 270 and then falls back to 0. When both bounds are 360, any sweep below 360 keeps
        // increasing.
        if (mCurSweepAngle >= mMaxSweepAngle) {
            mIsIncreasing = DECREASING_STATE;
        } else if (mCurSweepAngle <= mMinSweepAngle) {
            mIsIncreasing = INCREASING_STATE;
        }
        mCurSweepAngle += mSweepSpeed * mIsIncreasing;
        // While the sweep shrinks, the start moves forward by the same step the sweep loses. The
        // arc's leading end therefore stays put relative to the rotation while the trailing end
        // catches up.
        if (mIsIncreasing == DECREASING_STATE) {
            mStartAngle += mSweepSpeed;
        }
    }
    
    // 画环形
    private void drawAAnnulu(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(mCircleColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mAnnulusWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(mAnnulusRect, 0, 360, false,paint);
    }
    
    /** 控制开始 */
    public void startSweep(){
        // Calling invalidate restarts the frame loop if stopSweep had ended it.
        setMinSweepAngle(0);
        setMaxSweepAngle(270);
        mNeedDraw = true;
        invalidate();
    }
        
    /** 控制停止 */
    public void stopSweep(){
        // With both bounds at 360 the sweep only grows, so onDraw reaches its stop condition.
        setMinSweepAngle(360);
        setMaxSweepAngle(360);
        mNeedDraw = false;
        invalidate();
    }
    
    /** 获得画笔颜色 */
    public int getCircleColor() {
        return mCircleColor;
    }
    
    /** 设置画笔颜色 */
    public void setCircleColor(int mCircleColor) {
        this.mCircleColor = mCircleColor;
    }
    
    /** 获得内部实心圆的半径 */
    public float getInnerCircleRadius() {
        return mInnerCircleRadius;
    }
    
    /** 设置内部实心圆的半径 */
    public void setInnerCircleRadius(float mInnerCircleRadius) {
        this.mInnerCircleRadius = mInnerCircleRadius;
    }

    /** 获得环形宽度 */
    public float getAnnulusWidth() {
        return mAnnulusWidth;
    }
    
    /** 设置环形宽度 */
    public void setAnnulusWidth(float mAnnulusWidth) {
        this.mAnnulusWidth = mAnnulusWidth;
    }
    
    /** 获得画弧的速度 */
    public int getSweepSpeed() {
        return mSweepSpeed;
    }
    
    /** 设置画弧的速度 */
    public void setSweepSpeed(int mSweepSpeed) {
        this.mSweepSpeed = adjustAngeleValue(mSweepSpeed);
    }
    
    /**获得旋转的速度 */
    public int getRotateSpeed() {
        return mRotateSpeed;
    }
    
    /** 设置旋转的速度 */
    public void setRotateSpeed(int mRotateSpeed) {
        this.mRotateSpeed = adjustAngeleValue(mRotateSpeed);
    }
    
    /** 获得开始画弧的初始位置角度 */
    public int getStartAngle() {
        return mStartAngle;
    }
    
    /** 设置开始位置的角度 */
    public void setStartAngle(int mStartAngle) {
        this.mStartAngle = adjustAngeleValue(mStartAngle);
    }    
       
    /** 获得可以画弧的最大角度 */
    public int getMaxSweepAngle() {
        return mMaxSweepAngle;
    }
    
    /** 设置可以画弧的最大角度 */
    public void setMaxSweepAngle(int mMaxSweepAngle) {
        this.mMaxSweepAngle = adjustAngeleValue(mMaxSweepAngle);
    }

    /** 获得可以画弧的最小角度 */
    public int getMinSweepAngle() {
        return mMinSweepAngle;
    }
    
    /** 设置可以画弧的最小角度 */
    public void setMinSweepAngle(int mMinSweepAngle) {
        this.mMinSweepAngle = adjustAngeleValue(mMinSweepAngle);
    }
    
    /** 矫正角度的值 */
    private int adjustAngeleValue(int angle){
        if(angle < 0){
            angle = 0;
        }else if(angle > 360){
            angle = angle % 360;
        }
        return angle;
    }
}
