/*
 * Removes duplicate subscriptions and sorts subscription lists in place. A duplicate is a later
 * entry with the same non-empty name and the same id. reSortHotMag sorts one set's children by
 * banner sequence. reSortMag walks a list of sets, drops sets whose child list is empty and passes
 * each remaining child list to sort, which orders by top sequence. When the first set is named
 * "热门媒体" it is skipped and processing starts at index 1.
 */
package viva.reader.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;

/**
 * 
 * 类描述 ：获取栏目信息、热门栏目信息 排序工具方法
 *
 */
public class ReSortMath {


	public static void reSortHotMag(SubscriptionSet data) {
		if (data!=null&&data.getChildren()!=null) {
			// The list returned by getChildren is modified directly, not copied.
			ArrayList<Subscription> mData = (ArrayList<Subscription>) data.getChildren();
			int size = mData.size();
			// Pairwise pass that keeps the first occurrence; after removing at j, j-- and size--
			// revisit the element that shifted into j, e.g. [A1,B2,A1] with i=0 removes index 2
			// and size drops to 2.
			for (int i = 0; i < size; i++) {  
				for (int j = i+1; j < size; j++) { 
					Subscription itemI = mData.get(i);
					Subscription itemJ = mData.get(j);
					if(!TextUtils.isEmpty(itemI.getName())&&!TextUtils.isEmpty(itemJ.getName())){
						if(itemI.getName().equals(itemJ.getName())){
							if(itemI.getId()==itemJ.getId()){
								mData.remove(j);
								j--;
					        	size--;
							}
						}
					}
					}
			}
			
			Comparator<Subscription> mMyComparator= new MyComparator();
			try {
				// An exception from sorting is printed, and the list keeps whatever order it had
				// reached.
				Collections.sort(mData,mMyComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 按 BannerSequence 从小到大
	 */
	static class MyComparator implements Comparator<Subscription>{
		@Override
		public int compare(Subscription item1, Subscription item2) {
			int comparator = 0;
		    if (item1 != null && item2 != null) {
		    	// 5 vs 2 gives 1, 2 vs 5 gives -1, and equal values such as 3 vs 3 also give 1; a
		    	// null argument gives 0.
		    	if (item1.getBannerSequence() >= item2.getBannerSequence()) {
		        	comparator = 1;
		        } else if (item1.getBannerSequence() != item2.getBannerSequence()) {
		        		comparator = -1;
		        	}

			}
			return comparator;
		}
		
	}
	
	public static void reSortMag(ArrayList<SubscriptionSet> mData,Context context){
		// With zero or one set nothing is filtered or sorted.
		if(mData==null||mData.size()<=1){
			return;
		}
		if("热门媒体".equals(mData.get(0).getName())){
			if(mData.size()>1){
				for(int i = 1; i < mData.size(); i++){
					// Sets with a null child list are kept and skipped; an empty list removes the
					// set and i-- rechecks the index.
					if(mData.get(i).getChildren()!=null){
						if(mData.get(i).getChildren().size()<1){
							mData.remove(i);
							i--;
						}else{
							ArrayList<Subscription> data = (ArrayList<Subscription>) mData.get(i).getChildren();
							sort(data);
						}
					}
				}
			}
		}else{
			for(int i = 0; i < mData.size(); i++){
				if(mData.get(i).getChildren()!=null){
					if(mData.get(i).getChildren().size()<1){
						mData.remove(i);
						i--;
					}else{
						ArrayList<Subscription> data = (ArrayList<Subscription>) mData.get(i).getChildren();
						sort(data);
					}
				}
			}
		}
		
	}
	public static void sort(ArrayList<Subscription> mData){
		int size = mData.size();
		for (int i = 0; i < size; i++) {  
			for (int j = i+1; j < size; j++) {  
				Subscription itemI = mData.get(i);
				Subscription itemJ = mData.get(j);
				if(!TextUtils.isEmpty(itemI.getName())&&!TextUtils.isEmpty(itemJ.getName())){
					if(itemI.getName().equals(itemJ.getName())){
						if(itemI.getId()==itemJ.getId()){
							mData.remove(j);
							j--;
				        	size--;
						}
					}
				}
				}
			}
		
		// Sets a process-wide system property that asks java.util.Arrays to use its legacy merge
		// sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(mData,new MagComparator());
	
	}
	/**
	 * 按 TopSequence 从小到大
	 */
	static class MagComparator implements Comparator<Subscription>{
		@Override
		public int compare(Subscription item1, Subscription item2) {
			int comparator = 0;
		    if (item1 != null && item2 != null) {
		    	// Unlike MyComparator, equal values here give 0, e.g. 4 vs 4.
		    	if (item1.getTopSequence() > item2.getTopSequence()) {
		        	comparator = 1;
		        } else if (item1.getTopSequence() != item2.getTopSequence()) {
		        		comparator = -1;
		        	}

			}
			return comparator;
		}
		
	}
	
	public static void emp(String name){
		
	}
	

}
