/*
 * Builds the entries for a grid of items and acts on taps on them. getData calls getCount, which
 * calls listData to fill nameArr from ids when they are set, or else from
 * AppConfig.DEFAULT_ITEM_NAME. Each name becomes a SourceDataBean whose id is its 1-based position
 * in AppConfig.ALL_ITEM_NAME. When AppConfig.APP_NAME and AppConfig.VIVA_PACKAGE_NAME are the same
 * object, blank id-0 entries pad the list to at least 9 and to a multiple of 3. ItemClickedRep
 * switches on that id to open a screen, toast when offline, or log a ping-back event.
 */
package viva.reader.fragment.me.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.Config;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.HelperActivity;
import viva.reader.activity.LuckyguyActicity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TaskAcitvity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.activity.VShoppingActivity;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.UtilPopups;

public class SourceData {
	/**
	 * Filled by listData and read by index in getData; getData depends on getCount having just
	 * rebuilt it.
	 */
	String[] nameArr;
	/**
	 * When non-empty, listData maps each value to a fixed label; a value outside 1 to 10 leaves a
	 * null name in that slot.
	 */
	private int[] ids;
	public List<SourceDataBean> getData()
	{
		List<SourceDataBean> data=new ArrayList<SourceDataBean>();
		int count=getCount();
		SourceDataBean  itemData;
		// The == compares the two strings by reference, so padding happens only when both fields
		// refer to the same object; otherwise each name is added once with no blanks.
		if(AppConfig.APP_NAME==AppConfig.VIVA_PACKAGE_NAME)
		{
				// 当个数少于9个的时候，用空项补足9个
				if(count<9)
				{
					// e.g. count 5 gives 5 named entries, then 9 - 5 = 4 blanks, so 9 in all.
					for(int i=0;i<count;i++)
					{
						itemData=new SourceDataBean();
						itemData.name=nameArr[i];
						itemData.id=getId(nameArr[i]);
						data.add(itemData);
					}
					int temp = 9-count;
					for(int j=0;j<temp;j++)
					{
						itemData=new SourceDataBean();
						itemData.name=" ";// 赋空值
						itemData.id=0; // id为0，说明是空头部
						data.add(itemData);
					}
				}
				else{
					// 当个数不少于9个的时候，用空项补齐为3的倍数
					if(count % 3 == 0) // 个数整除于3
					{
						// A count of 9, 12 and so on already fills whole rows of 3, so no blanks
						// are added.
						for(int i=0;i<count;i++)
						{
							itemData=new SourceDataBean();
							itemData.name=nameArr[i];
							itemData.id=getId(nameArr[i]);
							data.add(itemData);
						}
						
					}
					else if(count % 3 == 1) // 个数减1后整除于3
					{
						for(int i=0;i<count;i++)
						{
							itemData=new SourceDataBean();
							itemData.name=nameArr[i];
							itemData.id=getId(nameArr[i]);
							data.add(itemData);
						}
						// count % 3 is 1 here, so 2 blanks are added; e.g. 10 names become 12
						// entries.
						int temp = 3 - (count % 3);
						for(int j=0;j<temp;j++)
						{
							itemData=new SourceDataBean();
							itemData.name=" ";// 赋空值
							itemData.id=0; // id为0，说明是空头部
							data.add(itemData);
						}
					}
					else if(count % 3 == 2) // 个数减2后整除于3
					{
						for(int i=0;i<count;i++)
						{
							itemData=new SourceDataBean();
							itemData.name=nameArr[i];
							itemData.id=getId(nameArr[i]);
							data.add(itemData);
						}
						// count % 3 is 2 here, so one blank is added; e.g. 11 names become 12
						// entries.
						int temp = 3 - (count % 3);
						for(int j=0;j<temp;j++)
						{
							itemData=new SourceDataBean();
							itemData.name=" ";// 赋空值
							itemData.id=0; // id为0，说明是空头部
							data.add(itemData);
						}
					}
					
				}
			
		}
		else
		{
			// Apps other than the one matched above get only the named entries, with no padding.
			for(int i=0;i<count;i++)
			{
				itemData=new SourceDataBean();
				itemData.name=nameArr[i];
				itemData.id=getId(nameArr[i]);
				data.add(itemData);
			}
		}
		return data;
	}
	
	/**
	 * Linear search that returns the 1-based index of the first equal name, or 0 when none
	 * matches, so an unknown or null name gets the same id as a blank entry and its tap does
	 * nothing.
	 */
	private int getId(String itemName)
	{
		int id=0;
		for(int i=0;i<AppConfig.ALL_ITEM_NAME.length;i++)
		{
			if(AppConfig.ALL_ITEM_NAME[i].equals(itemName))
			{
				id=i+1;
				break;
			}
		}
		return id;
	}
	
	
	
	/**
	 * Each call runs listData again, so nameArr is rebuilt before it is counted.
	 */
	public int getCount()
	{

		int count=0;
		listData();
		if(nameArr.length>0)
			count=nameArr.length;
		return count;
	}
	

	public void listData() {

		if (ids != null && ids.length != 0) {
			nameArr = new String[ids.length];
			for (int i = 0; i < ids.length; i++)
			{
				int id = ids[i];
				switch (id) {
					case 1:
						nameArr[i] = "我的主页";
						break;
					case 2:
						nameArr[i] = "道具商店";
						break;
					case 3:
						nameArr[i] = "我的下载";
						break;
					case 4:
						nameArr[i] = "杂志show";
						break;
					case 5:
						nameArr[i] = "幸运转盘";
						break;
					case 6:
						nameArr[i] = "每日任务";
						break;
					case 7:
						nameArr[i] = "精彩活动";
						break;
					case 8:
						nameArr[i] = "V币商城";
						break;
					case 9:
						nameArr[i] = "我的意见";
						break;
					case 10:
						nameArr[i] = "常见问题";
						break;
				}
			}
		} else {
			// nameArr refers to the AppConfig array itself rather than a copy.
			nameArr = AppConfig.DEFAULT_ITEM_NAME;
		}
	}
	
	/**
	 * Ids with no case, including the 0 of blank and unmatched entries, do nothing; handler is
	 * used only in case 7.
	 */
	public void ItemClickedRep(Handler handler, Context context, final SourceDataBean bean, FragmentManager fm){
		switch (bean.id) {
		case 1: // 我的主页
		{
			// The ping-back below is sent whether or not the network is up.
			if (NetworkUtil.isNetConnected(context)) {
				Intent intent = new Intent(context, TaCommunityActivity.class);
				intent.putExtra("id", Login.getLoginId(VivaApplication.getAppContext()));
				context.startActivity(intent);
			} else {
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
			PingBackBean pbb = new PingBackBean(
					"011090016",
					"",
					"01109","01167");// 常用按钮点击量;
			PingBackUtil.JsonToString(pbb, context);
		}
			break;
		case 2: // 道具商店
		{
			// Here the ping-back is sent only when online, and isGetUserInfo is set before the
			// screen opens.
			if (NetworkUtil.isNetConnected(context)) {
				MeFragmentNew.isGetUserInfo = true;
				PingBackBean pbb = new PingBackBean(
						"011090014",
						"",
						"01109", "");// 常用按钮点击量;
				PingBackUtil.JsonToString(pbb, context);
				MeHandleFragmentActivity.invoke(context,3);
			} else {
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case 3: // 我的下载
		{
			// Opens without any network check.
			VivaApplication.config.count = 1;
			PingBackBean pbb = new PingBackBean(
					"011090006",
					"",
					"01109", "01117");// 常用按钮点击量;
			PingBackUtil.JsonToString(pbb, context);
			
			DownloadActivity.invoke(context, MeFragmentNew.TAG);
		}
			break;
		case 4: // 杂志show
		{
			UtilPopups.instance()
			.showTextToast(VivaApplication.getAppContext(),
					"该功能模块正在开发中...");
		}
			break;
		case 5: // 幸运转盘
		{
			if (NetworkUtil.isNetConnected(context)) {
				Intent lucy = new Intent(context, LuckyguyActicity.class);
				context.startActivity(lucy);
			} else {
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
			PingBackBean pbb = new PingBackBean(
					"011090015",
					"",
					"01109", "");// 常用按钮点击量;
			PingBackUtil.JsonToString(pbb, context);
		}
			break;
		case 6: // 每日任务
		{
			// The task state is reset and the broadcast sent before the network check, so both
			// happen offline too.
			VivaApplication.config.setEveryTaskState(false);
			VivaApplication.getInstance().sendMineItemBroadCast(false);
			if (NetworkUtil.isNetConnected(context)) {
				VivaApplication.config.count = 1;
				UserInfoModel userInfoModel=DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
				// User types 1, -1 and 0 are sent to login, which needs context to be an Activity;
				// the break leaves the switch, so those users skip this case's ping-back.
				if(userInfoModel.getUser_type()==1||userInfoModel.getUser_type()==-1||userInfoModel.getUser_type()==0) {
					UserLoginActivityNew.invoke((Activity)context);
					break;
				}
				else				
				  TaskAcitvity.invoke(context);
			} else {
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
			PingBackBean pbb = new PingBackBean(
					"011090019",
					"",
					"01109", "");// 常用按钮点击量;
			PingBackUtil.JsonToString(pbb, context);
			
		}
		    break;
		case 8: // V币商城
		{ 		
			if (NetworkUtil.isNetConnected(context)) {
				MeFragmentNew.isGetUserInfo = true;
				UserInfoModel userInfoModel=DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
				// Same user-type test as case 6; the ping-back is sent only when the shopping
				// screen actually opens.
				if(userInfoModel.getUser_type()==1||userInfoModel.getUser_type()==-1||userInfoModel.getUser_type()==0){
					VivaApplication.config.count = 1;
					UserLoginActivityNew.invoke((Activity)context);
				}else{			
					Intent it = new Intent(context,VShoppingActivity.class);					
					context.startActivity(it);
					PingBackBean pbb = new PingBackBean(
							"011090013",
							"",
							"01109", "");// 常用按钮点击量;
					PingBackUtil.JsonToString(pbb, context);
				}
				
			} else {
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case 7: // 精彩活动
		{
			// Offline, the method returns at once, so no state change, ping-back or screen
			// follows.
			if (!NetworkUtil.isNetConnected(context)) {
				Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				return;
			}
			UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(
					Login.getLoginId(context));
			// Only when saveMeItemState reports a save are the need-show flag cleared and the
			// broadcast sent.
			boolean isSaved = VivaApplication.config
					.saveMeItemState(userInfo);
			if (isSaved) {
				VivaApplication.config.setNeedShow(userInfo, false);
				VivaApplication.getInstance().sendMineBroadCast(false,
						"viva.reader.mine_broadcast_final");
				// HIDE_MINE_RED_POINT is sent only when saveMeItemState reports that it saved.
				handler.sendEmptyMessage(Config.HIDE_MINE_RED_POINT);
			}

			VivaApplication.config.count = 1;

			PingBackBean pbb = new PingBackBean(
					"011090007",
					"",
					"01109", "01118");// 常用按钮点击量;
			PingBackUtil.JsonToString(pbb, context);

			ReflashListActivity.invoke(context,
					105, "", false, "");
		}
			break;
		// Opens without a network check or ping-back.
		case 9: // 我的意见
			MeHandleFragmentActivity.invoke(context,4);
			break;
		case 10: // 常见问题
		{
			// Sets config.count to 1 before opening, as cases 3, 6 and 7 do.
			VivaApplication.config.count = 1;
			HelperActivity.invoke(context);
		}
			break;
		}
	}

}
