/*
 * Declares the calls on the stored download records, keyed by a String id: adding, updating a
 * whole record, its last page and page count, or its status, fetching or checking one, several
 * delete and list variants, copying records in for a user id or from a URI, and post-prefixed
 * counterparts of add and the three updates.
 */
package viva.reader.db;

import java.util.List;

import viva.reader.download.Download;

/**
 * The downloaded magazines of the current user (table viva_magazine).
 */
public interface DownloadDAO {

	public int addDownload(Download download);

	public void updateDownload(Download download);

	public void updateDownload(String id, int lastPageNum, int pageCount);

	public void updateDownload(String id, int downloadStatus);

	public Download getDownload(String id);

	public boolean isExist(String id);

	public boolean deleteDownload(String id);

	public boolean deleteDownload2(String id);

	public boolean deleteDownload3();

	public boolean deleteDownload4();

	public List<Download> getAllDownload();

	public List<Download> getAllDownload2();

	public List<Download> getAllDownload3();

	public List<Download> getOrderDownload();

	public boolean copyDownloadListFromAnonymity(String uid);

	public boolean copyDownloadListFrom4X(String destUri);

	public void postAddDownload(Download download);

	public void postUpdateDownload(Download download);

	public void postUpdateDownload(String id, int downloadStatus);

	public void postUpdateDownload(String id, int lastPageNum, int pageCount);
}
