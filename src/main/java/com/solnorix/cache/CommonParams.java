/*
 * Holds shared request parameters for the ad code: a fixed list of device and network values built
 * once, a replaceable key-value map and a base URL. The singleton is created on first getInstance
 * and keeps the first context it is given. setParams replaces the map's contents and writes them
 * as JSON to the cache entry named params on a background thread. buildUrl and getAdUrl form URLs
 * by concatenating a base and a path, with getAdUrl choosing the path from an ad's fields.
 */
package com.solnorix.cache;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.FileUtils;
import com.solnorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 管理一些公共参数,从这里取出来再转化为url中的参数
 */
public final class CommonParams {

    /**
     * Created lazily by the first getInstance call; ctx arguments passed on later calls are
     * ignored.
     */
    private static CommonParams instance = null;
    private Context context;

    /**
     * Replaced wholesale by either setParams overload and serialized to the params cache after
     * each call.
     */
    private ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
    private ArrayList<NameValuePair> defaultParams;
    private String baseUrl;

    public static CommonParams getInstance(Context ctx) {
        if (instance == null) {
            instance = new CommonParams(ctx);
        }
        return instance;
    }

    /**
     * Device and network values are read once here, so net reflects the connection at the time of
     * the first getInstance call.
     */
    private CommonParams(Context ctx) {
        context = ctx;
        defaultParams = new ArrayList<>();
        defaultParams.add(new BasicNameValuePair("os", AppConfigUtils.getOs()));
        defaultParams.add(new BasicNameValuePair("osv", AppConfigUtils.getOsVersion(context)));
        defaultParams.add(new BasicNameValuePair("car", AppConfigUtils.getCar(context)));
        defaultParams.add(new BasicNameValuePair("ua", AppConfigUtils.getUa()));
        defaultParams.add(new BasicNameValuePair("net", AppConfigUtils.getNet(context)));
        defaultParams.add(new BasicNameValuePair("sdkv", "6.0"));
        defaultParams.add(new BasicNameValuePair("androidimei", AppConfigUtils.getImei(context)));
    }

    private static String joinUrl(String base, String path) {
        return Uri.parse(base + path).buildUpon().build().toString();
    }

    /**
     * The JSON is written on a new thread; an empty map skips the write and leaves the previously
     * cached file unchanged.
     */
    private void saveParamsToCache() {
        if (params != null && params.size() > 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String paramsValue = gson.toJson(params);
                    if (!StringUtils.getInstance().isNullOrEmpty(paramsValue)) {
                        FileUtils.saveStringToCache(context, "params", paramsValue);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Returns null for a missing item or content; adFrom 1 with a fileName returns that name
     * unchanged; MP4 ads prefer basePath plus coverFile, then basePath plus fileName, else an
     * empty string; other styles prefer content.url, then basePath plus fileName, else null.
     */
    public String getAdUrl(AdData item) {
        String target = null;
        if (item == null || item.content == null) {
            return target;
        }
        if (item.adFrom == 1 && !StringUtils.getInstance().isNullOrEmpty(item.content.fileName)) {
            target = item.content.fileName;
        } else {
            if (item.style_code.equals("MP4")) {
                if (!StringUtils.getInstance().isNullOrEmpty(item.content.coverFile) && !StringUtils.getInstance().isNullOrEmpty(item.basePath)) {
                    target = joinUrl(item.basePath, item.content.coverFile);
                } else if (!StringUtils.getInstance().isNullOrEmpty(item.content.fileName) && !StringUtils.getInstance().isNullOrEmpty(item.basePath)) {
                    target = joinUrl(item.basePath, item.content.fileName);
                } else {
                    target = "";
                }
            } else {
                if (!StringUtils.getInstance().isNullOrEmpty(item.content.url)) {
                    target = item.content.url;
                } else if (!StringUtils.getInstance().isNullOrEmpty(item.content.fileName) && !StringUtils.getInstance().isNullOrEmpty(item.basePath)) {
                    target = joinUrl(item.basePath, item.content.fileName);
                }
            }
        }
        return target;
    }

    public ConcurrentHashMap<String, String> getParams() {
        return this.params;
    }

    /**
     * Null or empty input is ignored and the previous base URL is kept.
     */
    public void setBaseUrl(String u) {
        if (!StringUtils.getInstance().isNullOrEmpty(u)) {
            this.baseUrl = u;
        }
    }

    /**
     * Only entries whose key and value are both non-empty are kept: the pairs (a,1) and (b, empty)
     * give the map {a=1}. A null or empty list leaves the map as it was, but the cache is still
     * written.
     */
    public void setParams(ArrayList<NameValuePair> ps) {
        if (ps != null) {
            if (ps.size() > 0) {
                this.params.clear();
                for (NameValuePair item : ps) {
                    if (item != null) {
                        String key = item.getName();
                        String value = item.getValue();
                        if (!StringUtils.getInstance().isNullOrEmpty(key) && !StringUtils.getInstance().isNullOrEmpty(value)) {
                            this.params.put(key, value);
                        }
                    }
                }
            }
        }
        saveParamsToCache();
    }

    /**
     * Unlike the list overload, entries are not filtered; ConcurrentHashMap.putAll throws
     * NullPointerException on a null key or value.
     */
    public void setParams(HashMap<String, String> ps) {
        if (ps != null) {
            if (ps.size() > 0) {
                this.params.clear();
                this.params.putAll(ps);
            }
        }
        saveParamsToCache();
    }

    public String buildUrl(String uri) {
        return Uri.parse(this.baseUrl + uri).buildUpon().build().toString();
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by all later
     * callers.
     */
    public ArrayList<NameValuePair> getDefaultParams() {
        return defaultParams;
    }
}
