package viva.reader.magazine;

/** Turns the magazine's page from one of its page fragments. */
public interface ChangerPage {

	/** 1: the previous page, 2: the next page. */
	void CPage(int direction);
}
