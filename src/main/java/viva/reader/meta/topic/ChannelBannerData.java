package viva.reader.meta.topic;

import com.solnorix.model.AdData;

import java.io.Serializable;

/**
 * Serializable pair of a banner position and its AdData; getPositon and setAdPositon read and
 * write the same field.
 */
public class ChannelBannerData implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -7157039906170305772L;
	
	private Integer adPositon;
	private AdData mAdData;
	
	public ChannelBannerData(Integer adPositon, AdData mAdData) {
		super();
		this.adPositon = adPositon;
		this.mAdData = mAdData;
	}

	public ChannelBannerData()
	{
		
	}
	
	

	public Integer getPositon() {
		return adPositon;
	}

	public void setAdPositon(Integer adPositon) {
		this.adPositon = adPositon;
	}

	public AdData getAdData() {
		return mAdData;
	}

	public void setAdData(AdData mAdData) {
		this.mAdData = mAdData;
	}
	
	
	
	

}
