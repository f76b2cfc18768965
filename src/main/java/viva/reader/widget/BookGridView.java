/*
 * Turns a four-column grid of interest items into a reorderable list: a long press lifts an item
 * into a floating copy that follows the finger, and the adapter entries are exchanged as it passes
 * over other cells. dispatchTouchEvent records the press point and schedules mLongClickRunnable.
 * If the finger stays inside the item for the delay, the runnable snapshots the item's text view
 * into a bitmap, adds it as an overlay window and sets isDrag. onTouchEvent then moves the
 * overlay, swaps through onDragItem and onSwapItem, and on release removes the overlay and redraws
 * the adapter. Drag state is shared with InterestConfig's static handler and fields, and
 * setNoSwapNum and setmItemNoMove fix the leading positions that cannot move.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.adapter.BookAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.util.VivaLog;
import viva.reader.widget.IListener.IGotFocusListener;

public class BookGridView extends GridView {
	/**
	 * OnMove uses this to find each cell's row (position / 4) and column (position % 4) when
	 * choosing animation offsets, so it must match the grid's real column count.
	 */
	public static final int NCOLUMNS = 4;
	
	/**
	 * Last touch point in grid coordinates during a drag; only onTouchEvent writes these, because
	 * dispatchTouchEvent's ACTION_MOVE declares locals with the same names, and mScrollRunnable
	 * reads moveY.
	 */
	private int moveX;
	private int moveY;
	private Context context;
	/**
	 * Positions at or below this value are never swap targets; the constructor's -1 lets any
	 * position be a target, and 0 also makes onMeasure expand the grid.
	 */
	private int mNoSwapNum;
	
	/**
	 * 长按的时间
	 */
	private long dragResponseMS =  600;
	/**
	 * Set by the long-press runnable once the overlay exists and cleared on release; onTouchEvent
	 * only runs its drag handling while it is true.
	 */
	private boolean isDrag = false;
	private int mDownX;
    private int mDownY;
    /**
     * Offset of the press point inside the pressed item, used by createDragImage to put the
     * overlay's corner on the item's corner rather than under the finger.
     */
    private int mPoint2ItemTop;
    private int mPoint2ItemLeft;
    /**
     * Raw screen coordinate minus grid coordinate at the press, i.e. where the grid's origin lies
     * on screen.
     */
    private int mOffset2Top;
    private int mOffset2Left;
    /**
     * Subtracted from the overlay's y in createDragImage.
     */
    private int mStatusHeight;
    /**
     * Set on each press to a quarter and three quarters of the grid height; with a height of 800
     * they are 200 and 600, and mScrollRunnable scrolls while moveY is outside that band.
     */
    private int mDownScrollBorder;
    private int mUpScrollBorder;
    
    /**
     * In OnMove, the position of the cell whose animation is being built.
     */
    private int holdPosition;
    private int dropPosition;
    private View mStartDragItemView = null;
    
    private Bitmap mDragBitmap;
    
    /**
     * Enlarges the overlay relative to the snapshot: a 100 x 40 bitmap becomes a 120 x 48 window.
     */
    private double dragScale = 1.2;
 // 删除标志位
    private boolean ifDeleteable = false;
    
    /**
     * Chooses the measuring mode in onMeasure: 101 expands to full content height, 102 and 103
     * measure normally.
     */
    private int fromTab = 0;

    /**
     * Positions up to this value cannot start a drag; the default 1 keeps positions 0 and 1 fixed.
     */
    private int mItemNoMove=1;//判断拖动item距离最上方的距离
    /**
     * 删除拖动item时背景图片
     */
    private ImageView dragDelIv;
    
	/**
	 * Forwards RESTORE and PRESS as codes 13 and 8 to InterestConfig.mHandler; it is also the
	 * queue the long-press and scroll runnables are posted to and removed from.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
            case RESTORE:	
                VivaLog.d("BookGridView","RESTORE");
                InterestConfig.mHandler.sendEmptyMessage(13);
                break;
            case PRESS:
                VivaLog.d("BookGridView","PRESS");
                InterestConfig.mHandler.sendEmptyMessage(8);
				break;
            default:
                break;
            }
		};
	};
   	
	/**
	 * Runs only if the press lasted getDragResponseMS without being cancelled by leaving the item
	 * or lifting the finger.
	 */
	private Runnable mLongClickRunnable = new Runnable() {
	    
        @SuppressLint("ResourceAsColor")
		public void run() {
            InterestConfig.mHandler.sendEmptyMessage(8);
            
            // A fixed leading position or the "more" cell never lifts; the listener just gets 2.
            if (mDragPosition <= mItemNoMove ||isMore(dragTextView)) {
            	mFocusListener.OnGotFocusListener(2);
            }else {
            	String text = dragTextView.getText().toString();
            	if (TextUtils.isEmpty(text)) {
                	mFocusListener.OnGotFocusListener(2);
            	}else {
            		// Hides the item's iv_insert_redmine image before the snapshot so it is not in
            		// the bitmap.
            		dragImageView.setVisibility(View.GONE);
            		
            		if (mDragPosition > mItemNoMove && !TextUtils.isEmpty(text)&&!isMore(dragTextView)) {
            			InterestConfig.mHandler.sendEmptyMessage(6);
            		}
            		// Marking the text view selected and disabled and publishing the position
            		// through InterestConfig.holdPosition lets other code find the held cell.
            		dragTextView.setSelected(true);
            		dragTextView.setEnabled(false);
            		InterestConfig.holdPosition = mDragPosition;
            		mFocusListener.OnGotFocusListener(0);
            		// The plain background is applied before the snapshot so the floating copy
            		// shows the normal look, while the dotted frame set afterwards stays on the
            		// cell left behind.
            		if(VivaApplication.config.isNightMode()){
                		dragTextView.setBackgroundResource(R.drawable.channel_default_night);
                	}else{
                		dragTextView.setBackgroundResource(R.drawable.channel_default);
                	}
            		// The cache is destroyed first so a stale cache is not reused, and the bitmap
            		// is copied because the cache is destroyed again right after.
            		dragTextView.destroyDrawingCache();
            		dragTextView.setDrawingCacheEnabled(true);
            		mDragBitmap = Bitmap.createBitmap(dragTextView .getDrawingCache());
            		dragTextView.destroyDrawingCache();
            		isDrag = true;
            		// Uses the press point saved at ACTION_DOWN, so the overlay first appears
            		// exactly over the item.
            		createDragImage(mDragBitmap, mDownX, mDownY);
            		InterestConfig.isMove = true;
            		// 加上指示"可拖动"的图片
            		if(VivaApplication.config.isNightMode()){
                		dragTextView.setBackgroundResource(R.drawable.channel_dot_frame_night);
                	}else{
                		dragTextView.setBackgroundResource(R.drawable.channel_drag_dot_frame);
                	}
            	}
        }
            
        }
              
    };

    /**
     * Read in onMeasure, so it needs to be set before the grid is laid out.
     */
    public void setFromTab(int fromTab) {
		this.fromTab = fromTab;
	}

	public BookGridView(Context context) {
        this(context, null);
    }
    
    public BookGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * getStatusHeight casts the context to Activity, so this view must be inflated with an
     * Activity context or construction throws ClassCastException.
     */
    public BookGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // "window" is the value of Context.WINDOW_SERVICE; the manager hosts the floating drag
        // copy.
        mWindowManager = (WindowManager) context.getSystemService("window");
        mStatusHeight = getStatusHeight(context);
        InterestConfig.isMove = false;
        mNoSwapNum=-1;
    }
  
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }
    
    /**
     * In edit mode a press lifts after 300 ms instead of the configured delay (600 ms by default).
     */
    public long getDragResponseMS() {
    	return isEdite ? 300 : dragResponseMS;
    }

    /**
     * True while OnMove's cell animations run; onTouchEvent skips onDragItem until they finish.
     */
    boolean isMoving = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            		isMoving = false;
                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();
                    // A press on a gap or below the last item gives INVALID_POSITION, and then no
                    // timer is armed.
                    mDragPosition = pointToPosition(mDownX, mDownY);
                    if (mDragPosition == AdapterView.INVALID_POSITION) {
                        return super.dispatchTouchEvent(ev);
                    }
                    // When the item's text is non-empty the same runnable is posted again below;
                    // removeCallbacks clears every pending post of it, so both are cancelled
                    // together.
                    mHandler.postDelayed(mLongClickRunnable, getDragResponseMS());
                    // getChildAt takes a child index, so the first visible position is subtracted
                    // from the adapter position.
                    mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
                    mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
                    mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
                    // Raw coordinate minus local coordinate gives the grid's screen offset, needed
                    // to place the overlay window, which lives in screen space.
                    mOffset2Top = (int) (ev.getRawY() - mDownY);
                    mOffset2Left = (int) (ev.getRawX() - mDownX);
                    // Recomputed on every press so the scroll band follows the grid's current
                    // height.
                    mDownScrollBorder = getHeight() / 4;
                    mUpScrollBorder = getHeight() * 3 / 4;
                    dragTextView = (TextView) mStartDragItemView.findViewById(R.id.tv_interest_item);
                    dragImageView = (ImageView) mStartDragItemView.findViewById(R.id.iv_insert_redmine);
                    dragDelIv = (ImageView) mStartDragItemView.findViewById(R.id.interest_del_iv);
                    if (dragTextView != null) {
                    	 	String name = dragTextView.getText().toString();
                    	 	if (!TextUtils.isEmpty(name)) {
                    	 		mHandler.postDelayed(mLongClickRunnable, getDragResponseMS());
                       }
				}
            break;
                
            case MotionEvent.ACTION_MOVE:
            		int moveX = (int) ev.getX();
                    int moveY = (int) ev.getY();
                    // 移出按下的item边界时移除长按任务
                    if (!isTouchInItem(mStartDragItemView, moveX, moveY)) {
                        mHandler.removeCallbacks(mLongClickRunnable);
                    }
                    break;
              
                 case MotionEvent.ACTION_UP:
                 case MotionEvent.ACTION_CANCEL:
                	 isMoving = false;
                	 
                 // Lifting or cancelling stops both a pending long press and any autoscroll loop.
                 mHandler.removeCallbacks(mLongClickRunnable);
                 mHandler.removeCallbacks(mScrollRunnable);
                 break;
             }
             return super.dispatchTouchEvent(ev);
         }
     
     
    /**
     * 判断我们移动的点是否在item边界内
     */
    private boolean isTouchInItem(View dragView, int x, int y) {
        // Compares against getLeft/getTop, which are relative to the grid, so x and y must be grid
        // coordinates; edges count as inside, e.g. left 100 and width 50 accept x from 100 to 150.
        if (dragView == null) {
            return false;
        }
        int leftOffset = dragView.getLeft();
        int topOffset = dragView.getTop();
        if (x < leftOffset || x > leftOffset +dragView.getWidth()) {
            return false;
        }
        
        if (y < topOffset || y > topOffset + dragView.getHeight()) {
            return false;
        }
        
        return true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if(fromTab == 101){
    		// A very large AT_MOST height lets the grid measure every row at full height, so all
    		// items show when it sits inside a scrolling parent.
    		int expandSpec = MeasureSpec.makeMeasureSpec(536870911,MeasureSpec.AT_MOST); 
    		super.onMeasure(widthMeasureSpec, expandSpec); 
    	}else if(fromTab == 102){
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
    	}else if(fromTab == 103){
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
    	}else if(mNoSwapNum==0){
    		int expandSpec = MeasureSpec.makeMeasureSpec(536870911,MeasureSpec.AT_MOST); 
    		super.onMeasure(widthMeasureSpec, expandSpec); 
    	}else{
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
    
    
    
    /**
     * Adapter position of the item being dragged; moved to the target after each exchange so the
     * next swap starts from the item's new place.
     */
    private int mDragPosition;
    /**
     * Overlay view added to the window manager; null whenever no floating copy is shown.
     */
    private ImageView mDragImageView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private TextView dragTextView;
    private ImageView  dragImageView;
    
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // Only while a drag is active and the overlay exists does this view take the gesture;
	    // otherwise normal GridView scrolling and clicks apply.
	    if (isDrag && mDragImageView != null&&mDragPosition!=AdapterView.INVALID_POSITION ) {
	        int x = (int) ev.getX();
	        int y = (int) ev.getY();
	        switch (ev.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                  isMoving = false;
	            break;
	            case MotionEvent.ACTION_MOVE:
	            	 	InterestConfig.isMove = true;
	                 // Raw coordinates are used because the overlay is positioned in screen space.
	                 onDrag((int)ev.getRawX(), (int)ev.getRawY());
	                 moveX = (int) ev.getX();
	                 moveY = (int) ev.getY();
	                 // Swapping waits while animated cell moves are running, so positions are not
	                 // changed under them.
	                 if (!isMoving) {
	                	 onDragItem(x, y);
					}
	                 if (pointToPosition(moveX, moveY) != AdapterView.INVALID_POSITION) {
	                }
	            break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	                isMoving = false;
	                onDrop(x, y);
	                // Lets parent views intercept touches again now that the drag is over.
	                requestDisallowInterceptTouchEvent(false);
	                dragDelIv.setVisibility(View.GONE);
	                InterestConfig.isMove = false;
	                mFocusListener.OnGotFocusListener(2);
	                // When deletion is enabled the dragged position is sent as arg1 with code 5 to
	                // InterestConfig.mHandler.
	                if (ifDeleteable)  {
                		// 删除
                		Message msg = Message.obtain();
                		msg.arg1 = mDragPosition;
                		msg.what = 5;
                		InterestConfig.mHandler.sendMessage(msg);
	                }
                    isDrag = false;
                    mHandler.sendEmptyMessageDelayed(BOTTOM_HIGHT, 500);
            break;
       default:
        break;
      }
     // Consuming every drag event keeps the GridView from scrolling or firing clicks during the
     // drag.
     return true; 
    }
   return super.onTouchEvent(ev); 
  }
	
    /**
     * 	创建拖动的镜像
     * @param bitmap
     * @param downX
     * 		按下的点相对父控件的X坐标
     * @param downY
     * 		按下的点相对父控件的y坐标
     */
    private synchronized void createDragImage(Bitmap bitmap, int downX, int downY) {
        // Removing any earlier overlay first keeps at most one floating copy in the window.
        removeDragImage();
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;  	// 图片之外的其他地方透明
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The result is the item's left edge on screen: item at grid x 40, press at 70 gives
        // mPoint2ItemLeft 30; with the grid at screen x 10, mOffset2Left is 10 and x = 70 - 30 +
        // 10 = 50.
        mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
        mWindowLayoutParams.alpha = 1.0f;     // 透明度
        mWindowLayoutParams.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // These explicit sizes replace the WRAP_CONTENT values set just above.
        mWindowLayoutParams.width=(int)(dragScale*bitmap.getWidth());
        mWindowLayoutParams.height=(int)(dragScale*bitmap.getHeight());
        // Not focusable and not touchable, so the overlay never steals the touches the grid needs
        // to keep the drag going.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
    }
     
    /**
     * 清除拖动的镜像
     */
    public void removeDragImage() {
        // Public so callers can clear the overlay; after removal the field is cleared, so a second
        // call does nothing.
        if (mDragImageView != null ) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }
     
    /**
     * 拖动item，在里面实现了拖动过程中的其他动画
     */
    private void onDragItem(int moveX, int moveY) {
    	 // 移动
    	 onSwapItem(moveX, moveY);
         // Each move first attempts a swap and then starts the edge-scroll loop, which stops
         // itself once the finger is back in the middle band.
         mHandler.post(mScrollRunnable);
    }
     
    int tempPosition;
    /**
     * 交换item,并且控制item之间的显示与隐藏效果
     */
    private synchronized void onSwapItem(int moveX, int moveY) {
    	// pointToPosition gives an adapter position, but getChildAt takes a child index, so the
    	// first visible position is taken off before a child is read.
    	tempPosition = pointToPosition(moveX, moveY);
        dropPosition = tempPosition;
        
        // A target must lie past the no-swap limit, differ from the current drag position and be a
        // real position.
        if (tempPosition > mNoSwapNum && tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION ) {
        	
        	// 如果目标位置越界 或 目标位置显示的是"more"或空,就不移动
        	if (tempPosition - getFirstVisiblePosition() < getChildCount()) {
        		View view = getChildAt(tempPosition - getFirstVisiblePosition());
    			if (view == null) {
    				return;
    			}
    			
    			TextView text_item = (TextView)view.findViewById(R.id.tv_interest_item);
    			if (text_item == null) {
    				return;
    			}
        		String s = text_item.getText().toString();
            	// 如果是more或空的位置就不移动
    			if (TextUtils.isEmpty(s)||isMore(text_item)) {
    				return;
    			}
    		}else {
    			// For targets past the children, fixed child indexes near the end are checked
    			// depending on the child count, and the last visible position is never taken; with
    			// 36 children, the second-to-last position checks child 34.
    			if (getChildCount() >= 36) {
    				if (tempPosition == getLastVisiblePosition()) {
						return;
					}else if (tempPosition == getLastVisiblePosition()-1) {
						View view = getChildAt(34);
						if (view == null) {
							return;
						}
						TextView text_item = (TextView)view.findViewById(R.id.tv_interest_item);
						if (text_item == null) {
							return;
						}
		        		String s = text_item.getText().toString();
		            	// 如果是more或空的位置就不移动
		    			if (TextUtils.isEmpty(s)||isMore(text_item)) {
							return;
						}
					}else if (tempPosition == getLastVisiblePosition()-2) {
						View view = getChildAt(33);
						if (view == null) {
							return;
						}
						TextView text_item = (TextView)view.findViewById(R.id.tv_interest_item);
						if (text_item == null) {
							return;
						}
		        		String s = text_item.getText().toString();
		            	// 如果是more或空的位置就不移动
		    			if (TextUtils.isEmpty(s)||isMore(text_item)) {
							return;
						}
					}else if (tempPosition == getLastVisiblePosition()-3) {
						View view = getChildAt(32);
						if (view == null) {
							return;
						}
						TextView text_item = (TextView)view.findViewById(R.id.tv_interest_item);
						if (text_item == null) {
							return;
						}
		        		String s = text_item.getText().toString();
		            	// 如果是more或空的位置就不移动
		    			if (TextUtils.isEmpty(s)||isMore(text_item)) {
							return;
						}
					}
				}else if(getChildCount() <= 32) {
					if (tempPosition == getLastVisiblePosition()) {
						return;
					}else if (tempPosition == getLastVisiblePosition()-1) {
						View view = getChildAt(30);
						if (view == null) {
							return;
						}
						TextView text_item = (TextView)view.findViewById(R.id.tv_interest_item);
						if (text_item == null) {
							return;
						}
		        		String s = text_item.getText().toString();
		            	// 如果是more或空的位置就不移动
		    			if (TextUtils.isEmpty(s)||isMore(text_item)) {
							return;
						}
					}else if (tempPosition == getLastVisiblePosition()-2) {
						View view = getChildAt(29);
						if (view == null) {
							return;
						}
						TextView text_item = (TextView)view.findViewById(R.id.tv_interest_item);
						if (text_item == null) {
							return;
						}
		        		String s = text_item.getText().toString();
		            	// 如果是more或空的位置就不移动
		    			if (TextUtils.isEmpty(s)||isMore(text_item)) {
							return;
						}
					}else if (tempPosition == getLastVisiblePosition()-3) {
						View view = getChildAt(28);
						if (view == null) {
							return;
						}
						TextView text_item = (TextView)view.findViewById(R.id.tv_interest_item);
						if (text_item == null) {
							return;
						}
		        		String s = text_item.getText().toString();
		            	// 如果是more或空的位置就不移动
		    			if (TextUtils.isEmpty(s)||isMore(text_item)) {
							return;
						}
					}
				}
			}
        	
        	// The listener removes itself on the next pre-draw pass and returns true so that frame
        	// is drawn.
        	final ViewTreeObserver observer = getViewTreeObserver();
        	observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    return true;
                }
            });
        	   BookAdapter mDragAdapter = (BookAdapter)getAdapter();
               // The adapter exchanges the two entries, and mDragPosition and
               // InterestConfig.holdPosition follow the item to its new position.
               mDragAdapter.exchange(mDragPosition, tempPosition);
               mDragPosition = tempPosition;
               InterestConfig.holdPosition = mDragPosition;
        }
    }
    
    /**
     * Animated variant of a swap: every cell between the drag position and the cell under (x, y)
     * slides one place toward the gap, and the adapter exchange happens when the last of these
     * animations ends.
     */
    public void OnMove(int x,int y,int startPosition){
		int dPosition = pointToPosition(x,y);
		if(dPosition>mNoSwapNum && dPosition != AdapterView.INVALID_POSITION && dPosition != mDragPosition){
			dropPosition = dPosition;
			int movecount = 0;
			// Signed number of steps to the target; dragging from 5 to 8 gives 3, so cells 6, 7
			// and 8 each slide back one place.
			if(mDragPosition == startPosition || mDragPosition != dropPosition){
				movecount = dropPosition - mDragPosition;
			}
			
			if(movecount==0){
				return;
			}
			
			int movecount_abs = Math.abs(movecount);
			
			if(dPosition == mDragPosition){
				return;
			}
			((ViewGroup)this.getChildAt(mDragPosition)).setVisibility(View.INVISIBLE);
			
			 //如果向右做下移动，则向左做上移动一个单元格距离
            float x_vlaue = 20.0F/mWindowLayoutParams.width + 1;
            float y_vlaue = 20.0F/mWindowLayoutParams.height +1;
            float to_x = 0;
            float to_y = 0;
			 for(int i=0;i<movecount_abs;i++){
                 if(movecount > 0){
                     holdPosition = mDragPosition+i+1;
                     // Moving forward, a cell in the dragged item's row or mid-row slides left one
                     // cell, while a cell at the start of a row wraps to the previous row's end:
                     // right three cells and up one row (drag 3, hold 4 gives 4 % 4 == 0).
                     if(mDragPosition/NCOLUMNS == holdPosition/NCOLUMNS){
                         to_x = -x_vlaue;
                         to_y = 0;
                     }else if(holdPosition %NCOLUMNS == 0){
                         to_x = 3*x_vlaue;
                         to_y = (float) -(y_vlaue - 0.2);
                     }else{
                         to_x = -x_vlaue;
                         to_y = 0;
                     }
                 }else{
                     // Moving backward mirrors this: a cell at the end of a row, where (hold + 1)
                     // % 4 == 0, slides left three cells and down one row.
                     holdPosition = mDragPosition-i-1;
                     if(mDragPosition/NCOLUMNS == holdPosition/NCOLUMNS){
                         to_x = x_vlaue;
                         to_y = 0;
                     }else if((holdPosition+1)%NCOLUMNS == 0){
                         to_x = -3*x_vlaue;
                         to_y = (float) (y_vlaue - 0.2);
                     }else{
                         to_x = x_vlaue;
                         to_y = 0;
                     }
                 }
                                               
					ViewGroup moveViewGroup = (ViewGroup)this.getChildAt(holdPosition);
					Animation moveAnimation =getMoveAnimation(to_x,to_y);
					moveViewGroup.startAnimation(moveAnimation);
					final int moveto =holdPosition;
					// The toString of the final cell's animation is stored so the listener can
					// tell that animation apart from the others.
					if(moveto == dropPosition){
                      lastAnimationID = moveAnimation.toString();
					}
                      moveAnimation.setAnimationListener(new Animation.AnimationListener(){
                          @Override
                          public void onAnimationStart(Animation animation) {
                        	  isMoving = true;
                          }
                          @Override
                          public void onAnimationRepeat(Animation animation) {    
                          }

                          @Override
                          public void onAnimationEnd(Animation animation) {
                        		  // Only the final cell's animation triggers the exchange, using
                        		  // tempPosition from the most recent onSwapItem call, and it
                        		  // clears isMoving so swapping can resume.
                        		  if(animation.toString().equalsIgnoreCase(lastAnimationID)){
                        			  BookAdapter mDragAdapter = (BookAdapter)getAdapter();
                        			  mDragAdapter.exchange(mDragPosition, tempPosition);
                        			  mDragPosition = tempPosition;
                        			  InterestConfig.holdPosition = mDragPosition;
                        			  isMoving = false;
                        		  }
                          }
                      });
			}
                   
		}
	}
	
	private String lastAnimationID;
	
    /**
     * Offsets are relative to the animated view, and fillAfter keeps the cell at its end point
     * after the 150 ms run until the adapter redraws it.
     */
    public Animation getMoveAnimation(float toXValue,float toYValue){
          TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,0.0F,Animation.RELATIVE_TO_SELF,toXValue,
                    Animation.RELATIVE_TO_SELF,0.0F,Animation.RELATIVE_TO_SELF,toYValue );
                 
          mTranslateAnimation.setFillAfter(true);
          mTranslateAnimation.setDuration(150);
          return mTranslateAnimation;
   }
    
    /**
     * 拖动item,更新镜像位置
     */
    private void onDrag(int rawx, int rawy) {
        if (dragImageView != null) {
            mWindowLayoutParams.alpha = 1.0f;
            // Centres the overlay horizontally on the finger with its bottom edge at the finger:
            // width 120 at rawx 300 gives x 240, and height 48 at rawy 500 gives y 452.
            mWindowLayoutParams.x = rawx-mWindowLayoutParams.width/2;
            mWindowLayoutParams.y = rawy - mWindowLayoutParams.height;
            mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);
        }
    }  
    
    /**
     * 释放item
     */
    private void onDrop(int x, int y) {
        // The overlay goes first; setShowDropItem(true) followed by notifyDataSetChanged makes
        // every cell rebind, including the one left behind during the drag.
        removeDragImage();
        final int tempPostion  = pointToPosition(x,y);
       	
        dropPosition = tempPostion ;
        BookAdapter mDragAdapter = (BookAdapter)getAdapter();
        mDragAdapter.setShowDropItem(true);
        mDragAdapter.notifyDataSetChanged();
    }
     
    /**
     * Scrolls 20 px per tick and reposts itself every 25 ms while moveY is outside the middle
     * band; the removeCallbacks at the top only clears pending posts, and the code below it still
     * runs.
     */
    private Runnable mScrollRunnable = new Runnable() {
    	
        @Override
        public void run() {
            int speed = 0;
            if (getFirstVisiblePosition() == 0 
                    || getLastVisiblePosition() == getCount() - 1) {
                // 如果第一个item或最后一个item是可见状态,移除runnable,
                mHandler.removeCallbacks(mScrollRunnable);
            }
            
            // Below the lower border (e.g. moveY 650 with a border of 600) the grid scrolls down;
            // above the upper one it scrolls up; in between the loop stops.
            if (moveY > mUpScrollBorder) {
                speed = 20;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else if (moveY < mDownScrollBorder) {
                speed = -20;
                mHandler.postDelayed(mScrollRunnable, 25);
            } else {
                speed = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }
            
            smoothScrollBy(speed, 10);
        }
    };
    
    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    private static int getStatusHeight(Context context) {
         
        // Uses the top of the window's visible frame, which can be 0 before layout; it then reads
        // the status_bar_height dimension by reflection, and if that throws, the stack trace is
        // printed and 0 is returned.
        int statusHeight = 0;
        Rect localRect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        statusHeight = localRect.top;
        if (0 == statusHeight) {
           Class<?> localClass;
           try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int statusBarHeightId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }
    
    private final int X_POS_ADJUST = 20;
    private final int Y_POS_ADJUST = 20;
    
    /**
     * Codes handled by mHandler; RESTORE and PRESS are forwarded, and BOTTOM_HIGHT is the code
     * posted after a drop.
     */
    private static final int RESTORE = 0;
    private static final int BOTTOM_HIGHT=1;
    private static final int PRESS=2;
    private static final int speed=20;
    
     /**
      * A cell whose text equals the interest_more string can neither be dragged nor be a swap
      * target.
      */
     public boolean isMore(TextView tv){
       	 return tv.getText().toString().equals(context.getResources().getString(R.string.interest_more));
    }
     
 	private IGotFocusListener mFocusListener;
 	/**
 	 * Both the long-press runnable and onTouchEvent call the listener with no null check, so it
 	 * must be set before the grid receives touches.
 	 */
 	public void setFocusListener(IGotFocusListener mFocusListener) {
 		this.mFocusListener = mFocusListener;
 	}
 	
	/**
	 * When true, getDragResponseMS returns 300 ms, so items lift faster in edit mode.
	 */
	public boolean isEdite;
    /**
     * 设置不能交换的pos
      */
    public void setNoSwapNum(int num) {
 		mNoSwapNum=num;
 	}

    /**
     * The long-press runnable refuses to lift positions at or below this value.
     */
    public void setmItemNoMove(int mItemNoMove) {
 		this.mItemNoMove=mItemNoMove;
 	}
	
}
