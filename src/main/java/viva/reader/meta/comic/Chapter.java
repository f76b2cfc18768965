/*
 * Serializable bean for a comic chapter: id, name, image total, a new flag and a sequence number,
 * all set through setters.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class Chapter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int imageTotal;
	/**
	 * isNew is an int, not a boolean, and the class puts no limit on its value.
	 */
	private int isNew;
	private String name;
	private int seq;

	public Chapter() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getImageTotal() {
		return imageTotal;
	}

	public void setImageTotal(int imageTotal) {
		this.imageTotal = imageTotal;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * seq has a setter but no getter in this class, so it can be stored but not read back here.
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}

}
