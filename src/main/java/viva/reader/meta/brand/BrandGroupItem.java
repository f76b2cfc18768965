/*
 * Serializable pairing of a year string with the list of MagazineItem entries grouped under it;
 * both stay null until their setters run.
 */
package viva.reader.meta.brand;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandGroupItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<MagazineItem> magaList;
	private String year;

	public BrandGroupItem() {
	}

	public ArrayList<MagazineItem> getMagaList() {
		return magaList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getMagaList.
	 */
	public void setMagaList(ArrayList<MagazineItem> magaList) {
		this.magaList = magaList;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
