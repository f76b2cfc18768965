/*
 * Serializable class with no fields, so an instance carries nothing but its type.
 */
package viva.reader.meta;

import java.io.Serializable;

public class MagDetailModel implements Serializable {

	private static final long serialVersionUID = 1L;


	public MagDetailModel() {
	}

}
