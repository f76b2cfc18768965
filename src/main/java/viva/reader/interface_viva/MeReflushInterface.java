/*
 * Keeps one ReflushMeUI listener in a lazily created shared instance; setEvent replaces any
 * earlier listener, and getEvent returns null until one is set.
 */
package viva.reader.interface_viva;

public class MeReflushInterface {
	
	private static MeReflushInterface myself;
	
	public static MeReflushInterface getInstance(){
		if(myself==null)
			myself = new MeReflushInterface();
			return myself;
	}
	
    private ReflushMeUI mSubOrUnsub;  
    
    public ReflushMeUI getEvent() {  
        return mSubOrUnsub;  
    }  
  
    public void setEvent(ReflushMeUI mOnListener) {  
        this.mSubOrUnsub = mOnListener;  
    }  
    
    public interface ReflushMeUI {  
    	public void reflushMe(int flag);  
    }  
}
