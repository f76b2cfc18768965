/*
 * Defines integer error and event codes that are compared against SDRM_GetLastError results, for
 * example in SDRMCoreModule.SDRM_Module_Init and SDRMFile.GetLastError. Zero means success, 1
 * through 86 form a dense low range, and the DRM-specific codes are grouped into bands by their
 * leading digits. The class has only constants and no behaviour.
 */
package code.samsung.drm;

public class SDRMError {

    /**
     * The only value SDRM_Module_Init accepts; any other result from SDRM_GetLastError makes it
     * throw.
     */
    public final static int ERR_SUCCEED = 0;

    /**
     * Start of the low range, numbered without gaps from 1 up to ERR_LAST.
     */
    public final static int ERR_PERM = 1;
    public final static int ERR_NOENT = 2;
    public final static int ERR_SRCH = 3;
    public final static int ERR_INTR = 4;
    public final static int ERR_IO = 5;
    public final static int ERR_NXIO = 6;
    public final static int ERR_2BIG = 7;
    public final static int ERR_NOEXEC = 8;
    public final static int ERR_BADF = 9;
    public final static int ERR_CHILD = 10;
    public final static int ERR_DEADLK = 11;
    public final static int ERR_NOMEM = 12;
    public final static int ERR_ACCES = 13;
    public final static int ERR_FAULT = 14;
    public final static int ERR_NOTBLK = 15;
    public final static int ERR_BUSY = 16;
    public final static int ERR_EXIST = 17;
    public final static int ERR_XDEV = 18;
    public final static int ERR_NODEV = 19;
    public final static int ERR_NOTDIR = 20;
    public final static int ERR_ISDIR = 21;
    public final static int ERR_INVAL = 22;
    public final static int ERR_NFILE = 23;
    public final static int ERR_MFILE = 24;
    public final static int ERR_NOTTY = 25;
    public final static int ERR_TXTBSY = 26;
    public final static int ERR_FBIG = 27;
    public final static int ERR_NOSPC = 28;
    public final static int ERR_SPIPE = 29;
    public final static int ERR_ROFS = 30;
    public final static int ERR_MLINK = 31;
    public final static int ERR_PIPE = 32;
    public final static int ERR_DOM = 33;
    public final static int ERR_RANGE = 34;
    public final static int ERR_AGAIN = 35;
    public final static int ERR_INPROGRESS = 36;
    public final static int ERR_ALREADY = 37;

    public final static int ERR_NOTSOCK = 38;
    public final static int ERR_DESTADDRREQ = 39;
    public final static int ERR_MSGSIZE = 40;
    public final static int ERR_PROTOTYPE = 41;
    public final static int ERR_NOPROTOOPT = 42;
    public final static int ERR_PROTONOSUPPORT = 43;
    public final static int ERR_SOCKTNOSUPPORT = 44;
    public final static int ERR_OPNOTSUPP = 45;
    public final static int ERR_PFNOSUPPORT = 46;
    public final static int ERR_AFNOSUPPORT = 47;
    public final static int ERR_ADDRINUSE = 48;
    public final static int ERR_ADDRNOTAVAIL = 49;
    public final static int ERR_NETDOWN = 50;
    public final static int ERR_NETUNREACH = 51;
    public final static int ERR_NETRESET = 52;
    public final static int ERR_CONNABORTED = 53;
    public final static int ERR_CONNRESET = 54;
    public final static int ERR_NOBUFS = 55;
    public final static int ERR_ISCONN = 56;
    public final static int ERR_NOTCONN = 57;
    public final static int ERR_SHUTDOWN = 58;
    public final static int ERR_TOOMANYREFS = 59;
    public final static int ERR_TIMEDOUT = 60;
    public final static int ERR_CONNREFUSED = 61;

    public final static int ERR_LOOP = 62;
    public final static int ERR_NAMETOOLONG = 63;
    public final static int ERR_HOSTDOWN = 64;
    public final static int ERR_HOSTUNREACH = 65;
    public final static int ERR_NOTEMPTY = 66;
    public final static int ERR_PROCLIM = 67;
    public final static int ERR_USERS = 68;
    public final static int ERR_DQUOT = 69;
    public final static int ERR_STALE = 70;
    public final static int ERR_REMOTE = 71;
    public final static int ERR_BADRPC = 72;
    public final static int ERR_RPCMISMATCH = 73;
    public final static int ERR_PROGUNAVAIL = 74;
    public final static int ERR_PROGMISMATCH = 75;
    public final static int ERR_PROCUNAVAIL = 76;
    public final static int ERR_NOLCK = 77;
    public final static int ERR_NOSYS = 78;
    public final static int ERR_FTYPE = 79;
    public final static int ERR_AUTH = 80;
    public final static int ERR_NEEDAUTH = 81;
    public final static int ERR_IDRM = 82;
    public final static int ERR_NOMSG = 83;
    public final static int ERR_OVERFLOW = 84;
    public final static int ERR_CANCELED = 85;
    public final static int ERR_ILSEQ = 86;
    /**
     * Marks the top of the low range and shares the value 86 with ERR_ILSEQ, so a comparison
     * against 86 cannot tell the two names apart.
     */
    public final static int ERR_LAST = 86;

    /**
     * The 10100 band covers DRM headers, rights objects and the database version; ERR_NONE_DRM is
     * the band's base value even though it is declared after two of its members.
     */
    public final static int ERR_DRM_HEADER = 10101;
    public final static int ERR_DRM_HEADER_SIG = 10102;
    public final static int ERR_NONE_DRM = 10100;

    public final static int ERR_RO_EMPTY = 10103;
    public final static int ERR_RO_FILE = 10104;
    public final static int ERR_RO_FILE_SIG = 10105;
    public final static int ERR_DB_VERSION = 10106;

    /**
     * The 10300 band covers server responses. ERR_RES_NETWORK (10325) is declared here but falls
     * outside the 10310–10316 group that follows it.
     */
    public final static int ERR_RES_PARSE = 10300;
    public final static int ERR_RES_SIG = 10301;
    public final static int ERR_RES_NO_HAVE_SIG = 10302;
    public final static int ERR_RES_BASE64 = 10303;
    public final static int ERR_RES_NETWORK = 10325;

    /**
     * The 10310–10316 codes cover reasons reported by the server side of a response.
     */
    public final static int ERR_RES_REASON = 10310;
    public final static int ERR_RES_SERVER_CONF = 10311;
    public final static int ERR_RES_SERVER_KEY = 10312;
    public final static int ERR_RES_INVALID_REQ = 10313;
    public final static int ERR_RES_DB = 10314;
    public final static int ERR_RES_LIC_GEN = 10315;
    public final static int ERR_RES_INVALID_SK = 10316;

    /**
     * The 10000 band covers license checks: validity window, presence, user match and general
     * validity.
     */
    public final static int ERR_LIC_BEFORE_DATE = 10000;
    public final static int ERR_LIC_AFTER_DATE = 10001;
    public final static int ERR_LIC_NOT_FOUND = 10002;
    public final static int ERR_LIC_USER_ID = 10003;
    public final static int ERR_LIC_INVALID = 10004;

    /**
     * Sits alone at 10009 inside the license band.
     */
    public final static int ERR_RE_INIT = 10009;

    /**
     * The 10200 band covers reading content files. SDRMFile.GetLastError returns
     * ERR_FILE_NOT_OPENED (10207) itself, without a native call, when its handle is -1.
     */
    public final static int ERR_FSMALL = 10200;
    public final static int ERR_FEOF = 10201;
    public final static int ERR_FILE_CID = 10202;
    public final static int ERR_FILE_NOT_SDRM_FILE = 10203;
    public final static int ERR_FILE_NOT_SUPPORT = 10204;
    public final static int ERR_FILE_DRM_PARSE = 10205;
    public final static int ERR_FILE_NOT_DRM_PARSE = 10206;
    public final static int ERR_FILE_NOT_OPENED = 10207;

    /**
     * 10208 and 10209 continue the file band for open and connection failures.
     */
    public final static int ERR_FILE_OPEN_ERROR = 10208;
    public final static int ERR_FILE_CONNECTION_ERROR = 10209;

    /**
     * The 10400 band covers HTTP serving of content.
     */
    public final static int ERR_HTTP_PATH = 10400;
    public final static int ERR_HTTP_ALREADY_RUNNING = 10401;
    public final static int ERR_HTTP_FILE_OPEN = 10402;

    /**
     * The 20000 band reports settings that were not made before use; the members are declared out
     * of numeric order, from 20005 down to 20001.
     */
    public final static int ERR_RO_PATH_NEED_SET = 20005;
    public final static int ERR_USER_ID_NEED_SET = 20002;
    public final static int ERR_DEVICE_ID_NEED_SET = 20001;
    public final static int ERR_LA_SERVER_NEED_SET = 20003;
    public final static int ERR_SECURE_TIME_SERVER_NEED_SET = 20004;

    /**
     * 20006 also belongs to the band of settings that were not made before use.
     */
    public final static int ERR_CERT_PATH_NEED_SET = 20006;

    /**
     * 20007 and 20008 cover application information and application authentication.
     */
    public final static int ERR_APP_INFO = 20007;
    public final static int ERR_APP_AUTHENTICATION = 20008;

    /**
     * 20009 covers message encryption.
     */
    public final static int ERR_ENCRYPT_MESSAGE = 20009;
    
    /**
     * Detection event codes in the 19000 band. Each value is defined twice, with and without the
     * MEDIA_ prefix, so either name compares equal to the same code.
     */
    public final static int MEDIA_DETECTED_PROMISCUOUS_MODE = 19001;
    public final static int MEDIA_DETECTED_ROOTING = 19000;
    public final static int MEDIA_DETECTED_GATE_CRASHER = 19002;
    public final static int DETECTED_PROMISCUOUS_MODE = 19001;
    public final static int DETECTED_ROOTING = 19000;
    public final static int DETECTED_GATE_CRASHER = 19002;

};
