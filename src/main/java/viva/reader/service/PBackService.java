/*
 * Buffers JSON event records sent through startService and writes each batch as a gzip file in the
 * ping-back directory, then starts PingBackService to upload them. addRecord delivers one record,
 * and onStartCommand appends it to RecordPull. A batch is packed when 100 are held or when the
 * application flag isFirstStartHomePage is set; onDestroy packs whatever remains. Packing turns
 * the current array into a string queued in RecordPull.list, which PBackPacker drains on a
 * background thread, wrapping each string with a device header.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.NetHelper;

public class PBackService extends Service {
    /**
     * Extra key for a single record string.
     */
    private final static String KEY_RECORD = "record";
    
    private RecordPull mRecord;

    /**
     * Buffered record count that triggers packing.
     */
    private static final int MAX_RECORD = 100;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Empty or null records never start the service.
     */
    public static void addRecord(Context context, String record){
        if(!TextUtils.isEmpty(record)){
            Intent intent = new Intent(context,PBackService.class);
            intent.putExtra(KEY_RECORD, record);
            context.startService(intent);
        }
    }
    
    public static void stop(Context context){
        Intent intent = new Intent(context,PBackService.class);
        context.stopService(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mRecord = new RecordPull();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so nothing is added then.
        if((intent != null)){
            String recordStr = intent.getStringExtra(KEY_RECORD);
            if(!TextUtils.isEmpty(recordStr)){
                mRecord.add(recordStr);
            }
            
            boolean isFirstStartHomePage = VivaApplication.getInstance().isFirstStartHomePage;
            // For example, with 99 buffered the 100th record makes the count 100 and triggers a
            // pack. The home-page flag forces a pack at once and is cleared in packRecord once a
            // batch is handed off.
            if((mRecord.getCount() >= MAX_RECORD)||isFirstStartHomePage){
                packRecord();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        packRecord();
    }
    
    /**
     * pack appends a string even when no records are held, as "[]", so after it the list is never
     * empty.
     */
    private void packRecord(){
        
        mRecord.pack();
        
        if(mRecord.list != null && mRecord.list.size() > 0){
            // The packer receives the same list object that RecordPull keeps, and it removes
            // entries from that list as it writes them.
            new PBackPacker().execute(new List[]{mRecord.list});
            VivaApplication.getInstance().isFirstStartHomePage = false;
        }
    }
    
    class PBackPacker extends AsyncTask<List<String>, Void, Void>{

        @Override
        protected Void doInBackground(List<String>... list) {
            // Entries are taken from the head, so batches are written in the order they were
            // packed.
            while (list[0].size() > 0) {
                String record = list[0].get(0);
                String json = genJSON(record);
                // genJSON output always contains "records" when it is non-null, so the second
                // substring decides whether a batch is dropped without writing a file.
                if (json != null
                        && (json.contains("records") && json
                                .contains("011100007"))) {
                    list[0].remove(0);
                    continue;
                }
                Log.d("pingback", json);
                if (!TextUtils.isEmpty(json)) {
                    // Each file is named by the current time in milliseconds with a .gzip suffix.
                    String fName = System.currentTimeMillis() + ".gzip";
                    File file = new File(FileUtil.instance().getPingBackDir(),
                            fName);
                    GZIPOutputStream gos = null;
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        gos = new GZIPOutputStream(fos);
                        gos.write(json.getBytes());
                        gos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (gos != null) {
                            try {
                                gos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The head is removed whether or not the write succeeded, so a failed batch is not
                // retried.
                if (list != null && list[0] != null && list[0].size() > 0) {
                    list[0].remove(0);
                }
                if (list[0].size() == 0) {
                    break;
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Upload starts after every drain, even when no file was written.
            Intent intent = new Intent(PBackService.this,PingBackService.class);
            startService(intent);
        }
        
        /**
         * Returns null when the record string is not a JSON array, so that batch writes no file.
         */
        String genJSON(String record){
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("header", genHeader());
                JSONArray jArray = new JSONArray(record);
                jObject.put("records", jArray);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jObject.toString();
        }
        
        /**
         * h3 reads like "1080x1920x3.0". h10 is "03" for the Viva config, "11" for JCWB and absent
         * otherwise. h12 is "-1.0,-1.0" without a location, or for example "39.9,116.4". A
         * JSONException leaves out the fields that would have followed it.
         */
        JSONObject genHeader(){
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("h1", VivaApplication.sChannel);
                jObject.put("h2", Build.MODEL);
                DisplayMetrics display = getResources().getDisplayMetrics();
                jObject.put("h3", new StringBuilder(String.valueOf(display.widthPixels)).append("x").append(display.heightPixels)
                        .append("x").append(display.density).toString());
                jObject.put("h4", Build.VERSION.RELEASE);
                jObject.put("h5", VivaApplication.sVersion);
                jObject.put("h8", "android");
                jObject.put("h7", Login.getLoginId(PBackService.this));
                jObject.put("h9", DeviceUtil.getIMEI(PBackService.this));
                if(AppConfig.isViva()){
                    jObject.put("h10", "03");
                }else if(AppConfig.isJCWB()){
                    jObject.put("h10", "11");
                }
                jObject.put("h11", NetHelper.getNetType(PBackService.this));
                
                Location location = VivaApplication.getsLocation();
                double lat = -1;
                double lng = -1;
                if(location != null){
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                }
                jObject.put("h12", lat + "," + lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jObject;
        }
    }
    
    /**
     * mCount counts only the records that parsed and were added since the last pack.
     */
    final static class RecordPull{
        private int mCount = 0;
        private JSONArray mJSONArray = new JSONArray();
        
        List<String> list = new ArrayList<String>();
        
        public RecordPull(){}
        
        /**
         * A string that is not a JSON object is logged and dropped without counting.
         */
        public void add(String recordStr){
            try {
                JSONObject jobject = new JSONObject(recordStr);
                mJSONArray.put(jobject);
                mCount++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Moves the current array into list as one string and starts a new empty batch.
         */
        public void pack(){
            String str = mJSONArray.toString();
            list.add(str);
            mJSONArray = new JSONArray();
            mCount = 0;
        }
        
        public int getCount(){
            return mCount;
        }
    }
}
