/*
 * Serializable holder for a list of ad records, with int constants naming the ad slots those
 * records can belong to.
 */
package viva.reader.meta;

import com.solnorix.model.AdData;

import java.io.Serializable;
import java.util.List;

public class AdModel implements Serializable {

	private static final String TAG = AdModel.class.getSimpleName();
	private static final long serialVersionUID = 4566722919420631542L;
	/** 文章内插入广告位ID */
	public static final int TYPE_INSERT_PAGE_AD = 3;
	/** 登录页面大图广告位ID */
	public static final int TYPE_LOGIN_BIG_AD = 9;
	/** 开屏广告 */
	public static final int TYPE_SPLASH_AD = 10;

	/**
	 * Stores the caller's list directly, so later changes to that list show through here.
	 */
	public AdModel(List<AdData> adDatas) {
		insertPageAdList = adDatas;
	}

	/** 页面插入广告 */
	public List<AdData> insertPageAdList;

}
