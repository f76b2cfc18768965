/*
 * Music entry with loop, delay and command fields; its bytes load through
 * ZineObjectSimple.readData.
 */
package viva.reader.magazine.oldmag;

public class ZineMusic extends ZineObjectSimple {
	public static int Volume = 100;
	int iDelay;
	byte iIsLoop;
	public int id = 0;
	public byte cmd = 0;
	
	public String musicType="audio/mpeg";
	
	public ZineMusic() {}
}
