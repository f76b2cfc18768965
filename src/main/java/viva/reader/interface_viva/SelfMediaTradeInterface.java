/*
 * Keeps a single SubOrUnsub listener in a lazily created shared instance; setting replaces any
 * earlier listener, and reading returns null until one is set.
 */
package viva.reader.interface_viva;

public class SelfMediaTradeInterface {
	
	private static SelfMediaTradeInterface myself;
	
	public static SelfMediaTradeInterface getInstance(){
		if(myself==null)
			myself = new SelfMediaTradeInterface();
			return myself;
	}
	
    private SubOrUnsub mSubOrUnsub;  
    
    public SubOrUnsub getSubEvent() {  
        return mSubOrUnsub;  
    }  
  
    public void setSubEvent(SubOrUnsub mOnListener) {  
        this.mSubOrUnsub = mOnListener;  
    }  
    
    public interface SubOrUnsub {  
        public void subOrUnsubEvent(int flag);  
    }  
}
