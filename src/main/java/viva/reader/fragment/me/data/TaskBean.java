/*
 * Parses a JSON task payload into a list of daily tasks, a list of bounty tasks and a currency
 * count. getData builds a new TaskBean and reads each "dailyTasks" and "bountyTasks" element field
 * by field into EveryDayTask and RewardTask. It passes each finished list to
 * CommonUtils.synAllTask, the daily one along with the raw JSON, then reads "currency". Empty
 * input or any JSONException gives null, so callers get either a fully parsed bean or null.
 */
package viva.reader.fragment.me.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.CommonUtils;

public class TaskBean implements Serializable {

	private static final long serialVersionUID = -7753246778314391686L;

	/**我当前所拥有的V币数**/
	public int currency;
	
	/**每日任务**/
	public List<EveryDayTask> everydayTaskList;
	
	
	/**丰厚的悬赏任务**/
	public List<RewardTask> rewardTaskList;
	
	
	/**
	 * Fields of the instance it is called on are neither read nor changed; the result is always a
	 * new bean or null.
	 */
	public TaskBean getData(String data)
	{
		TaskBean bean=new TaskBean();
		bean.everydayTaskList=new ArrayList<EveryDayTask>();
		bean.rewardTaskList=new ArrayList<RewardTask>();
		
		// TextUtils.isEmpty is true for both null and "", and both give a null result.
		if(!TextUtils.isEmpty(data))
		{
			JSONObject root;
			try {
				root = new JSONObject(data);
				// getJSONArray, getInt and getString throw JSONException when a key is missing, so
				// one absent field in any task makes the whole call return null.
				JSONArray everyTaskArr=root.getJSONArray("dailyTasks");
				for(int i=0;i<everyTaskArr.length();i++)
				{
					EveryDayTask everyDayTask=new EveryDayTask();
					JSONObject everyTaskJson=(JSONObject) everyTaskArr.get(i);
					everyDayTask.id=everyTaskJson.getInt("id");
					everyDayTask.title=everyTaskJson.getString("title");
					everyDayTask.category=everyTaskJson.getInt("category");
					everyDayTask.actionType=everyTaskJson.getInt("actionType");
					everyDayTask.actionInfo=everyTaskJson.getString("actionInfo");
					everyDayTask.completeCondition=everyTaskJson.getInt("completeCondition");
					everyDayTask.completeCount=everyTaskJson.getInt("completeCount");
					everyDayTask.awardCount=everyTaskJson.getInt("awardCount");
					everyDayTask.status=everyTaskJson.getInt("status");
					everyDayTask.awardStatus=everyTaskJson.getInt("awardStatus");
					everyDayTask.priority=everyTaskJson.getInt("priority");
					bean.everydayTaskList.add(everyDayTask);
				}
				
				// The daily list is synced before the bounty array is read, so a later parse
				// failure still leaves this sync done although null is returned.
				CommonUtils.getCommonInstance().synAllTask(bean.everydayTaskList, data);
				JSONArray rewardTaskArr=root.getJSONArray("bountyTasks");
				for(int i=0;i<rewardTaskArr.length();i++)
				{
					RewardTask rewardTask=new RewardTask();
					JSONObject rewardTaskJson=(JSONObject)rewardTaskArr.get(i);
					rewardTask.id=rewardTaskJson.getInt("id");
					rewardTask.title=rewardTaskJson.getString("title");
					rewardTask.category=rewardTaskJson.getInt("category");
					rewardTask.actionType=rewardTaskJson.getInt("actionType");
					rewardTask.actionInfo=rewardTaskJson.getString("actionInfo");
					rewardTask.completeCondition=rewardTaskJson.getInt("completeCondition");
					rewardTask.completeCount=rewardTaskJson.getInt("completeCount");
					rewardTask.awardCount=rewardTaskJson.getInt("awardCount");
					rewardTask.status=rewardTaskJson.getInt("status");
					rewardTask.awardStatus=rewardTaskJson.getInt("awardStatus");
					rewardTask.priority=rewardTaskJson.getInt("priority");
					bean.rewardTaskList.add(rewardTask);
				}
				
				// Unlike the daily sync, this one gets only the list.
				CommonUtils.getCommonInstance().synAllTask(bean.rewardTaskList);
				// Currency is read last; if it is missing, both syncs have already run and the
				// result is still null.
				bean.currency=root.getInt("currency");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
			
			// Reached only after every field has parsed.
			checkLocalData();
		}
		else {
			bean=null;
		}
		return bean;
	}
	
	public void checkLocalData()
	{
	}


	/**
	 * 每日任务
	 */
	public class  EveryDayTask implements Serializable {
		/**任务id**/
		public int id;
		
		/**任务标题**/
		public String title;
		
		/**任务类型**/
		public int category;
		
		/**任务的动作类型**/
		public int actionType;
		
		/**完成任务的相关参数**/
		public String actionInfo;
		
		/**完成任务所需的条件**/
		public int completeCondition;
		
		/**当前的完成条件**/
		public int completeCount;
		
		/**完成任务后可得的V币**/
		public int awardCount;
		
		/** 任务状态,0:未完成;1:未领取;2:已领取**/
		public int status;
		
		/**未领取时的奖励类型,0:V币;1:经验**/
		public int awardStatus;
		
		/**
		 * Copied from the "priority" key; getData keeps array order and does not sort by it.
		 */
		public int priority;
	}
	
	
	
	/**
	 * 丰厚悬赏任务
	 */
	public class RewardTask implements Serializable {
		/**任务id**/
		public int id;
		
		/**任务标题**/
		public String title;
		
		/**任务类型**/
		public int category;
		
		/**任务的动作类型**/
		public int actionType;
		
		/**完成任务的相关参数**/
		public String actionInfo;
		
		/**完成任务所需的条件**/
		public int completeCondition;
		
		/**当前的完成条件**/
		public int completeCount;
		
		/**完成任务后可得的V币**/
		public int awardCount;
		
		/** 任务状态,0:未完成;1:未领取;2:已领取**/
		public int status;
		
		/**未领取时的奖励类型,0:V币;1:经验**/
		public int awardStatus;
		
		/**
		 * Copied from the "priority" key, with no sorting in getData.
		 */
		public int priority;
		
	}


}
