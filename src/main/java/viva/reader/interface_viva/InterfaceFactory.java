/*
 * Each construction fills three static fields with the shared single instances of the event
 * holders, so other code can reach them without calling getInstance.
 */
package viva.reader.interface_viva;

public class InterfaceFactory {
	public static SubOrUnsubInterface subInterface;
	public static SelfMediaTradeInterface selfMediaTradeInterface;
	public static MeReflushInterface meReflushInterface;
	public InterfaceFactory() {
		initInterface();
	}
	public void initInterface(){
		subInterface = SubOrUnsubInterface.getInstance();
		selfMediaTradeInterface = SelfMediaTradeInterface.getInstance();
		meReflushInterface = MeReflushInterface.getInstance();
	}
}
