/*
 * Serializable pair of an ad position and its AdData, built through either constructor or the
 * setters.
 */
package viva.reader.meta.topic;

import com.solnorix.model.AdData;

import java.io.Serializable;

public class ChannelAdData implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps stored instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -245951182284708760L;
	private Integer adPoistion;
	private AdData mAdData;
	
	public ChannelAdData(Integer adPoistion, AdData mAdData) {
		super();
		this.adPoistion = adPoistion;
		this.mAdData = mAdData;
	}
	
	public ChannelAdData()
	{}

	public Integer getAdPoistion() {
		return adPoistion;
	}

	public void setAdPoistion(Integer adPoistion) {
		this.adPoistion = adPoistion;
	}

	public AdData getmAdData() {
		return mAdData;
	}

	public void setmAdData(AdData mAdData) {
		this.mAdData = mAdData;
	}
	
	

}
