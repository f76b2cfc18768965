/*
 * Draws a loading bitmap with a ring around it and a clockwise arc whose sweep is progress over
 * max. Sizes are fixed in the constructor from the bitmap plus a 70 dp margin, and colours, ring
 * width, max and style come from RoundProgressBar attributes. setProgress may be called from any
 * thread and redraws through postInvalidate.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import viva.jcwb.R;

public class ImageRoundProgress extends View 
{
    private int max = 0; 
    private int progress = 0 ;
    boolean isHideTextProgress = false;
    private int roundColor;
    private int roundProgressColor;
    private Paint paint = new Paint();
    private float roundWidth;
    private int style;
    /**
     * Display size in pixels; onDraw uses half of each as the centre, so the drawing lines up with
     * the view's centre only when the view spans the display from its top-left corner.
     */
    private int sw = this.getResources().getDisplayMetrics().widthPixels;
    private int sh = this.getResources().getDisplayMetrics().heightPixels;
    private int width, height;
    private Bitmap mBitmap;
    private int mMargin;
    private int mBitmapWidth;
    private int mBitmapHeight;

    public static final int STROKE = 0;
    public static final int FILL = 1;
    
    public ImageRoundProgress(Context context) {
        this(context, null);
    }
    
    public ImageRoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ImageRoundProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.night_img_loading);
        mBitmap.setDensity(this.getResources().getDisplayMetrics().densityDpi);
        mMargin = (int) (this.getResources().getDisplayMetrics().density * 70);
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        // Ring diameter is the larger of bitmap width and height plus the margin, e.g. a 100 x 80
        // px bitmap at density 2 gives max(240, 220) = 240 px.
        width = mBitmapWidth + mMargin;
        height = mBitmapHeight + mMargin;
        width = Math.max(width, height);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        
       //获取自定义属性和默认值  
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.parseColor("#2d2d2d"));
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLACK);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_rmax, 100);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
        mTypedArray.recycle();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); 

        /**
         * 画最外层的大圆环
         */
        int centrex = sw/2; //获取圆心的x坐标 
        int centery = sh/2;
        canvas.drawBitmap(mBitmap, centrex - (mBitmapWidth / 2), centery - (mBitmapHeight / 2), paint);
        // The radius keeps the stroke's outer edge at width / 2, e.g. 240 px with a 5 px stroke
        // gives int(117.5) = 117.
        int radius = (int) (width / 2  - roundWidth / 2); //圆环的半径 
        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心 
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿 
        canvas.drawCircle(centrex, centery, radius, paint); //画出圆环 

        /**
         * 画圆弧 ，画圆环的进度
         */
        paint.setStrokeWidth(0);
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度  
        paint.setColor(roundProgressColor);  //设置进度的颜色  
        RectF oval = new RectF(centrex - radius, centery - radius, centrex 
        		+ radius, centery + radius);  //用于定义的圆弧的形状和大小的界限  

        paint.setStyle(Paint.Style.STROKE);
        if (max > 0) {
        	// Sweep runs clockwise from 12 o'clock, truncated to whole degrees, e.g. progress 25
        	// of 100 gives 90; max 0 draws no arc.
        	canvas.drawArc(oval, -90, (int) (360 * ((double) progress / max)), false, paint);  //根据进度画圆弧  
        }
    }
    
    public synchronized long getMax() {
    	return max;
    }
    
    /**
     * 设置进度的最大值 
     * @param max
     */
    public synchronized void setMax(int max) {
        // Negative values are ignored; the view is not redrawn here.
        if(max >= 0){  
        	this.max = max;
        }  
    }
    /**
     * 
     * @return 进度
     */
    public synchronized long getProgress() {
    	return progress;
    }
    
    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步  
     * 刷新界面调用postInvalidate()能在非UI线程刷新  
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Negative progress throws; values above max are clamped, e.g. 150 with max 100 stores
        // 100.
        if(progress < 0){
        	throw new IllegalArgumentException("progress not less than 0");  
        }          
        if(progress > max){
        	progress = max;
        }  
        if(progress <= max){
        	this.progress = progress;
            // postInvalidate lets this run off the UI thread.
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * Colour and width setters take effect on the next redraw; they do not invalidate the view.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
    
    public void hideTextProgress(){
    	isHideTextProgress = true;
    }
 
    public void showTextProgress(){
    	isHideTextProgress = false;
    }
}
