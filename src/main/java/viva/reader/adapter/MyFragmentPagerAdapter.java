/*
 * Supplies a view pager with community fragments chosen by a list of integer codes, one page per
 * entry. Constructors receive pre-built fragment instances; getItem maps each code from 1 to 6 to
 * its instance. It registers that instance as the scroll tab holder for the position, hands it the
 * current listener and its position, and attaches arguments with user type and uid where needed.
 * getItemPosition works with resetOldCount to rebuild a limited number of pages on the next data
 * change, and saveState keeps no state.
 */
package viva.reader.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import viva.reader.fragment.community.CommunityFansFragment;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityGgBoyFragment;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunityMasterFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.widget.ScrollTabHolder;

public class MyFragmentPagerAdapter extends
		FragmentStatePagerAdapter {
	/**
	 * Filled by getItem and keyed by pager position; each entry is the holder last created there.
	 */
	private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
	private Fragment mCurrentView;
	/**
	 * Weak references let cached fragments be collected; getCacheObject returns null for a missing
	 * or collected entry.
	 */
	private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
	/**
	 * Handed to each fragment when getItem builds it, so it must be set before pages are created;
	 * later changes do not reach fragments already built.
	 */
	ScrollTabHolder mListener;
	private CommunitySquareFragement squareFragment;
	private CommunityFriendsFragement quanFragment;
	private CommunityMasterFragement mMasterFragement;
	private CommunityHomepPageFragement pageFragment;
	private CommunityGgBoyFragment friendFragment;
	private CommunityFansFragment fansFragment;
	/**
	 * Countdown of remaining getItemPosition calls that report POSITION_NONE; zero keeps pages as
	 * they are.
	 */
	private int mOldCount;
	List<Integer> list;
	Fragment f;
	private int mType;
	private int mUid;
	FragmentManager fm;
	/**
	 * Every fragment field stays null here, so no code from 1 to 6 in list can be served with this
	 * constructor.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm,List<Integer> list,int t,int uid) {
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = t;
		this.mUid = uid;
		this.mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	/**
	 * Fills only the fragments for codes 4, 5 and 6, so list must hold no other codes.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm,List<Integer> list,int t,int uid,CommunityHomepPageFragement homepPageFragement,CommunityGgBoyFragment ggBoyFragment,CommunityFansFragment fansFragment) {
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = t;
		this.mUid = uid;
		this.pageFragment = homepPageFragement;
		this.friendFragment = ggBoyFragment;
		this.fansFragment = fansFragment;
		this.mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	/**
	 * Fills only the fragment for code 3.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm,List<Integer> list,int t,int uid,CommunityMasterFragement mFragment) {
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = t;
		this.mUid = uid;
		this.mMasterFragement = mFragment;
		this.mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	/**
	 * Fills the fragments for codes 1, 2 and 3.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm,List<Integer> list,int t,int uid,CommunityMasterFragement mFragment,CommunitySquareFragement communitySquareFragement,CommunityFriendsFragement friendsFragement) {
		super(fm);
		this.fm = fm;
		this.list = list;
		this.mType = t;
		this.mUid = uid;
		this.mMasterFragement = mFragment;
		this.squareFragment = communitySquareFragement;
		this.quanFragment = friendsFragement;
		this.mOldCount = 0;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	
	
	public void setTabHolderScrollingContent(ScrollTabHolder listener) {
		this.mListener = listener;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	public Fragment getCacheObject(int postion) {
		WeakReference<Fragment> mObj = mFragmentCacheMap.get(postion);
		return mObj == null ? null : mObj.get();
	}
	@Override
	public Fragment getItem(int position) {
		// An out-of-range position falls back to the first entry's code.
		if (position >= list.size()) {
			position = 0;
		}

			// Code 3 also receives userType, and codes 4 to 6 receive userType and uid; a code
			// with no case returns whatever f held from the previous call, or null.
			switch (list.get(position)) {
			case 1:
				mScrollTabHolders.put(position, squareFragment);
				squareFragment.setListener(mListener);
				squareFragment.setPosition(position);
				f = squareFragment;
				Bundle bSquare = new Bundle();
				f.setArguments(bSquare);
				break;
			case 2:
				mScrollTabHolders.put(position, quanFragment);
				quanFragment.setListener(mListener);
				quanFragment.setPosition(position);
				f = quanFragment;
				Bundle bQuan = new Bundle();
				f.setArguments(bQuan);
				break;
			case 3:
				mScrollTabHolders.put(position, mMasterFragement);
				mMasterFragement.setListener(mListener);
				mMasterFragement.setPosition(position);
				f = mMasterFragement;
				Bundle bMaster = new Bundle();
				bMaster.putInt("userType", mType);
				f.setArguments(bMaster);
				break;
			case 4:
				mScrollTabHolders.put(position, pageFragment);
				pageFragment.setListener(mListener);
				pageFragment.setPosition(position);
				f = pageFragment;
				Bundle bPage = new Bundle();
				bPage.putInt("userType", mType);
				bPage.putInt("uid", mUid);
				f.setArguments(bPage);
				break;
			case 5:
				mScrollTabHolders.put(position, friendFragment);
				friendFragment.setListener(mListener);
				friendFragment.setPosition(position);
				f = friendFragment;
				Bundle bFriend = new Bundle();
				bFriend.putInt("userType", mType);
				bFriend.putInt("uid", mUid);
				f.setArguments(bFriend);
				break;
			case 6:
				mScrollTabHolders.put(position, fansFragment);
				fansFragment.setListener(mListener);
				fansFragment.setPosition(position);
				f = fansFragment;
				Bundle bFans = new Bundle();
				bFans.putInt("userType", mType);
				bFans.putInt("uid", mUid);
				f.setArguments(bFans);
				break;
			}
			
		return f;
	}

	public void clearCacheObj() {
		this.mFragmentCacheMap.clear();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		// Returning null drops the state the base class would save, so after a restore the pages
		// are built again through getItem.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// getPrimaryItem returns this, and it stays null until the pager first reports a current
		// page.
		mCurrentView = (Fragment) object;
	}

	public Fragment getPrimaryItem() {
		return mCurrentView;
	}

	@Override
	public int getItemPosition(Object object) {
		int p;

		// Each call while the countdown is positive decrements it and asks for recreation: after
		// resetOldCount the calls return NONE, NONE, NONE, then UNCHANGED, so at most three pages
		// are rebuilt per reset.
		if (mOldCount > 0) {
			mOldCount--;
			p = PagerAdapter.POSITION_NONE;
		} else {
			p = PagerAdapter.POSITION_UNCHANGED;
		}

		return p;
	}

	// The next three getItemPosition calls report POSITION_NONE so pages get recreated
	public void resetOldCount() {
		this.mOldCount = 3;
	}
	
	/**
	 * Returns the live map itself, so callers also see holders that later getItem calls add.
	 */
	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}
	

}
