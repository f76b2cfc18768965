package viva.reader.db;

import android.content.Context;

import viva.reader.meta.me.MyContributeModel;

/**
 * The cached contribution figures of the current user (table viva_contribute).
 */
public interface ContributeDAO {

	/**
	 * Stores the model as a new row for the user logged in at the time of the call.
	 */
	public void addContribute(MyContributeModel model, Context context);

	/** null when nothing is cached for the current user. */
	public MyContributeModel getContributeModel(Context context);

	/**
	 * Changes only the row of the user logged in at the time of the call.
	 */
	public void updataContribute(MyContributeModel model, Context context);
}
