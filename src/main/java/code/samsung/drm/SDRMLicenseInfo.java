/*
 * Parses one license record, a string of fields separated by a comma and a space, into public
 * fields, and formats those fields as a logged text block. The two-argument constructor fills the
 * fields by position. Print then reads them and, for a limited license, turns the two time strings
 * into calendars through setTimeInStrTimeFormat. Fields the record does not supply keep their
 * defaults: empty strings, status -1, null times and unlimited false.
 */
package code.samsung.drm;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class SDRMLicenseInfo {
    private final int READERS_HUB = 1;
    private final int LEARNING_HUB = 2;

    // contentID
    public String cid = "";
    // subscriberID (=userId)
    public String uid = "";
    // contentType
    public String ctype = "";
    // status
    public int status = -1;
    /**
     * Time strings made of six colon-separated numbers, year first; they stay null unless the
     * record has at least seven tokens.
     */
    public String t_from = null;
    public String t_until = null;
    public boolean unlimited=false;

    public SDRMLicenseInfo() { }
    
    /**
     * serviceID is not read. Fields are taken by position and token 0 is skipped, so a record with
     * six or fewer tokens leaves every field at its default.
     */
    public SDRMLicenseInfo(int serviceID, String strLicense) {
        // split by ', '
        String[] token = strLicense.split(", ");
        if (token.length > 6) {
            cid = token[1];
            uid = token[2];
            ctype = token[3];
            // Non-numeric status text makes Integer.valueOf throw NumberFormatException out of the
            // constructor; the text "65" stores 65, which Print shows as 'A'.
            status = Integer.valueOf(token[4]);
            t_from = token[5];
            t_until = token[6];
        }
        if(token.length>7){
        	// Only the exact token "1" sets unlimited; any other eighth token leaves it false.
        	if(token[7].compareTo("1")==0)
        	unlimited = true;
        }
    }
    
    /**
     * Builds the text, logs it under "SDRM" and returns it. Status is printed with %c; a status
     * that is not a valid code point, such as the default -1, prints as '?'.
     */
    public String Print() {
        String msg;
                    if (unlimited) {
                        msg = String.format("================ License Info ===================\n" +
                                "CID : %s\n" +
                                "UID : %s\n" +
                                "ContentType : %s\n" +
                                "STATUS : %c\n" +
                                "UNLIMITED : %s\n" +
                                "===============================================",
                                cid, uid, ctype, Character.isValidCodePoint(status) ? status : '?', unlimited?"TRUE":"FALSE"
                        );
                    } else {
                        // Each calendar starts at the current time in the default zone; if its
                        // string is null or does not split into six fields, that current time is
                        // what gets printed.
                        Calendar cal_from = Calendar.getInstance();
                        boolean b_from = t_from != null && setTimeInStrTimeFormat(cal_from, t_from);
                        Calendar cal_until = Calendar.getInstance();
                        boolean b_until = t_until != null && setTimeInStrTimeFormat(cal_until, t_until);
                       
                        msg = String.format("================ License Info ===================\n" +
                                "CID : %s\n" +
                                "UID : %s\n" +
                                "ContentType : %s\n" +
                                "STATUS : %c\n" +
                                "UNLIMITED : %s\n" +
                                "T_FROM : %d-%d-%d %d:%d:%d\n" +
                                "T_UNTIL : %d-%d-%d %d:%d:%d\n" +
                                "===============================================",
                                cid, uid, ctype, Character.isValidCodePoint(status) ? status : '?', unlimited?"TRUE":"FALSE",
                                cal_from.get(Calendar.YEAR), cal_from.get(Calendar.MONTH) + 1, cal_from.get(Calendar.DAY_OF_MONTH),
                                cal_from.get(Calendar.HOUR_OF_DAY), cal_from.get(Calendar.MINUTE), cal_from.get(Calendar.SECOND),
                                cal_until.get(Calendar.YEAR), cal_until.get(Calendar.MONTH) + 1, cal_until.get(Calendar.DAY_OF_MONTH),
                                cal_until.get(Calendar.HOUR_OF_DAY), cal_until.get(Calendar.MINUTE), cal_until.get(Calendar.SECOND));
                    }
                    Log.d("SDRM", msg);
                	return msg;
    }
    /**
     * Splits strTime on ':' and needs exactly six fields, ordered year, month, day, hour, minute
     * and second; otherwise it returns false and leaves cal untouched. A non-numeric field throws
     * NumberFormatException.
     */
    protected boolean setTimeInStrTimeFormat(Calendar cal, String strTime) {
    	
        String[] token = strTime.split(":");
        if ( token.length == 6) {
            int nYear = Integer.valueOf(token[0]);
            int nMon = Integer.valueOf(token[1]);
            int nDay = Integer.valueOf(token[2]);
            int nHour = Integer.valueOf(token[3]);
            int nMin = Integer.valueOf(token[4]);
            int nSec = Integer.valueOf(token[5]);

            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The fields are read as UTC, and the month is shifted from 1-based to Calendar's
            // 0-based value, so month 12 is stored as 11.
            cal.set(nYear, nMon - 1, nDay, nHour, nMin, nSec);

            return true;
        } else 
        	return false;
    }
}
