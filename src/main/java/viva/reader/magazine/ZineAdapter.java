/*
 * Builds and tracks the pager's page fragments for one magazine. getItem asks PageMapping for the
 * type of each position and creates an article-style VPlayerPageFragment or a PageAdFragment. Each
 * new fragment is registered with TaskThread as a load listener and stored by position in
 * mFragmentPages. destroyItem undoes both steps. The remaining methods act on whichever fragments
 * are still in that map, mostly the one at the ViewPager's current item. Pages that are not
 * VPlayerPageFragment are passed over by catching ClassCastException or by instanceof checks.
 */
package viva.reader.magazine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solnorix.model.AdData;

import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.AdModel;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.network.NetworkUtil;
import viva.reader.util.Log;

public class ZineAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "ZineAdapter";
    private VPlayerActivity mActivity;
    private PageMapping mPageMapping;
    /**
     * Live fragments keyed by pager position, filled in getItem and emptied in destroyItem. It
     * holds only the pages the pager currently keeps, and every query below reads from it rather
     * than building fragments again.
     */
    private SparseArray<Fragment> mFragmentPages;
    /**
     * Gets each new page as a load listener keyed by its position; the task for a position is
     * cancelled when that page is destroyed.
     */
    private TaskThread mTaskThread;
    private ViewPager mViewPager;
    private AdModel mAdModel;
    private MagazineItem mMagezineItem;
    private Zine mZine;
    private String articleId;
    private int currentPosition = 0;
    private int lastPosition = 0;
    private ArticleMoreMetaInterface mArticleMoreMeta;
    private boolean mReadLine;

    public ZineAdapter(FragmentManager fm, VPlayerActivity activity,
                       TaskThread taskThread, ViewPager viewPager, Zine zine, AdModel adModel,
                       MagazineItem magazineItem, String articleId, boolean readLine, ArticleMoreMetaInterface mArticleMoreMeta) {
        super(fm);
        mActivity = activity;
        mTaskThread = taskThread;
        mPageMapping = activity.getPageMapping();
        mViewPager = viewPager;
        mZine = zine;
        mAdModel = adModel;
        mMagezineItem = magazineItem;
        this.articleId = articleId;
        mReadLine = readLine;
        this.mArticleMoreMeta = mArticleMoreMeta;
        mFragmentPages = new SparseArray<Fragment>(6);
    }

    /**
     * Precondition: the page at position must be alive in mFragmentPages and must be a
     * VPlayerBaseFragment, because the result is cast and used directly.
     */
    public int getContentState(int position){
        VPlayerBaseFragment vPlayerBaseFragment = (VPlayerBaseFragment)mFragmentPages.get(position);
        return vPlayerBaseFragment.getContentState();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        int mType = mPageMapping.getPageType(position);
        switch (mType) {
            case PageMapping.TYPE_CATALOG:
            case PageMapping.TYPE_ARTICLE:
            case PageMapping.TYPE_COVER:
            case PageMapping.TYPE_BACKCOVER: {

                // Position 0 always maps to article index 0. Any other position uses the mapped
                // page index plus one: if getPageIndexFromPosition(3) returns 2, the fragment gets
                // index 3.
                int articleIndex = 0;
                if (position == 0) {
                    articleIndex = 0;
                } else {
                    articleIndex = mPageMapping.getPageIndexFromPosition(position) + 1;
                }
                fragment = VPlayerPageFragment.newInstance(articleIndex, mPageMapping.getItemCount(),
                        mType, mReadLine,mArticleMoreMeta,position);
            }
            break;

            // insert-page advertisement
            case PageMapping.TYPE_INSERT_PAGE_AD: {
                // Ad pages have their own index sequence, so the pager position is translated
                // before it is used to index insertPageAdList.
                int adIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
                AdData data = mAdModel.insertPageAdList.get(adIndex);
                fragment = PageAdFragment.newInstance(position, mPageMapping.getItemCount(), data);
            }
            break;
        }

        // Registering here starts loading as soon as the pager asks for the page. The cast
        // requires every fragment built above to implement OnPageLoadFinishedListener.
        mTaskThread.addTask(position, (OnPageLoadFinishedListener) fragment, false);
        mFragmentPages.append(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mActivity.getPageCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Super removes the fragment's saved state first. The load task is then cancelled, and the
        // position is dropped so later lookups for it return null.
        super.destroyItem(container, position, object);
        mTaskThread.cancelTask(position);
        mFragmentPages.remove(position);
        Log.d(TAG, "destoryItem");
    }

    public void onPageSelected(int position) {
        currentPosition = position;
        // Loops over indices into the sparse array and compares each stored key with the pager
        // position.
        for (int i = 0; i < mFragmentPages.size(); i++) {
            Fragment item = mFragmentPages.valueAt(i);
            try {
                // Ad pages and other non-article fragments throw here and are skipped by the empty
                // catch.
                VPlayerPageFragment articleItem = (VPlayerPageFragment) item;

                if (mFragmentPages.keyAt(i) == position) {
                    if (NetworkUtil.isWifiConnected(mActivity)) {
                        articleItem.initVideo();
                    }
                } else {
                    if (NetworkUtil.isWifiConnected(mActivity)) {
                        articleItem.initVideo();
                    }
                    // Every live article page other than the selected one is paused.
                    articleItem.isPause();
                }
            } catch (ClassCastException e) {

            }
        }
        lastPosition = position;
    }

    /**
     * Pauses every live article page when the activity pauses; ad pages are skipped through the
     * caught ClassCastException.
     */
    public void onActivityPause() {
        for (int i = 0; i < mFragmentPages.size(); i++) {
            Fragment item = mFragmentPages.valueAt(i);
            try {
                VPlayerPageFragment articleItem = (VPlayerPageFragment) item;
                articleItem.isPause();
            } catch (ClassCastException e) {

            }
        }
    }

    /**
     * Returns false when the page at index is not alive or is not an article page, so the caller
     * can handle the key itself.
     */
    public boolean notifyKeyDown(int index, int keyCode, KeyEvent event) {
        Fragment item = mFragmentPages.get(index);
        try {
            VPlayerPageFragment articleItem = (VPlayerPageFragment) item;
            if (articleItem != null) {
                return articleItem.onKeyDown(keyCode, event);
            }
        } catch (ClassCastException e) {
        }
        return false;
    }

    /**
     * Falls back to an empty string when the current page is not loaded or is not an article page.
     */
    public String getShareTitle() {
        String title = "";
        int position = mViewPager.getCurrentItem();
        Fragment fm = mFragmentPages.get(position);

        if (fm != null) {
            VPlayerPageFragment articleItem;
            try {
                articleItem = (VPlayerPageFragment) fm;
                title = articleItem.getShareTitle();
            } catch (ClassCastException exception) {

            }
        }
        return title;
    }

    public String getZineId() {
        String id = "";
        int position = mViewPager.getCurrentItem();
        Fragment fm = mFragmentPages.get(position);

        if (fm != null) {
            VPlayerPageFragment articleItem;
            try {
                articleItem = (VPlayerPageFragment) fm;
                // The id is looked up in the zine by page index, not asked of the fragment; the
                // cast above decides whether this line is reached.
                id = mZine.getArticleId(mPageMapping.getPageIndexFromPosition(position));
            } catch (ClassCastException exception) {

            }
        }
        return id;
    }

    public String getShareContent() {
        return "";
    }

    /**
     * Reads the current page's first image straight from the zine, so this does not depend on the
     * fragment being alive.
     */
    public String getSharePicPath() {

        String pagePath = "";
        int articleIndex = mPageMapping.getPageIndexFromPosition(mViewPager
                .getCurrentItem());
        pagePath = mZine.getFirstImgFromPage(articleIndex);

        return pagePath;
    }

    public CommentListNewModel getCommentListNewModels() {

        // Starts as an empty model, which is what callers get when the current page is absent or
        // is not an article page.
        CommentListNewModel commentListNewModel= new CommentListNewModel();
        int position = mViewPager.getCurrentItem();
        Fragment fm = mFragmentPages.get(position);

        if (fm != null) {
            if (fm instanceof VPlayerPageFragment) {
                VPlayerPageFragment articleFragment = (VPlayerPageFragment) fm;
                commentListNewModel = articleFragment.getListNewModel();
            }
        }
        return commentListNewModel;
    }

    /**
     * Returns 0 unless the current page is a live article fragment.
     */
    public int getCommentCountOfCurFragment() {

        int count = 0;
        int position = mViewPager.getCurrentItem();
        Fragment fm = mFragmentPages.get(position);
        if (fm != null) {
            if (fm instanceof VPlayerPageFragment) {
                VPlayerPageFragment fragment = (VPlayerPageFragment) fm;
                count = fragment.getTotalComment();
            }
        }

        return count;
    }
}
