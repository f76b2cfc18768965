/*
 * Holds the counters for one page: public int fields for views and clicks, a float view duration
 * in milliseconds, and a map counting each unit name.
 */
package com.telsazo.utils.statistics;

import java.util.HashMap;

public class StatsPage {

    private static final String TAG = "StatsPage";

    private HashMap<String, Integer> mUnits;
    public int mViewCount;
    public int mScrapCount;
    public int mTwitterCount;
    public int mFacebookCount;
    public int mEmailCount;
    public float mViewDuration;

    public StatsPage() {
        mUnits = new HashMap<String, Integer>();
        mViewCount = 0;
        mScrapCount = 0;
        mTwitterCount = 0;
        mFacebookCount = 0;
        mEmailCount = 0;
        mViewDuration = 0; //millisec
    }

    /**
     * A name seen for the first time ends up stored as 1, and each later call stores one more than
     * before.
     */
    public void setUnit(String name) {
        int count;
        Integer value = mUnits.get(name);
        if (value != null) {
            value++;
            count = value;
        } else {
            mUnits.put(name, 0);
            count = 1;
        }
        mUnits.put(name, count);
    }

    /**
     * Returns the map field itself, so changes made through it alter this page.
     */
    public HashMap<String, Integer> getUnit() {
        return mUnits;
    }

}
