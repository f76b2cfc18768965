/*
 * Holds a magazine's descriptive metadata, filled by ZineObjectComplex.readParameters, which walks
 * the encoded parameter list and calls handlePara once per entry. The entry's type code picks a
 * branch: text fields are decoded from UTF-8 and numeric ones from four-byte integers. Cover,
 * music and first-page entries only store their index, so their content can be read later. The
 * directory entry is fetched separately from the reader, using the offset and length held in its
 * index.
 */
package viva.reader.magazine.oldmag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.reader.util.Log;

public class ZineInfo extends ZineObjectComplex{
	public static final String TAG = ZineInfo.class.getName();
	public static final int META         = 10001;
	public static final int NAME         = 10002;
	public static final int SUBTITLE     = 10003;
	public static final int CATEGORY     = 10004;
	public static final int SIZE         = 10005;
	public static final int DESC         = 10006;
	public static final int AUTHOR       = 10007;
	public static final int ISDN		 = 10008;
	public static final int DATA         = 10009;
	public static final int CHANNEL      = 10010;
	public static final int PLATFORM = 10011;
	public static final int SECFLAG = 10012;
	
	/**
	 * Type codes matched against index[0] in handlePara; these name resources located by their
	 * index rather than carried inline.
	 */
	public static final int DIRECTORY 	 = 6101;
	public static final int FIRSTPAGE    = 5001;

	public static final int COVER        = 2002;

	public static final int  MUSIC       = 3003;

	private String		mName	 	= "";
	private String		mSubTitle 	= "";
	private String		mSize		= "";
	private String		mCategory	= "";
	private String		mDate		= "";
	private String		mDesc 	    = "";
	private String		mAuthor 	= "";
	private String		mIsdn    	= "";
	/**
	 * One String[] per directory line, as produced by parseDirectory; null until a DIRECTORY entry
	 * has been parsed.
	 */
	private ArrayList<String[]>   mDirectory;          
	private ZineImage 	mCover;
	private ZinePage 	mFirstPage;
	private ZineMusic 	mMusic;
	private int			mChannel;
	private int			mPlatform;
	private int			mScreenSize;
	private int			mManufacturing;
	private int			mVersion;

	public String toString()
	{
		return mName+"***-------*******"+mDate;
	}
	
	/**
	 * index[0] is the entry's type code, and for DIRECTORY, index[2] and index[3] go to getBytes
	 * as offset and length. data is null for entries without an inline payload, so the branches
	 * that read it rely on the entry carrying one.
	 */
	void handlePara(OldZine zine, int[] index, byte[] data)
	{
		try{
			switch(index[0])
			{
				case COVER:
				{
					mCover = new ZineImage();					
					mCover.setIndex(index);
					break;
				}
				case MUSIC:
				{
					mMusic = new ZineMusic();					
					mMusic.setIndex(index);
					break;
				}
				case FIRSTPAGE:
				{
					mFirstPage = new ZinePage();
					mFirstPage.setIndex(index);
					break;
				}
				case DIRECTORY:
				{
					byte [] datapg= zine.getVmagReader().getBytes(index[2], index[3]);
					if(datapg!=null)
					{
					String s=new String(datapg,"UTF-8");
					Log.d(TAG, s);
					mDirectory=parseDirectory(s);
					}
					break;
				}
				case NAME:
				{
					mName = new String(data,"UTF-8");
					break;
				}
				case SUBTITLE:
				{
					mSubTitle = new String(data,"UTF-8");
					break;
				}
				case SIZE:
				{
					mSize = new String(data,"UTF-8");
					break;
				}
				case CATEGORY:
				{
					mCategory = new String(data,"UTF-8");
					break;
				}				
				case ISDN:
				{
					mIsdn = new String(data,"UTF-8");
					break;
				}
				case DESC:
				{
					mDesc	= new String(data,"UTF-8");
					break;
				}
				case AUTHOR:
				{
					mAuthor	= new String(data,"UTF-8");
					break;
				}
				case DATA:
				{
					// Kept as the decimal text of the four-byte value, so an int of 20120315
					// yields the string "20120315".
					int time=OldZine.getInt4(data);
					mDate=Integer.toString(time);
					break;
				}
				case CHANNEL:
				{
					mChannel=OldZine.getInt4(data);
					break;
				}
				case PLATFORM:
				{
					// Needs more than four bytes, though only the first four are read, one per
					// field; each signed byte widens to an int, so 0xFF becomes -1.
					if(data.length>4)
					{
					mPlatform=data[0];
					mScreenSize=data[1];
					mManufacturing=data[2];
					mVersion=data[3];
					}
					break;
				}				
			}
		}catch (UnsupportedEncodingException e) {
			Log.w(TAG, e.getMessage());
		}	
	}
	/**
	 * Splits the text into CRLF-separated lines, drops the first and last character of each, and
	 * splits the rest on "}{", so "{a}{b}{c}{d}" yields [a, b, c, d].
	 */
	private ArrayList<String[]> parseDirectory(String str)
	{
		ArrayList<String[]> ncDirectory=new ArrayList<String[]>();
		String [] array=str.split("\r\n");
		for (String s:array)
		{
			String s2=s.substring(1,s.length()-1);
			String [] array2=s2.split("\\}\\{");
			ncDirectory.add(array2);
			Log.d("directory parse",array2[0]+","+array2[1]+","+array2[2]+","+array2[3]);
		}
		return ncDirectory;
	}
	public ZinePage getFirstPage()
	{
		return mFirstPage;
	}
	public ZineImage getCover()
	{
		return mCover;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getSubTitle() {
		return mSubTitle;
	}
	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}
	public String getSize() {
		return mSize;
	}
	public void setSize(String size) {
		this.mSize = size;
	}
	public String getCategory() {
		return mCategory;
	}
	public void setCategory(String category) {
		this.mCategory = category;
	}
	public String getDate() {
		return mDate;
	}
	public void setDate(String date) {
		this.mDate = date;
	}
	public String getDesc() {
		return mDesc;
	}
	public void setDesc(String desc) {
		this.mDesc = desc;
	}
	public String getAuthor() {
		return mAuthor;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}
	public ArrayList<String[]> getDirectory() {
		return mDirectory;
	}
	public void setDirectory(ArrayList<String[]> directory) {
		this.mDirectory = directory;
	}

	public int getChannel() {
		return mChannel;
	}

	public void setChannel(int channel) {
		this.mChannel = channel;
	}

	public String getIsdn() {
		return mIsdn;
	}

	public void setIsdn(String isdn) {
		this.mIsdn = isdn;
	}

	public int getPlatform() {
		return mPlatform;
	}

	public void setPlatform(int platform) {
		this.mPlatform = platform;
	}

	public int getScreenSize() {
		return mScreenSize;
	}

	public void setScreenSize(int screenSize) {
		this.mScreenSize = screenSize;
	}

	public int getManufacturing() {
		return mManufacturing;
	}

	public void setManufacturing(int manufacturing) {
		this.mManufacturing = manufacturing;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		this.mVersion = version;
	}
}
