/*
 * Static helpers that build image URLs, turn date-time strings into display text or elapsed-time
 * phrases, decode backslash-u escapes, check email shape, read URL parameters into a Bundle and
 * format distances. The date helpers share three static formats. Start times and durations use
 * minute precision, and update times use seconds precision, measured against the current clock.
 */
package com.sollefen.common;

import android.os.Bundle;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	static SimpleDateFormat startTimeFormat = new SimpleDateFormat("时间: MM月dd日 HH:mm",Locale.getDefault());
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
	//格式化URL地址
	public static String parseString(String url){
		// Null and anything starting with "http", https included, pass through unchanged; other
		// paths get the image server base plus a slash in front.
		if(url!=null&&!url.startsWith("http")){
			StringBuffer urlBuffer = new StringBuffer(BMapApiDemoApp.server(BMapApiDemoApp.SERVER_IMAGE) + "/");
			urlBuffer.append(url);
			return urlBuffer.toString();
		}
		return url;
	}
	
	public static String transDateCommunity(String date) {
		if(date == null || "".equals(date)){
			return "";
		}else{
			// Keeps the text before the first space; without a space indexOf gives -1 and
			// subSequence throws.
			int i = date.indexOf(" ");
			return (String) date.subSequence(0, i);
		}
	}
	public static String transDateStartTime(String date) {
		String result = "";
		if(date == null || "".equals(date)){
			return "";
		}else{
			try {
				// A parse failure leaves result as the empty string.
				result =  startTimeFormat.format(dateTimeFormat.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return result;
	}
	
	public static String transHowLongTime(String beginTime,String endTime) {
		
		String result = "";
		if((beginTime == null || "".equals(beginTime)) || (endTime == null || "".equals(endTime))){
			return "";
		}else{
			long sub = 0;
			try {
				// A parse failure leaves sub at 0, which gives "转瞬即逝".
				sub = dateTimeFormat.parse(endTime).getTime() - dateTimeFormat.parse(beginTime).getTime();

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Units are tried largest first with strict comparisons, integer division and 30-day
			// months: 90 minutes is 5,400,000 ms, giving 5,400,000 / 3,600,000 = 1 hour.
			if(sub > 30*24*3600*1000L){
				result = "持续:"+sub/(30*24*3600*1000L)+"个月";
			}else if(sub > 24*3600*1000L){
				result = "持续:"+sub/(24*3600*1000L)+"天";
			}else if(sub > 3600*1000L){
				result = "持续:"+sub/(3600*1000L)+"小时";
			}else if(sub > 60*1000L){
				result = "持续:"+sub/(60*1000L)+"分钟";
			}else{
				result = "转瞬即逝";
			}
			
		}

		return result;
	}
	
	public static String transUpdateTime(String date) {
		long time = 0;
		// Only the empty string is handled; a null date reaches dateTimeSecondsFormat.parse. On a
		// parse failure time stays 0, which yields "刚刚".
		if("".equals(date)){
			return "";
		}else{
			try {
				time = System.currentTimeMillis() - dateTimeSecondsFormat.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(time > 24*3600*1000L){
				return time/(24*3600*1000L)+"天前";
			}else if(time > 3600*1000L){
				return time/(3600*1000L)+"小时前";
			}else if(time > 60*1000L){
				return time/(60*1000L)+"分钟前";
			}else {
				return "刚刚";
			}
		}
	}
	
	
	public static String convertUnicodeToString(String str) {
		
		String result = null;
		StringBuffer sb = new StringBuffer();
		if(!"".equals(str)){
			 // Matching ignores case and needs exactly four hex digits; backslash-u-0041 becomes
			 // code 0x41 = 65, the letter A, and quoteReplacement stops a decoded dollar sign or
			 // backslash being read as a group reference.
			 Pattern p = Pattern.compile("(?i)\\\\u([\\da-f]{4})"); 
			 Matcher m = p.matcher(str); 
			 while (m.find()) { 
				 m.appendReplacement(sb, Matcher.quoteReplacement(Character.toString((char) Integer.parseInt(m.group(1), 16)))); 
			 } 
			 m.appendTail(sb); 
			 result = sb.toString(); 
		}
		else{
			result = "";
		}
		return result; 
	}
	
	//检查email格式是否正确
	public static  boolean isValidateEmail(String email){
		Pattern regex = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher matcher = regex.matcher(email);
        return  matcher.matches();
	}


    /*
     * Get a Bundle object from an encoded query string,
     * e.g. token=xxx&account=sss
     */
    public static Bundle decodeUrl(String query) {
        Bundle params = new Bundle();
        if (query != null) {
            // Only pieces that split into exactly two parts are kept, so "flag", "token=" and
            // "a=b=c" are dropped; a repeated key keeps its last value.
            String array[] = query.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                if(v.length==2)
                	params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
            }
            return params;
        } else {
            return params;
        }
    }

    /*
     * Parse a URL and extract the query and fragment parameters.
     * 从Url中解释出Bundle对象
     */
    public static Bundle parseUrl(String url) {
        // treat the weiboconnect scheme as http so URL can parse it
        url = url.replace("weiboconnect", "http");
        try {
            URL u = new URL(url);
            // Fragment pairs are added after query pairs, so a key in both keeps the fragment
            // value; a missing part gives null, which yields an empty Bundle.
            Bundle b = decodeUrl(u.getQuery());
            b.putAll(decodeUrl(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }
    
    public static String getDistanceText(Double distance) {
    	String distanceText = "";
    	// Under 1000 the value is truncated to whole meters; otherwise it becomes kilometres
    	// rounded half-up to two decimals, so 1236 gives "1.24km".
    	if(distance < 1000){
    		distanceText = distance.intValue()+"米";
    	}else{
    		double kilometres =  new BigDecimal(distance/1000).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    		distanceText = kilometres+"km";
    	}
		return distanceText;
	}
    
}
