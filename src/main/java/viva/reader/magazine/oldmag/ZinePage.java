/*
 * Builds a page from its parameter list: handlePara records focus areas, the three neighbouring
 * page numbers and a background object chosen by type code. Related resources are resolved through
 * getInedx, and focus resources are loaded afterwards with readZineFocusResource.
 */
package viva.reader.magazine.oldmag;

import java.util.ArrayList;

public class ZinePage extends ZineObjectComplex {
	ZineObjectSimple mBackground;
	ZineMusic 		mBackMusic;	
	ArrayList<ZineFocus> mFocusList;
	ArrayList<Integer>  mPages;

	public ZinePage()
	{
		mPages = new ArrayList<Integer>(3);
		mFocusList = new ArrayList<ZineFocus>();
	}

	public void fixFocusList()
	{

	}	

	public void readZineFocusResource(VMagReader mReader)
	{
		for (ZineFocus zf : mFocusList) {
			zf.readResource(mReader);
		}
	}

	void handlePara(OldZine pMag, int[] nIndex, byte[] data)
	{
		byte[] tmpU = new byte[2];
		switch(nIndex[0]) {
			// The payload holds six two-byte values: x1, y1, x2, y2, action type and an index key;
			// areas whose action type is 6081 stay out of the list.
			case 6011:
			{
				ZineFocus zf= new ZineFocus();
				zf.setIndex(nIndex);
				System.arraycopy(data, 0, tmpU, 0, 2);					
				zf.setX1(OldZine.getInt2(tmpU));
				System.arraycopy(data, 2, tmpU, 0, 2);					
				zf.setY1(OldZine.getInt2(tmpU));
				System.arraycopy(data, 4, tmpU, 0, 2);					
				zf.setX2(OldZine.getInt2(tmpU));
				System.arraycopy(data, 6, tmpU, 0, 2);					
				zf.setY2(OldZine.getInt2(tmpU));
				System.arraycopy(data, 8, tmpU, 0, 2);					
				int iType = OldZine.getInt2(tmpU);
				zf.setActionType(iType);
				System.arraycopy(data, 10, tmpU, 0, 2);					
				int mark = OldZine.getInt2(tmpU);
				int[] index = (int[])pMag.getInedx().get(mark);
				zf.setActionIndex(index);
				if(iType != 6081)
					mFocusList.add(zf);
				break;
			}	
			// Each 7000 entry appends one page number; the getters read positions 0, 1 and 2 as
			// previous, current and next, so entry order matters and three are expected.
			case 7000:
			{
				System.arraycopy(data, 0, tmpU, 0, 2);					
				int iPage = OldZine.getInt2(tmpU);
				mPages.add(iPage);
				break;
			}
			case 9000:
			{
				mBackground = new ZineColor();
				mBackground.setIndex(nIndex);
				break;			
			}
			// Unlike the other background cases, the index comes from a key in the payload rather
			// than from the entry's own index.
			case 9001:
			{
				mBackground = new ZineImage();
				int mark = OldZine.getInt2(data);
				int[] index = (int[])pMag.getInedx().get(mark);
				mBackground.setIndex(index);
				break;			
			}
			case 9002:
			{
				mBackground = new ZineJP2();
				mBackground.setIndex(nIndex);
				break;			
			}
			case 9003:
			{
				byte[] tmpUx = new byte[4];
				System.arraycopy(data, 0, tmpUx, 0, 4);					
				System.arraycopy(data, 4, tmpUx, 0, 4);					
				System.arraycopy(data, 8, tmpU, 0, 2);					
				OldZine.getInt2(tmpU);

				mBackground = new ZineImage();
				mBackground.setIndex(nIndex);
				break;			
			}
		}

	}

	/**
	 * @return background of this page
	 */
	public ZineObjectSimple getBackground()
	{
		return mBackground;
	}

	public int getNextPage()
	{
		return mPages.get(2);
	}

	public int getPrePage()
	{
		return mPages.get(0);
	}

	public int getPage()
	{
		return mPages.get(1);
	}

	public ArrayList<ZineFocus> getFocusList()
	{
		return mFocusList;
	}

}
