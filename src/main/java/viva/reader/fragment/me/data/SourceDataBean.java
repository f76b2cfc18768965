/*
 * Serializable grid entry: a label and an id, where 0 marks a blank or unmatched entry.
 */
package viva.reader.fragment.me.data;

import java.io.Serializable;

public class SourceDataBean  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public int id;
}
