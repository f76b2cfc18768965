package viva.reader.db;

import java.util.ArrayList;

import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;

/**
 * Subscription storage for each user. Most methods take the user id as their last argument.
 */
public interface SubscriptionDAO {
	/**
	 * @param list
	 * @param id
	 *            用户id
	 */
	boolean changeSubscription(ArrayList<Subscription> list, int id);

	void addSubscription(Subscription subscription, int id);

	/**
	 * @param list
	 * @param id
	 *            用户id
	 */
	boolean deleteSubscription(ArrayList<Subscription> list, int id);

	boolean changeSubscription(Subscription subscription, int id);

	/**
	 * 获取所有存在缓存中的收藏
	 * @param userId
	 */
	ArrayList<Subscription> getAllCache(int userId);
	
	/**
	 * 删除缓存中当前订阅的数据
	 * 
	 * @param subscription
	 *            当前订阅
	 * @param id
	 *            用户id
	 */
	void delSubInCache(Subscription subscription, int id);

	void deleteAllSubByUser(int id);

	void deleteSubscription(Subscription sub, int userid);

	/**
	 * Lookup by card id without a Login; the overload below also takes a Login.
	 */
	ArrayList<Subscription> getMySubscription(int cardid);

	ArrayList<Subscription> getMySubscription(int cardid, Login login);

	boolean deleteAllCache(int userid);

	int getCurrentSubCount(int userid);
}
