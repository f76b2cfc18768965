/*
 * Keeps usage statistics per page number in one static map shared by all callers: view counts,
 * time on screen, scrap and share-button clicks, and tallies of named units. StartPages makes a
 * page current, first crediting the elapsed time to the page that was current before it, and
 * onDestory closes the last open interval. The interaction and unit methods update the counters of
 * a page, and StatisticsLog writes all counters to the error log.
 */
package com.telsazo.utils.statistics;

import android.util.Log;

import com.telsazo.utils.debug.MSLog;

import java.util.HashMap;
import java.util.Iterator;

public class StatisticsUtils {

    private static final String TAG = "StatisticsUtils";

    public final static int STATISTICS_SCRAP = 1;
    /**
     * Maps a page number to its counters; entries are added by StartPages, or by setUnit for
     * non-negative pages, and are never removed.
     */
    private static HashMap<Integer, StatsPage> mPages = new HashMap<Integer, StatsPage>();
    /**
     * Together with mStartTime this marks the open timing interval; a start time of -1 means no
     * interval is open.
     */
    private static int mStartPage = -1;
    private static long mStartTime = -1;
    private static long mEndTime;

    /**
     * For example, starting page 1 at 1000 ms and page 2 at 4000 ms adds 3000 ms to the duration
     * of page 1 and one view to page 2.
     */
    public static void StartPages(int page) {
        StatsPage sPage = mPages.get(page);
        if (mPages.get(page) == null) {
            sPage = new StatsPage();
            mPages.put(page, sPage);
        }
        // This is false on the first call and after onDestory, so no interval is credited then.
        if (mStartTime >= 0) {
            mEndTime = System.currentTimeMillis();
            mPages.get(mStartPage).mViewDuration += mEndTime - mStartTime;
        }
        sPage.mViewCount++;
        mStartTime = System.currentTimeMillis();
        mStartPage = page;
        if (MSLog.SHOW_TEST_LOG) {
            StatisticsLog();
        }
    }

    public static void onDestory() {
        // Adds the time spent on the last started page and resets mStartTime, so a later
        // StartPages call does not add the same interval again.
        if (mStartTime >= 0) { // on Destory 될때
            mEndTime = System.currentTimeMillis();
            mPages.get(mStartPage).mViewDuration += mEndTime - mStartTime;
            mStartTime = -1;
        }
    }

    /**
     * Only STATISTICS_SCRAP is counted, and the page must already have an entry in the map.
     */
    public static void setInteraction(int page, int type) {
        StatsPage sPage = mPages.get(page);
        if (type == STATISTICS_SCRAP) {
            sPage.mScrapCount++;
        }
    }

    /**
     * Any string other than the three share-button names changes no counter.
     */
    public static void setInteraction(int page, String type) {
        StatsPage sPage = mPages.get(page);
        if (type.equalsIgnoreCase("SNS_EMAIL_BUTTON_CLICK")) {
            sPage.mEmailCount++;
        } else if (type.equalsIgnoreCase("SNS_TWITTER_BUTTON_CLICK")) {
            sPage.mTwitterCount++;
        } else if (type.equalsIgnoreCase("SNS_FACEBOOK_BUTTON_CLICK")) {
            sPage.mFacebookCount++;
        }
    }

    /**
     * A negative page that has no entry is only logged as an error.
     */
    public static void setUnit(int page, String name) {

        StatsPage sPage = mPages.get(page);
        if (mPages.get(page) == null && page >= 0) {
            sPage = new StatsPage();
            mPages.put(page, sPage);
        }
        if (sPage != null) {
            sPage.setUnit(name);
        } else {
            Log.e(TAG, "KDS3393_Error StatsPage Null page = " + page + " name = " + name);
        }
    }

    /**
     * The duration is divided as a float, so 3000 ms prints as "3.0Sec"; the order of pages and
     * units follows the iteration order of the HashMaps.
     */
    public static void StatisticsLog() {
        Iterator<Integer> iter = mPages.keySet().iterator();
        while (iter.hasNext()) {
            int page = iter.next();
            StatsPage sPage = mPages.get(page);
            Log.e(TAG, "[Statistic Page " + page + "] P:" + sPage.mViewCount + " D:" + sPage.mViewDuration / 1000 + "Sec C:" + sPage.mScrapCount + "," + sPage.mEmailCount + "," + sPage.mTwitterCount + "," + sPage.mFacebookCount + "--------------------------------------------");
            HashMap<String, Integer> pUnit = sPage.getUnit();
            Iterator<String> pIter = pUnit.keySet().iterator();
            while (pIter.hasNext()) {
                String uName = pIter.next();
                int count = pUnit.get(uName);
                Log.e(TAG, "   " + uName + " = " + count);
            }
        }
    }
}
