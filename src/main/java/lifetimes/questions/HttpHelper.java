/*
 * Sends form-style POST requests to a remote JSON service and turns the replies into Result
 * objects with Gson. Each public method adds the public parameters from HttpReq.buildPublicParams
 * to the URL's query string, builds a body from its own fields, and posts it through httpPostText.
 * That helper returns null when the request fails or the status is not 200. Callers then get null
 * for an empty reply. The only shared state is the Context given to the constructor, which is used
 * for the public parameters and for telephony lookups.
 */
package lifetimes.questions;

import viva.reader.network.Result;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.network.HttpReq;

public class HttpHelper {

    public static final String TAG = HttpHelper.class.getName();

    /**
     * Set once by the constructor and passed to HttpReq.buildPublicParams each time
     * buildPublicPara runs.
     */
    private Context mContext;

    public static final String URL_LIST = "http://p.feeds.example/v1/feedList/%s.json";
    public static final String HOST_GYT = "http://p.feeds.example/";
    public static final String URL_UID = "http://cv.feeds.example/v1/sdkdata";

    public static final String HOST_LIFE = "https://203.0.113.10/x1-interface-v5/json/lifetimes/";
    //问题列表
    public static final String URL_QUESTION = HOST_LIFE + "listmyumc.json";
    //问题信息提交
    public static final String URL_QUESTION_ADD = HOST_LIFE + "umc.json";
    //反馈信息提交
    public static final String URL_FEEDBACK_ADD = HOST_LIFE + "addfeedback.json";
    //所有问题列表
    public static final String URL_QUESTION_ALL = HOST_LIFE + "listumc.json";
    //新增评论
    public static final String URL_ADD_COMMENT = HOST_LIFE + "comment.json";
    //获取验证码
    public static final String URL_SMS_CODE = HOST_LIFE + "smscode.json";
    //评论列表
    public static final String URL_COMMENTS = HOST_LIFE + "listcomment.json";
    //更新OTA版本信息
    public static final String URL_UPDATE_OTA = HOST_LIFE + "upduota.json";
    //注册
    public static final String URL_REGISTER = HOST_LIFE + "reg.json";
    //登录
    public static final String URL_LOGIN = HOST_LIFE + "login.json";
    //上传头像用户头像
    public static final String URL_UPLOAD_HEAD = HOST_LIFE + "updlogo.json";
    //修改用户昵称
    public static final String URL_UPDATE_NICK = HOST_LIFE + "updnickname.json";


    /**
     * Multipart boundary. It already starts with two dashes, so LINE and END_LINE, which add two
     * more, put four dashes before the letters.
     */
    public static final String BOUNDARY = "--WebKitFormBoundaryE19zNvXGzXaLvS5C";

    public static final String ENTER = "\r\n";
    /**
     * Separator that opens each multipart part: CRLF, "--", the boundary, CRLF. END_LINE closes
     * the body the same way, with a trailing "--".
     */
    public static final String LINE = ENTER + "--" + BOUNDARY + ENTER;
    public static final String END_LINE = ENTER + "--" + BOUNDARY + "--" + ENTER;

    public HttpHelper(Context mContext) {
        this.mContext = mContext;
    }

    private String buildPublicPara() {
        return HttpReq.buildPublicParams(mContext, null, false);
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. For example, "a b&c"
     * becomes "a+b%26c". If UTF-8 were unsupported, the raw text is returned unencoded.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Lowers each character code by 2, so "c" becomes "a". Null input gives null, and an empty
     * string gives an empty string.
     */
    private static String decode(String str) {
        if (str != null) {
            char[] cstr = str.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cstr.length; i++) {
                int temp = cstr[i];
                char s = (char) (temp - 2);
                sb.append(s);
            }
            return sb.toString();
        }
        return null;
    }


    /**
     * Returns null only when the TelephonyManager service is missing. Otherwise it returns
     * whatever getSubscriberId gives, which may itself be null.
     */
    private static String getIMSI(Context context) {
        /**
         获取SubscriberId
         */
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = "";
        if (mTelephonyManager != null) {
            IMSI = mTelephonyManager.getSubscriberId();
            return IMSI;
        }
        return null;
    }


    /**
     * Checks the subscriber ID against fixed prefixes in order. For example, "46002…" matches the
     * second test and yields "cm". A null ID or an unmatched prefix yields "none".
     */
    private static String getNetworkOperator(Context context) {
        String IMSI = getIMSI(context);
        if (IMSI == null)
            return "none";
        if (IMSI.startsWith("46003"))
            return "ut";
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
            return "cm";
        if (IMSI.startsWith("46001"))
            return "uc";
        return "none";
    }


    /**
     * The public parameters go into both the query string and the body, followed by st and count.
     * An empty or null reply returns null. A reply that is not valid JSON is not caught here, so
     * Gson's exception reaches the caller.
     */
    public Result<ArrayList<UserMedicalConsultation>> getMyQuestionList(int startNum, int count) {
        String url = URL_QUESTION + "?" + buildPublicPara();
        String para = buildPublicPara();
        para += "&st=" + startNum + "&count=" + count;
        String s = httpPostText(url, para);
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Type type = new TypeToken<Result<ArrayList<UserMedicalConsultation>>>() {
        }.getType();
        return new Gson().fromJson(s, type);
    }

    /**
     * Same request as getMyQuestionList, but any parse exception is swallowed. Both an empty reply
     * and a reply that cannot be parsed come back as null.
     */
    public Result<ArrayList<UserMedicalConsultation>> getAllQuestionList(int startNum, int count) {
        String url = URL_QUESTION_ALL + "?" + buildPublicPara();
        String para = buildPublicPara();
        para += "&st=" + startNum + "&count=" + count;
        String s = httpPostText(url, para);
        Result<ArrayList<UserMedicalConsultation>> result = null;
        if (TextUtils.isEmpty(s)) {
            // no response: result stays null
        } else {
            try {
                Type type = new TypeToken<Result<ArrayList<UserMedicalConsultation>>>() {
                }.getType();
                result = new Gson().fromJson(s, type);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * The body starts with "&" and holds only the question fields. The public parameters travel in
     * the URL alone. Text fields are URL-encoded and null ones become "null". The integers age,
     * isHospital and isMedications are appended raw. Some field names differ from their getters,
     * for example inducement is sent as "int" and isHospital as "hpl".
     */
    public Result<Void> addQuestion(UserMedicalConsultation question) {
        String url = URL_QUESTION_ADD + "?" + buildPublicPara();
        String name = question.getName();
        String phone = question.getPhone();
        int age = question.getAge();
        String sex = question.getSex();
        String cd = question.getConditionDesc();
        String dt1 = question.getDiagnosisTreat1();
        String inducement = question.getInducement();
        int isHospital = question.getIsHospital();
        String hpld = question.getHospitalDesc();
        String hplr = question.getHospitalResult();
        String q = question.getQuestion();
        int isMedications = question.getIsMedications();
        String durationTime = question.getDurationTime();
        String msd = question.getMedicationsDetail();
        String dt2 = question.getDiagnosisTreat2();
        String dt3 = question.getDiagnosisTreat3();
        String fmh = question.getFamilyMedicalHistory();
        String para = "&name=" + encodeParam(name) + "&phone=" + encodeParam(phone) + "&age=" + age + "&sex=" + encodeParam(sex)
                + "&cd=" + encodeParam(cd) + "&dt1=" + encodeParam(dt1) + "&int=" + encodeParam(inducement)
                + "&hpl=" + isHospital + "&hpld=" + encodeParam(hpld) + "&hplr=" + encodeParam(hplr) + "&q=" + encodeParam(q)
                + "&ms=" + isMedications + "&dt=" + encodeParam(durationTime)
                + "&msd=" + encodeParam(msd) + "&dt2=" + encodeParam(dt2) + "&dt3=" + encodeParam(dt3) + "&fmh=" + encodeParam(fmh);
        String s = httpPostText(url, para);
        Result<Void> result = null;
        if (TextUtils.isEmpty(s)) {
            // no response: result stays null
        } else {
            try {
                // Parsed against the raw Result class, so no type is given for the payload. A
                // parse failure leaves the result null.
                result = new Gson().fromJson(s, Result.class);
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Adds a JSON content type, gzip acceptance and keep-alive to a POST. httpPostJson pairs this
     * with uncompress(true) so that body() returns decompressed text.
     */
    private HttpRequest addPostHeader(HttpRequest req) {
        return req.acceptCharset("utf-8").acceptEncoding("gzip").contentType("application/json", "utf-8")
                .userAgent("abc").header("Connection", "Keep-Alive").acceptGzipEncoding();
    }

    /**
     * Same headers as addPostHeader, without a content type, for GET requests.
     */
    private HttpRequest addGetHeader(HttpRequest request) {
        return request.acceptCharset("utf-8").acceptEncoding("gzip").userAgent("abc")
                .header("Connection", "Keep-Alive").acceptGzipEncoding();
    }

    /**
     * Plain GET without the extra headers. The body is kept only when ok() reports status 200. Any
     * other status or any thrown exception returns null.
     */
    private String httpGetText(String url) {
        HttpRequest request;
        String ret = null;
        try {
            request = HttpRequest.get(url);
            if (request.ok()) {
                ret = request.body();
                Log.e(TAG, "Uncompressed response is: " + ret);
            }
        } catch (HttpRequest.HttpRequestException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Logs the full URL and parameters, then writes para as the raw request body with no extra
     * headers. It returns the body only on status 200 and null otherwise.
     */
    private String httpPostText(String url, String para) {
        Log.e(TAG, url + "?" + para);
        HttpRequest request = null;
        String ret = null;
        try {
            request = HttpRequest.post(url);
            request.send(para);
            if (request.ok()) {
                ret = request.body();
                Log.e(TAG, ret);
            }
        } catch (HttpRequest.HttpRequestException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Builds on httpGetText. An empty reply or text that is not valid JSON yields null, and the
     * parse error is printed.
     */
    private JSONObject httpGetJson(String url) {
        JSONObject json = null;
        String ret = httpGetText(url);
        if (!TextUtils.isEmpty(ret))
            try {
                json = new JSONObject(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return json;
    }

    /**
     * Unlike httpPostText, this applies addPostHeader and gzip decompression before sending. A
     * non-200 status, malformed JSON or any request error returns null.
     */
    private JSONObject httpPostJson(String url, String param) {
        JSONObject json = null;
        HttpRequest request;
        Log.e(TAG, url + "?" + param);
        try {
            request = HttpRequest.post(url);

            request = addPostHeader(request).uncompress(true);
            request.send(param);

            if (request.ok()) {
                String ret = request.body();
                json = new JSONObject(ret);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        } catch (HttpRequest.HttpRequestException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Builds a local object of the form {"code": code, "message": msg} without any network call.
     * If msg is null, the "message" key is left out.
     */
    private JSONObject errorResult(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
