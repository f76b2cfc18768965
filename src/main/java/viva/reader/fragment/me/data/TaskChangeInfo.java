/*
 * Serializable pair of an award count and a currency total.
 */
package viva.reader.fragment.me.data;

import java.io.Serializable;

public class TaskChangeInfo implements Serializable {

	private static final long serialVersionUID = -8013605292528815919L;
	public int awardCount;
	public int currency;
}
