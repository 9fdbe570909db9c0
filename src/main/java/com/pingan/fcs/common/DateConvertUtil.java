/*
 * Converts epoch timestamps, held as strings or Dates, into short display strings and compares
 * times; some methods take seconds and one takes milliseconds.
 */
package com.pingan.fcs.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConvertUtil {
	/**
	 * 判断两条消息的时间差是否在五分钟以内（参数为秒级时间戳）
	 */
	public static boolean JudgeChatTimeInFiveMinutes(String msgTime1, String msgTime2) {
		boolean isShow = false;
		Date lastTime = new Date();
		Date thisTime = new Date();

		lastTime.setTime(Long.parseLong(msgTime1) * 1000);
		thisTime.setTime(Long.parseLong(msgTime2) * 1000);

		// The difference is negative when msgTime2 is earlier, and that also counts as within five
		// minutes; 1000 and 1300 seconds give 300000 ms and true, while 1000 and 1301 give false.
		long lvalue = thisTime.getTime() - lastTime.getTime();
		long timelong = 1000*60*5;
		if(lvalue<=timelong)
			isShow = true;
		
		return isShow;

	}
	

	public static String convertDatelineToTime(String dateline) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		String m;
		if(dateline!=null&&!dateline.equals("")){
			// Unlike the other string methods, this one reads dateline as milliseconds; a
			// non-numeric value throws NumberFormatException.
			date.setTime(Long.parseLong(dateline));
		    m = df.format(date);
		}else{
			m="";
		}
		return m;
	}
	
	public static String convertDatelineToTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
        
        return sdf.format(date);
	}
	
	public static String convertTimeStamp(String dateline) {

		SimpleDateFormat df = new SimpleDateFormat("HH:mm");

		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		Date today = new Date();

		Date date = new Date();

		date.setTime(Long.parseLong(dateline) * 1000);

		String day_chs = "";

		// Compares calendar days in the default time zone: a timestamp from today shows as HH:mm,
		// and any other day shows as MM-dd with no year.
		if (!simpleDateFormat.format(today).equals(simpleDateFormat.format(date))) {
			day_chs = sdf.format(date);
		} else {
			day_chs = df.format(date);
		}
		return day_chs;
	}
	
	
	public static boolean betweenStartAndEnd(long start,long end ){
		//当前系统时间 是否在start和end之间
		Date today = new Date();
		long l=today.getTime();
		if(l>=start&&l<=end)
			return true ;
		else
			return false ; 
		
	}
}
