/*
 * Forwards lifecycle calls from this container to its child views that implement ActionGroup.
 * onReady and onDestroy reach all such children. onSelect skips movie children, and any animation
 * passed to setActionAnimation is ignored.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.graphics.Canvas;

import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.action_media.ActionMovie;
import com.telsazo.viewer.action_media.ActionPresetMovie;

public class ActionAction extends ActionRelative{
    
    /**
     * Nothing in this class writes this private field after initialisation, so isScrollEnable
     * always returns true here.
     */
    private boolean mScrollEnable = true;

    public ActionAction(Context context ) {
        super(context);
    }
    
    @Override
    public void onReady() {
        for(int loop = 0 ; loop < getChildCount() ; loop ++){
            if(getChildAt(loop) instanceof ActionGroup){
                final ActionGroup childGroup = (ActionGroup)getChildAt(loop);
                childGroup.onReady();
            }
        }
    }
    
    @Override
    public void onSelect() {
        for(int loop = 0 ; loop < getChildCount() ; loop ++){
            if(getChildAt(loop) instanceof ActionGroup){
                final ActionGroup childGroup = (ActionGroup)getChildAt(loop);
                // Movie children are skipped by type, so selecting this container never calls
                // their onSelect.
                if(childGroup instanceof ActionMovie || childGroup instanceof ActionPresetMovie)
                    continue;
                
                childGroup.onSelect();
            }
        }
    }
    
    protected boolean isScrollEnable() {
        return mScrollEnable;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
    
    /**
     * Children that are not ActionGroup instances are passed over rather than cast, so plain views
     * may sit among the actions.
     */
    @Override
    public void onDestroy() {
    	for(int loop = 0 ; loop < getChildCount() ; loop ++){
    		if(getChildAt(loop) instanceof ActionGroup){
                ActionGroup childGroup = (ActionGroup)getChildAt(loop);
                childGroup.onDestroy();
            }
        }
    }
    
    /**
     * The animation is dropped, so this container keeps no animation of its own.
     */
    @Override
    public void setActionAnimation(ActionAnimation actionAnimation) {
        
    }
}
