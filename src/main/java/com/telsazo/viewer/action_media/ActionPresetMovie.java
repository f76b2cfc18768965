/*
 * A preset that groups one ActionMovie with optional show and hide buttons. Inline movies are
 * placed inside mMovieLayout, while full-screen movies launch FullScreenMovie. Children arrive
 * through addMovieView, after which setAlignmentView positions the layout and onSelect applies
 * autoplay. onSelect, doPlay, doStop and setAlignmentView all dereference mMovieView, so the movie
 * must be added first. The static mVwList is shared by every instance so that starting one inline
 * movie stops the other visible ones.
 */
package com.telsazo.viewer.action_media;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.makeaction.PageMaker;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_component.ActionButtonBase;
import com.telsazo.viewer.action_preset.ActionPresetAnimatable;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionLinear;
import com.telsazo.viewer.listener.OnActionButtonClickListener;

import java.util.ArrayList;

public class ActionPresetMovie extends ActionPresetAnimatable {
	@SuppressWarnings("unused")
	private final static String TAG = "ActionPresetMovie";	

	/**
	 * The movie child is recognised by its class, so addMovieView compares childType only with
	 * SHOW_BUTTON and HIDE_BUTTON.
	 */
	public static final int MOVIE_VIEW = 0;
	public static final int SHOW_BUTTON = 1;
	public static final int HIDE_BUTTON = 2;
	
	private ActionLinear mMovieLayout		= null;
	private ActionButtonBase mShowButton = null;
	private ActionButtonBase mHideButton = null;
	private ActionMovie  mMovieView 	= null;	
	
	/**
	 * Compared with PageMaker.TYPE_POPUP_CHILD to route popup children through
	 * ActionMovie.onSelect instead of the full-screen branch.
	 */
	private int mActionType = PageMaker.TYPE_NORMAL;
	
	/**
	 * A shared static list of presets that have been selected, used so that starting one inline
	 * movie stops the others that are visible; an entry is added once on select and removed on
	 * destroy.
	 */
	public static ArrayList<ActionPresetMovie> mVwList = new ArrayList<ActionPresetMovie>();
	
	public ActionPresetMovie(Context context, int type) {
		super(context);
		mActionType = type;
		mMovieLayout = new ActionLinear(getContext());
		// With main_version 4.04 or higher, the movie's container gets a black background. Older
		// versions instead get match-parent RelativeLayout params.
		if(Book.main_version >= 4.04f){
			mMovieLayout.setBackgroundColor(Color.BLACK);			
		}else{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mMovieLayout.setLayoutParams(lp);		
		}
	}		
	
	@Override	
	public	void		onSelect(){
		
		// The contains check keeps repeated selects from adding duplicate entries.
		if(!mVwList.contains(this))
			mVwList.add(this);
		setMovieVisibility(View.INVISIBLE);		
		mMovieView.setIsPopupChild(mActionType == PageMaker.TYPE_POPUP_CHILD);
		
		if(mMovieView != null){			
			// Full screen is launched here only for non-popup presets whose control type is full
			// screen. Every other case is handed to ActionMovie.onSelect.
			if( !( mActionType == PageMaker.TYPE_POPUP_CHILD) &&
				mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN")){
				if(mMovieView.mAutoPlay)
					playFullScreen();				
			}else {
				mMovieView.onSelect();
				if(mMovieView.mAutoPlay)
					bringToFront();
			}
		}
		
		if(mShowButton != null){
			mShowButton.onSelect();
			
			// fullScreen이 아닐 경우는 showButton Play상태로 변경
			if(mMovieView.mAutoPlay 
					&& !mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN")){
				mShowButton.setPressedState( true );				
			}
		}
		
		if(mHideButton != null){
			mHideButton.onSelect();			
		}
		
		// The hide button is hidden on every select. It reappears only in the prepared listener's
		// delayed runnable.
		setHideButtonVisibility( View.GONE );
	}	
	
	@Override
	public	void		onDestroy(){
		super.onDestroy();
		mVwList.remove(this);
		
		if(mMovieView != null)
			mMovieView.onDestroy();		
		
		setMovieVisibility(View.GONE);
	}
	
	@Override
	public	void		onFinish(){
		super.onFinish();
		
		if(mMovieView != null)
			mMovieView.onFinish();		
	}
	
	public	boolean		isAutoPlay(){
		return mMovieView.mAutoPlay;
	}
	
	/**
	 * Full-screen movies launch the player activity. Inline movies set the popup-play flag so a
	 * popup child's onMovieClick proceeds, then stop any other registered preset whose layout is
	 * visible.
	 */
	public	void		doPlay(){
		setMovieVisibility(View.VISIBLE);		
		
		// show button Play 상태로 변경
		if(mShowButton != null && !mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN")){
			mShowButton.setPressedState(true);
		}
		
		if(mMovieView != null){
			
			if(mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN")){
				playFullScreen();			
			}else{
				mMovieLayout.setBackgroundColor(Color.BLACK);
				mMovieView.setIsPopupPlay(true);
				mMovieView.onMovieClick();
				
				// doStop on another preset never adds or removes list entries, so this for-each
				// loop does not modify the list it iterates.
				if (mVwList != null && mVwList.size() > 0){
					for(ActionPresetMovie mv : mVwList){
						if(mv != null){
							if( mv != this && mv.getMovieLayout().getVisibility() == View.VISIBLE){
								mv.doStop();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Hides the hide button and the movie layout and stops playback. The show button is reset to
	 * unpressed only for inline movies, but invalidated in both cases.
	 */
	public	void		doStop(){
		setHideButtonVisibility( View.GONE );
		// The show button, when present, is reset only for inline movies, but invalidate is called
		// on it in both cases.
		if(mShowButton != null){
			if(!mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN"))
				mShowButton.setPressedState( false );
			mShowButton.invalidate();
		}
		setMovieVisibility(View.GONE);
		if(mMovieView != null)
			mMovieView.onStopPlayBack();		
	}
	
	public	ActionMovie getMovie(){
		return mMovieView;
	}
	
	public	ActionLinear	getMovieLayout(){
		return mMovieLayout;
	}
		
	private	void	setHideButtonVisibility(int visibility){
		if(mHideButton != null){			
			mHideButton.setVisibility( visibility );
			mHideButton.bringToFront();
		}
	}
	
	/**
	 * Sets the same visibility on both the container and the movie, so both must already exist.
	 */
	private	void	setMovieVisibility(int visibility){
		Log.e("ActionPresetMovie", "KDS3393 visibility = " + visibility + " setMovieVisibility = " + mMovieLayout );
		mMovieLayout.setVisibility(visibility);
		mMovieView.setVisibility(visibility);
	}
	
	/**
	 * On a restricted lock screen nothing is launched and nothing is retried.
	 */
	private	void	playFullScreen(){
		KeyguardManager km = (KeyguardManager)getContext().getSystemService(Context.KEYGUARD_SERVICE);
		
		if(!km.inKeyguardRestrictedInputMode()){
			Intent i = ActionMovie.getCustomPlayerIntent(getContext(), TagUtils.getFullPath(mMovieView.mPath));
			((Activity) getContext()).startActivityForResult(i, ResourceManager.REQUEST_FULL_SCREEN_MOVIE_CODE);
		}
	}
			
	/**
	 * A full-screen movie is only stored and never added to a layout. Inline movies get listeners
	 * and go into mMovieLayout, and buttons get click handlers that call doPlay or doStop.
	 */
	public	void		addMovieView(final View view, int childType){		
		if(view instanceof ActionMovie){
			mMovieView = (ActionMovie)view;
			
			if( !mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN")){				
				// With no controls, a tap anywhere on the movie's container stops it.
				if( mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_NONE") ){					
					mMovieLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							doStop();
						}
					});
				}				
				
				// When isRepeat restarts the video, everything stays visible; otherwise the movie,
				// its container and the hide button are hidden.
				mMovieView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.e("ActionPresetMovie", "KDS3393 onCompletion");
						if( !mMovieView.isRepeat() ){
							setMovieVisibility( View.GONE );
							setHideButtonVisibility( View.GONE );
							mMovieView.setVisibility(View.GONE);
						}						
					}
				});
				
				mMovieView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
		
						int videoWidth = mp.getVideoWidth();
						int videoHeight = mp.getVideoHeight();
						
						int w = mMovieView.getActionWidth();
						int h = mMovieView.getActionHeight();
						Log.e("ActionPresetMovie","KDS3393 onPrepared v = " + videoWidth + ":" + videoHeight + " ori = " + w + ":" + h );
						// Scales the video to fit inside the movie's size and centres it. Example:
						// a 400x300 movie and an 800x400 video give xs 0.5 and ys 0.75, so scale
						// is 0.5 and the video becomes 400x200 at tx 0, ty 50.
						if(Book.main_version >= 4.04f && ( videoWidth != w || videoHeight != h )){
							float xs = (float)w/(float)videoWidth;
							float ys = (float)h/(float)videoHeight;
							
							float scale = xs < ys ? xs:ys;
							
							int tx = (int) ((w-(videoWidth*scale))/2f);
							int ty = (int) ((h-(videoHeight*scale))/2f);
							
							videoWidth = (int) (videoWidth*scale);
							videoHeight = (int) (videoHeight*scale);
							
							LayoutUtils.setLinearLayoutParams( mMovieView, videoWidth, videoHeight, tx, ty, -1);												
						}else{
							mMovieLayout.setBackgroundColor(Color.BLACK);
						}
						// Visibility is restored 15 ms later, after the new layout params are set.
						postDelayed(new Runnable() {							
							@Override
							public void run() {
								setMovieVisibility( View.VISIBLE );
								setHideButtonVisibility( View.VISIBLE );
								mMovieView.setVisibility(View.VISIBLE);								
							}
						}, 15);
						
					}
				});
				
				mMovieLayout.addView(view);
				// Inline movies first fill the container and are centred; setAlignmentView and
				// onPrepared may resize them later.
				LayoutUtils.setLinearLayoutParams(mMovieView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);				
			}
		}		
		else{
			if(view instanceof ActionButtonBase){				
				if(childType == SHOW_BUTTON){
					mShowButton = (ActionButtonBase)view;
					mShowButton.setActionButtonClickListener(new OnActionButtonClickListener() {							
						@Override
						public void onClick(ActionGroup action) {
							doPlay();			
						}});				
				}else if(childType == HIDE_BUTTON){
					mHideButton = (ActionButtonBase)view;
					mHideButton.setActionButtonClickListener(new OnActionButtonClickListener() {							
						@Override
						public void onClick(ActionGroup action) {
							doStop();				
						}});
				}				
			}			
			// Buttons and any other views go into the preset itself, not into mMovieLayout.
			addView(view);
		}
	}

	public	void		addChildView(View view, int childType){
	}
	
	/**
	 * For inline movies, adds the container at the movie's x, y, width and height. With
	 * main_version 4.04 or higher the movie gets the same explicit size; older versions centre it
	 * by gravity instead.
	 */
	public	void		setAlignmentView(){
		if( !mMovieView.getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN")){
			addView( mMovieLayout );
			
			LayoutUtils.setRelativeLayoutParams(mMovieLayout, mMovieView.getActionWidth(), mMovieView.getActionHeight(), mMovieView.getActionX(), mMovieView.getActionY(), -1);
			
			if(Book.main_version >= 4.04f){
				LayoutUtils.setLinearLayoutParams(mMovieView, mMovieView.getActionWidth(), mMovieView.getActionHeight());
			}else{
				mMovieLayout.setGravity( Gravity.CENTER );
			}
		}		
	}
}
