package viva.reader.store;

import android.net.Uri;

import viva.reader.app.AppConfig;

public class VivaDBContract {

    /**
     * Taken from AppConfig rather than written here; a ContentResolver routes these URIs only to a
     * provider registered under this same authority.
     */
    public static final String AUTHORITY = AppConfig.AUTHORITY ;
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri USER_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaUser.USER_DIRECTORY);
    public static final Uri COLLECTION_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaCollection.COLLECTION_DIRECTORY);
    public static final Uri UNCOLLECTION_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaUncollection.UNCOLLECTION_DIRECTORY);
    public static final Uri TOPIC_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaTopic.TOPIC_DIRECTORY);
    public static final Uri HOT_ARTICLE_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaHotArticle.HOT_ARTICLE_DIRECTORY);
    public static final Uri CONTRIBUTE_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaContribute.CONTRIBUTE_DIRECTORY);
    public static final Uri MESSAGE_CENTER_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMessageCenter.MESSAGE_CENTER_DIRECTORY);
    /**
     * The user and cache subscription URIs point at two directories that share the
     * SubscribeColumns columns, so code reading either one can use the same column constants.
     */
    public static final Uri USER_SUBSCIBE_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaUserSubscribe.USER_SUBSCIBE_DIRECTORY);
    public static final Uri USER_CACHE_SUBSCRIBE_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaUserCacheSubscribe.USER_CACHE_SUBSCIRBE_DIRECTORY);
    public static final Uri MAGAZINE_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMagazine.USER_MAGAZINE_DIRECTORY);
    public static final Uri MITER_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMiter.USER_MITER_DIRECTORY);
    /**
     * All four community URIs also draw their columns from SubscribeColumns, so they differ only
     * in directory segment.
     */
    public static final Uri USER_COMMUNITY_SQUAER_ALL = Uri.withAppendedPath(AUTHORITY_URI, Community_square_All.USER_COMMUNITY_SQUAER_ALL);
    public static final Uri USER_COMMUNITY_SQUAER_HUO = Uri.withAppendedPath(AUTHORITY_URI, Community_square_Huo.USER_COMMUNITY_SQUAER_HUO);
    public static final Uri USER_COMMUNITY_SQUAER_PINLUN = Uri.withAppendedPath(AUTHORITY_URI, Community_square_Pinlun.USER_COMMUNITY_SQUAER_PINLUN);
    public static final Uri USER_COMMUNITY_MASTER_ALL = Uri.withAppendedPath(AUTHORITY_URI, Community_master_All.USER_COMMUNITY_MASTER_ALL);

    /**
     * Not implemented by any nested class in this contract; _id is the column name Android cursor
     * adapters require, so any table meant for them must expose it.
     */
    public interface BaseColumns {
        public static final String _ID = "_id";
        public static final String OWER_ID = "ower_id";
    }

    //用户个人详情
    public static final class VivaUser {
        /**
         * Only USER_DIRECTORY is a path segment; every other constant in this class names a column
         * of the user data set.
         */
        public static final String USER_DIRECTORY = "viva_user";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String NICKNAME = "nickname";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String PERSON_BG = "password";
        public static final String IS_LIMITED = "cur_user";

        public static final String LOGIN_TOKEN = "login_token";

        public static final String USER_SID = "user_sid";
        public static final String USER_TYPE = "user_type";

        public static final String USER_ASSESSTOKEN = "user_assesstoken";
        public static final String USER_GRADE = "user_grade";
        public static final String USER_TITLE = "user_title";
        public static final String USER_IMAGE = "user_image";

        public static final String SHARE_ID = "share_id";
        public static final String USER_SUBCOUNT = "user_sub_count";
        public static final String USER_COLLECT_COUNT = "user_collect_count";
        public static final String USER_HACOUNT = "user_haCount";
        public static final String USER_SMCOUNT = "user_smCount";

        public static final String LVL = "lvl";
        public static final String SIG_DAYS = "sig_days";
        public static final String USER_IS_SIGNED = "signed";//是否签到，1已签到，0为未签到

        public static final String USER_EXPIRES = "user_expires_in";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String POPULARIZE = "popularize";
        public static final String CURRENCY = "currency";

        public static final String IS_SYNC = "isSync";  //手机号和昵称是否被设置

        /**
         * Column strings mix styles, e.g. user_expires_in beside todayHotCount, and constant names
         * do not always match their strings, so queries must go through these constants rather
         * than retyped literals.
         */
        public static final String EXPERENCE_SCORE = "exp_scores";  //经验值
        public static final String TODAY_HOTCOUNT = "todayHotCount";
        public static final String TOTAL_HOTCOUNT = "totalHotCount";
        public static final String TODAY_READCOUNT = "todayReadCount";
        public static final String TOTAL_READCOUNT = "totalReadCount";
        public static final String READ_CONDAYS = "readConDays";
        public static final String READ_TOTALDAYS = "readTotalDays";
        public static final String DEF_HOTCOUNT = "defHotCount";
        /**
         * 是否已经读取
         */
        public static final String IS_UPDATE = "is_update";

        /**
         * Two parallel groups, UP and MIDDLE, each keep an id, name, type and url in columns with
         * matching suffixes.
         */
        public static final String MITER_UP_ID = "miter_up_id";
        public static final String MITER_UP_NAME = "miter_up_name";
        public static final String MITER_UP_TYPE = "miter_up_type";
        public static final String MITER_UP_URL = "miter_up_url";
        public static final String MITER_MIDDLE_ID = "miter_middle_id";
        public static final String MITER_MIDDLE_NAME = "miter_middle_name";
        public static final String MITER_MIDDLE_TYPE = "miter_middle_type";
        public static final String MITER_MIDDLE_URL = "miter_middle_url";
        public static final String IS_RECEIVE_GIFT = "is_receive_gift";//0，未领取 1，已领取

        /**
         * Private constructor: the class only carries constants.
         */
        private VivaUser() {}
    }

    //用户收藏
    public static final class VivaCollection {
        /**
         * COLLECTION_DIRECTORY forms COLLECTION_URI; USER_ID uses the same user_id column string
         * as most other data sets here, so one user value can select rows in each of them.
         */
        public static final String COLLECTION_DIRECTORY = "viva_collect";
        public static final String USER_ID = "user_id";
        /**
         * ACTICL_ID maps to article_id, the same column string as VivaUncollection.ARTICLE_ID.
         */
        public static final String ACTICL_ID = "article_id";
        public static final String ACTICL_TAGID = "article_tagid";
        public static final String ACTION = "action";
        public static final String SEND_STATUS = "send_status";
        public static final String STYPE_ID = "stype_id";

        private VivaCollection() {}
    }

    //取消收藏
    public static final class VivaUncollection {

        /**
         * Unlike most data sets in this contract, this one has no user_id column.
         */
        public static final String UNCOLLECTION_DIRECTORY = "viva_uncollect";
        public static final String ARTICLE_ID = "article_id";
        public static final String ARTICLE_IDD = "article_idd";
        public static final String DELET_ID = "delect_id";

        private VivaUncollection() {}
    }

    //Topic pages
    public static final class VivaTopic {
        /**
         * TIME and TEMPLATE use the same plain strings time and template as the matching constants
         * in VivaHotArticle.
         */
        public static final String TOPIC_DIRECTORY = "viva_topicblock";
        public static final String USER_ID = "user_id";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String MORE = "more";
        public static final String TEMPLATE = "template";
        public static final String COUNT = "count";
        public static final String TIME = "time";

        private VivaTopic() {}
    }

    //hotarticle
    public static final class VivaHotArticle {
        public static final String HOT_ARTICLE_DIRECTORY = "viva_hotarticle";
        public static final String SOURCE = "source";
        public static final String BLOCK_ID = "block_id";
        public static final String STATUS = "status";
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String HOT = "hot";
        public static final String TEMPLATE = "template";
        /**
         * STYPE_ID here is stypeid, while VivaCollection.STYPE_ID is stype_id; constants with the
         * same name are not interchangeable across classes.
         */
        public static final String STYPE_ID = "stypeid";
        public static final String STYPE_NAME = "stypename";
        public static final String ACTION = "action";
        public static final String TIME = "time";
        public static final String MING = "mimg";
        public static final String IMG = "img";
        public static final String BIGMIG = "bigimg";
        public static final String PICCOUNT = "piccount";
        public static final String EXT = "ext";

        //文章属性
        public static final String IMG_HEIGHT = "imgheight";
        public static final String IMG_WIDTH = "imgwidth";
        public static final String URL = "url";
        public static final String STAT = "stat";
        public static final String DESC = "desc";
        public static final String SUBTITLE = "subtitle";

        public static final String USER_ID = "user_id";

        private VivaHotArticle() {}
    }

    //投稿统计
    public static final class VivaContribute {
        /**
         * Statistics come in COUNT and CUNTR column pairs for heat, comment, read, collect and
         * share, plus total and today counts; CONTRI_READ_CONTRI maps to contribute_read_cuntr and
         * CONTRI_COMMENT_CONNT to contribute_comment_count, so the constant name is no guide to
         * the string.
         */
        public static final String CONTRIBUTE_DIRECTORY = "viva_contribute";
        public static final String CONTRI_TOTE_COUNT = "contribute_tote_count";
        public static final String CONTRI_TODAY_COUNT = "contribute_today_count";
        public static final String CONTRI_HEAT_CUNTR = "contribute_heat_cuntr";
        public static final String CONTRI_HEAT_COUNT = "contribute_heat_count";
        public static final String CONTRI_COMMENT_CUNTR = "contribute_comment_cuntr";
        public static final String CONTRI_COMMENT_CONNT = "contribute_comment_count";
        public static final String CONTRI_READ_CONTRI = "contribute_read_cuntr";
        public static final String CONTRI_READ_COUNT = "contribute_read_count";
        public static final String CONTRI_COLLECT_COUNT = "contribute_collect_count";
        public static final String CONTRI_COLLECT_CUNTR = "contribute_collect_cuntr";
        public static final String CONTRI_SHARE_COUNT = "contribute_share_count";
        public static final String CONTRI_SHARE_CUNTR = "contribute_share_cuntr";
        public static final String USER_ID = "user_id";

        private VivaContribute() {}
    }

    public static final class VivaMessageCenter {
        /**
         * Most columns carry the message_ prefix; TYPE, MESSAGE and USER_ID are unprefixed.
         */
        public static final String MESSAGE_CENTER_DIRECTORY = "viva_message_center";
        public static final String TYPE = "type";
        public static final String MESSAGE_TIME = "message_time";
        public static final String MESSAGE_TITLE = "message_title";
        public static final String MESSAGE_IMG = "message_img";
        public static final String MESSAGE_SUBTITLE = "message_subtitle";
        public static final String MESSAGE_DESC = "message_desc";
        public static final String MESSAGE_URL = "message_url";
        public static final String MESSAGE_STATUS = "message_status";
        public static final String MESSAGE_ACTION = "message_action";
        public static final String MESSAGE = "message";
        public static final String USER_ID = "user_id";

        private VivaMessageCenter() {}
    }

    /**
     * Inherits every column from SubscribeColumns, so VivaUserSubscribe.NAME resolves to name;
     * only the directory differs from VivaUserCacheSubscribe.
     */
    public static final class VivaUserSubscribe implements SubscribeColumns {
        public static final String USER_SUBSCIBE_DIRECTORY = "viva_user_sub";

        private VivaUserSubscribe() {}
    }

    /**
     * Same columns as VivaUserSubscribe under its own directory, so rows reached through
     * USER_CACHE_SUBSCRIBE_URI stay separate from those under USER_SUBSCIBE_URI.
     */
    public static final class VivaUserCacheSubscribe implements SubscribeColumns {
        public static final String USER_CACHE_SUBSCIRBE_DIRECTORY = "viva_cache_sub";

        private VivaUserCacheSubscribe() {}
    }

    /**
     * Interface fields are implicitly public static final, so each implementing class exposes
     * these names without redeclaring them; changing a string here renames that column for all six
     * implementers at once.
     */
    public static interface SubscribeColumns {
        public static final String USER_ID = "user_id";    //RSS用户
        public static final String UID = "uid";			//用户ID
        public static final String COVER = "cover";		//封面图
        public static final String COVER_URL = "coverUrl";	//封面图URL
        public static final String DESC = "desc";		//简介
        public static final String ID = "id";
        public static final String INDEX = "index";		//条目索引
        public static final String IS_MARK = "isMark";
        public static final String IS_SUBSCRIBED = "isSubscribed";
        public static final String IS_UPDATED = "isUpdated";
        public static final String LAST_UPDATE = "lastUpdate";   //更新时间
        public static final String LOGO = "logo";
        public static final String LOGO_BLANK = "logoBlank"; //LOGO黑白
        public static final String LOGO_DAY = "logoDay";    // 日间模式LOGO
        public static final String LOGO_NIGHT = "logoNight"; //夜间模式LOGO
        public static final String NAME = "name";		//订阅号名称
        public static final String SPECIAL_INDEX = "specialIndex";
        public static final String SPECIAL_TYPE = "specialType";
        public static final String SUB_COUNT = "subCount";  //订阅量
        public static final String TOP_SEQUENCE = "topSequence";
        public static final String BANNER_SEQUENCE = "bannerSequence";
        public static final String CREATE_AT = "createdAt";
        public static final String TYPE = "type";
    }

    /**
     * A non-static inner class, yet its String fields are compile-time constants, so they are read
     * as VivaDBContract.VivaMagazine.ID without any instance.
     */
    public class VivaMagazine{
        public static final String USER_MAGAZINE_DIRECTORY = "viva_magazine";
        public static final String USER_ID = "user_id";  //用户ID
        public static final String BRAND_ID = "brand_id"; //品牌ID
        public static final String BRAND_NAME = "brand_name"; //品牌名字
        public static final String GROUP_NAME = "group_name";//组名字
        public static final String VMAG_TYPE = "vmag_type";//杂志类型
        public static final String MAG_TIME = "mag_time";//期号
        public static final String CAPTION = "caption";//标题
        public static final String DOWNLOAD_STATUS = "download_status";//下载状态
        public static final String DOWNLOAD_SIZE = "download_size";//下载大小
        /**
         * Generic names such as ID, TYPE, SIZE and DESC sit beside prefixed ones; DESC is the same
         * desc string used in SubscribeColumns and VivaHotArticle.
         */
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String SIZE = "size";
        public static final String DESC = "desc";
        public static final String PV = "pv";
        public static final String IMG_URL = "img_url";
        /**
         * IMG_URL/IMG_URI and FILE_URL/FILE_URI are separate column pairs with distinct strings.
         */
        public static final String IMG_URI = "img_uri";
        public static final String FILE_URI = "file_uri";
        public static final String FILE_URL = "file_url";
        public static final String PAGE_COUNT = "page_count";//总页数
        public static final String PAGE_LAST_NUM = "page_last_num ";
        public static final String BRAND_PERIOD = "brand_period";
        public static final String REAL_SIZE = "real_size";
        public static final String DOWNALOAD_TIME = "download_time";
        public static final String LASDREAD_TIME = "lastread_time";
        public static final String DOWNLOAD_TYPE = "down_type";
        public static final String FILE_SIZE = "file_size";
        public static final String FINISH_TIME = "finish_time";
        public static final String NODE_ID = "node_id";
        public static final String NODE_NAME = "node_name";

        private VivaMagazine() {}
    }

    /**
     * Also a non-static inner class holding only compile-time constants; USER_MITER_DIRECTORY
     * forms MITER_URI.
     */
    public class VivaMiter{
        public static final String USER_MITER_DIRECTORY = "viva_miter";
        public static final String USER_ID = "user_id";  //用户ID
        public static final String MITER_ID = "miter_id";  //頭像ID
        public static final String MITER_NAME = "miter_name";  //頭像名字
        public static final String MITER_IMAGE_URL = "miter_url";  //頭像圖片地址
        public static final String MITER_TYPE = "miter_type";//頭像類型
        public static final String MITER_WEAR = "miter_wear";//是否佩戴
        public static final String MITER_IS_BUY = "miter_is_buy";//是否購買
        public static final String MITER_GOLD = "miter_gold";
    }


    /**
     * The four community classes differ only in their directory constant; each takes its columns
     * from SubscribeColumns and backs the matching USER_COMMUNITY_ URI in the outer class.
     */
    public static final class Community_square_All implements SubscribeColumns{
        public static final String USER_COMMUNITY_SQUAER_ALL = "viva_community_square_all";

        private Community_square_All() {}
    }

    /**
     * Directory segment for USER_COMMUNITY_MASTER_ALL.
     */
    public static final class Community_master_All implements SubscribeColumns{
        public static final String USER_COMMUNITY_MASTER_ALL = "viva_community_master_all";

        private Community_master_All() {}
    }

    /**
     * Directory segment for USER_COMMUNITY_SQUAER_HUO.
     */
    public static final class Community_square_Huo implements SubscribeColumns{
        public static final String USER_COMMUNITY_SQUAER_HUO = "viva_community_square_huo";

        private Community_square_Huo() {}
    }

    /**
     * Directory segment for USER_COMMUNITY_SQUAER_PINLUN.
     */
    public static final class Community_square_Pinlun implements SubscribeColumns{
        public static final String USER_COMMUNITY_SQUAER_PINLUN = "viva_community_square_pinlun";

        private Community_square_Pinlun() {}
    }
}
