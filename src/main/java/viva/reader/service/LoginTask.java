/*
 * Logs the user in on a background thread, migrates per-user local data, then broadcasts the
 * outcome. doInBackground commits the subscription cache and calls HttpHelper.login. On code 0 it
 * stores the user, creates that user's magazine table, copies download lists and syncs
 * collections; any other code only points the magazine table name at the stored login id.
 * onPostExecute sends "update_launcher_action" with an isSuccess extra.
 */
package viva.reader.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import viva.reader.app.VivaApplication;
import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

public class LoginTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    /**
     * The task's result: it stays false unless the server answers with code 0.
     */
    boolean isLoginRight = false;
    /**
     * Shared by all instances: each constructor call adds one, and only a successful onPostExecute
     * resets it to 0.
     */
    public static int loginCount = 0;
    public static final int DEFAULT_RELOGIN_TIMES = 0;
    public LoginTask(Context context){
    	this.context = context;
    	loginCount++;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
  
    @Override
    protected Boolean doInBackground(String... params) {
        // The cache is committed on any launch after the first, and on the first launch only when
        // a login id other than 0 is stored.
        if (!Login.getIsFirstToApp(context)) {
            Login.commitUserSubCache(context);
        } else {
            if (Login.getLoginId(context) != 0) {
                Login.commitUserSubCache(context);
            }
        }
        
        Result<Login> result = new HttpHelper().login(new AuthorizeModel(), false);
        
        if (result.getCode() == 0) {
            VivaApplication.setUser(result.getData());
            UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
            SqlLiteUtil.instance().createTableMag(context, userInfo.getId());
            
            // For user types above 1, the visitor's downloads are copied once. The returned flag
            // is persisted, so a later login skips the copy once it has succeeded. With no visitor
            // row the flag is left as it is, and the copy is tried again next time.
            if (userInfo.getUser_type() > 1) {

                boolean isCopy = SharedPreferencesUtil.getCopyState(context);

                if (!isCopy) {

                    UserInfoModel userVis = DAOFactory.getUserDAO().getVistor();

                    if (userVis != null) {

                        isCopy = DAOFactory.getDownloadDAO()
                                .copyDownloadListFromAnonymity(userVis.getId() + "");
                        SharedPreferencesUtil.setCopyState(context, isCopy);
                    }
                }
            }
            
            // Requires execute to pass at least two strings. A null second string skips the
            // download copy but is still handed to synCollectFrom4X below.
            if (params[1]!=null){
            	DAOFactory.getDownloadDAO().copyDownloadListFrom4X(params[1]);
            }
            
            // "collection" defaults to true, so the sync runs at every successful login until one
            // sync succeeds and the flag is stored as false.
            boolean isCopy = context.getSharedPreferences("syn_collection",
                    Context.MODE_PRIVATE).getBoolean("collection", true);
            if (isCopy) {
                SqlLiteUtil.instance();
                CollectDAO cdao = DAOFactory.getCollectDAO();
                boolean isSuccess = cdao.synCollectFrom4X(params[1]);
                if (isSuccess) {
                    final SharedPreferences.Editor editor = context.getSharedPreferences("syn_collection",
                            Context.MODE_PRIVATE).edit();
                    editor.putBoolean("collection", false);
                    editor.commit();
                }
            }
            
            isLoginRight = true;
        } else {
            // Even on failure the table name follows the stored login id; for example, id 42 gives
            // "viva_mag_42".
            SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(context);
        }
        return isLoginRight;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        if(!result){
            fail();
        }else{
            loginCount = 0;
            Intent intent = new Intent("update_launcher_action");
            intent.putExtra("isSuccess", true);
            context.sendBroadcast(intent);
        }
    }
    
    private void fail(){
        Intent intent = new Intent("update_launcher_action");
        intent.putExtra("isSuccess", false);
        context.sendBroadcast(intent);
    }
}
