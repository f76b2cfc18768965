/*
 * Lazily creates one shared instance holding a single SubOrUnsub listener; its nested SubOrUnsub
 * type is separate from the same-named one in SelfMediaTradeInterface, so a listener for one
 * cannot be set on the other.
 */
package viva.reader.interface_viva;

public class SubOrUnsubInterface {
	
	private static SubOrUnsubInterface myself;
	
	public static SubOrUnsubInterface getInstance(){
		if(myself==null)
			myself = new SubOrUnsubInterface();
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
