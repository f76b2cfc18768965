/*
 * Hands out one shared instance of each DAO, creating it on the first request and returning the
 * same object afterwards. Every getter is static synchronized, so they all lock on the class and
 * two threads asking at once cannot build two instances. This is where each interface is bound to
 * its implementation, so swapping the concrete class for all callers means changing only its
 * getter.
 */
package viva.reader.db;

/**
 * The DAOs of the app's database, one instance each.
 */
public class DAOFactory {
	/**
	 * Null until the matching getter first runs; nothing here resets them, so each instance lives
	 * as long as the class.
	 */
	private static UserDAO userDAO;
	private static SubscriptionDAO subscriptionDAO;
	private static UnCollectDAO unCollectDAO;
	private static HotArticleDAO hotArticleDAO;
	private static MessageCenterDAO messageCenterDAO;
	private static CollectDAO collectDAO;
	private static DownloadDAO downloadDAO;
	private static ContributeDAO contributeDAO;

	public static synchronized UserDAO getUserDAO() {
		if (userDAO == null) {
			userDAO = new UserDAOImpl();
		}
		return userDAO;
	}

	public static synchronized SubscriptionDAO getSubscriptionDAO() {
		if (subscriptionDAO == null) {
			subscriptionDAO = new SubscriptionDAOImpl();
		}
		return subscriptionDAO;
	}

	public static synchronized UnCollectDAO getUnCollectDAO() {
		if (unCollectDAO == null) {
			unCollectDAO = new UnCollectDAOSqlImpl();
		}
		return unCollectDAO;
	}

	public static synchronized HotArticleDAO getHotArticleDao() {
		if (hotArticleDAO == null) {
			hotArticleDAO = new HotArticleDaoSqlImpl();
		}
		return hotArticleDAO;
	}

	public static synchronized MessageCenterDAO getMessageCenterDAO() {
		if (messageCenterDAO == null) {
			messageCenterDAO = new MessageCenterDAOImpl();
		}
		return messageCenterDAO;
	}

	public static synchronized CollectDAO getCollectDAO() {
		if (collectDAO == null) {
			collectDAO = new CollectDAOSqlImpl();
		}
		return collectDAO;
	}

	public static synchronized DownloadDAO getDownloadDAO() {
		if (downloadDAO == null) {
			downloadDAO = new DownloadDAOImpl();
		}
		return downloadDAO;
	}

	public static synchronized ContributeDAO getContributeDAO() {
		if (contributeDAO == null) {
			contributeDAO = new ContributeDAOSqlImpl();
		}
		return contributeDAO;
	}
}
