/*
 * Converts between Unix timestamps in seconds, date strings in the default time zone, and clock
 * strings counted as seconds of the day. The month-range methods format a first-of-month string
 * and pass it back through getTimeInt, returning a start and end second pair. The shared TCSdf
 * formatter serves the long overload and getTimeInt.
 */
package cn.zalrefen.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConvert {
	private static SimpleDateFormat TCSdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 定义格式，不显示毫秒
	public static String getDateTimeFromUnix(long intdate){	
		  // Input is seconds; multiplying by 1000 gives the milliseconds Date expects.
		  Date dt = new Date(intdate*1000);
		  String rdt =TCSdf.format(dt);	  
		  return rdt;
	}
    public static String getDateTimeFromUnix(Object intdate) {
		return getDateTimeFromUnix(intdate, "yyyy-MM-dd HH:mm:ss");
	}
	public static String getDateTimeFromUnix(Object intdate,String dateFormate) {
		String s = null;
		if(intdate == null){
			s = "-";
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormate);// 定义格式，不显示毫秒
			Date dt = new Date(Long.parseLong(intdate.toString())*1000);
			s = sdf.format(dt);
		}
		return s;
	}
	public static String getDateTimeFromUnix(String strdate){
		long tlong=Long.parseLong(strdate);
		return getDateTimeFromUnix( tlong);
	}
	 public static int getTimeInt(String dateStr) {
	    Date dt=new Date();
	    try {
	    	// An empty string, or one that fails to parse, leaves dt at the current time, so the
	    	// method then returns now in seconds.
	    	if (dateStr!="")
	    	    dt = TCSdf.parse(dateStr);
			   
			} catch (ParseException e) {	
				e.printStackTrace();
			}
		return (int) (dt.getTime()/1000);
 } 
	 public static long getNowTimeLong(){
		 Date dt=new Date();
		 return dt.getTime();
	 }
	 public static int getOnlyTimeInt(String timeStr){
		 String[] tmarr=timeStr.split(":");
		 int unit=1,tmint=0;
		// Reads the parts right to left with weights 1, 60 and 3600, so "01:02:03" gives
		// 3+120+3600=3723 and "05:30" gives 330.
		for (int i=tmarr.length;i>0;i--){
				 tmint+=Integer.parseInt(tmarr[i-1])*unit;
				 unit=unit*60;
		}
	    return tmint;
	 }
	 
	 public static String getTimeStrFromInt(int itime){
		 String stime="";
		 int seed=60;
		 // Peels off seconds, minutes, then hours with modulo 60, prepending each as two digits:
		 // 3723 becomes "01:02:03". Because the third step also takes modulo 60, hours wrap past
		 // 59.
		 for (int sz=3;sz>0;sz--){
			int tmp=itime%seed;
			stime=":"+StringUtil.zerofill(String.valueOf(tmp), 2)+stime;
			itime=itime/seed;
		 }
		 return stime.substring(1,stime.length());
	 }
	 
	 //获取当前月份的起始时间戳
	 public static int [] getCurrentMonthTimestamp(){
		
		// The pattern prints the literal 01 as the day, so formatting today yields the first of
		// the current month.
		SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-01");  
		Date firstDay = new java.util.Date();  
		int begin = TimeConvert.getTimeInt(format.format(firstDay) + " 00:00:00");
		
		
		Date endDay = new java.util.Date(); 
		// 先设为1号，避免月末加一个月时跨过下个月
		endDay.setDate(1);
		// For December, setMonth(12) makes Date roll over to January of the following year.
		if (endDay.getMonth()<12) endDay.setMonth(endDay.getMonth()+1);
		else{
			endDay.setYear(endDay.getYear()+1);
			endDay.setMonth(1);
		}
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-01");
		int end = TimeConvert.getTimeInt(format1.format(endDay) + " 00:00:00");
		int[] timestamps = {begin,end};
		return timestamps;
	}
	 
	 //获取指定月份的起始时间戳
	 public static int [] getMonthTimestamp(String year,String month){
		
		// The year and month become literal pattern text, so formatting any date just prints them.
		SimpleDateFormat format= new SimpleDateFormat(year + "-" + month + "-01");  
		Date firstDay = new java.util.Date();  
		int begin = TimeConvert.getTimeInt(format.format(firstDay) + " 00:00:00");
		
		
		Date endDay = new java.util.Date(); 
		// Month "12" yields month 13, which the lenient parser in getTimeInt rolls to January of
		// the following year.
		int nextMonth = Integer.parseInt(month) + 1;
		SimpleDateFormat format1 = new SimpleDateFormat(year + "-" + Integer.toString(nextMonth) + "-01");
		int end = TimeConvert.getTimeInt(format1.format(endDay) + " 00:00:00");
		int[] timestamps = {begin,end};
		return timestamps;
	}
	 
	 public static String getCurrentMonth(){
		 String month="";
			Date day=new Date();    
		    int m = day.getMonth() + 1;  
		    if (m < 10) month += "0" + m;  
		    else month += m; 
		    return month;
		}
	 
	 public static String getCurrentYear(){
		 String year="";
			Date day=new Date();    
		    year += (day.getYear() + 1900);  
		    return year;
		}
	 
	 /**
	  * getMonth is 0-based, so it equals last month's 1-based number; in January last month is 12.
	  */
	 public static String getLastMonth(){
		 String month="";
		 Date day=new Date();    
		    int m = day.getMonth() == 0 ? 12 : day.getMonth();  
		    if (m < 10) month += "0" + m;  
		    else month += m; 
		    return month;
	 }
	 
	 public static String getLastYear(){
		 String year="";
		 Date day=new Date();    
		    // The year of last month: the previous calendar year only in January.
		    year += (day.getYear() + (day.getMonth() == 0 ? 1899 : 1900));  
		    return year;
	 }
	 
		public static String getDateTimeFromUnix1(Object intdate) {
			return getDateTimeFromUnix(intdate, "yyyy-MM-dd HH:mm");
		}
		public static int getNowTimeInt(){
			 Date dt=new Date();
			 int res=(int) (dt.getTime()/1000);
			 return res;
		 }
}
