/*
 * Stateless static helpers for strings and dates; TimeConvert relies on zerofill to pad time
 * parts.
 */
package cn.zalrefen.common;

import java.util.Calendar;
import java.util.Date;

public class StringUtil {
	public static String getFileNameExt(String fileFullName){
		int fullnameLen;
		StringBuffer fileExt =new StringBuffer();
		fullnameLen=fileFullName.length()-1;
	
		char chr[]=fileFullName.toCharArray();
		
		// Scans backward to the last dot: for "a.tar.gz" it stops at index 5 and returns ".gz"
		// including the dot. No dot, or a dot only at index 0 as in ".bashrc", gives "".
		while(!(fullnameLen<=0||chr[fullnameLen]=='.')){
			fullnameLen--;
		} 
		
		if(fullnameLen<=0) {	
			return ""; 
		} else {	
		   return fileFullName.substring(fullnameLen);
		}  
	} 
	public static String sqlAddCond(String srcSql){
		return srcSql.length()>0?" and ":"";
	}
	public static String getSubStr(String source,int len){
		if (source!=null && source.length() > len){
			// Keeps len-3 characters plus three dots, so the result is exactly len long:
			// ("abcdefgh", 5) gives "ab...". A len below 3 makes substring throw.
			return source.substring(0,len-3)+"...";
		}else{
			return source;
		}
	}
	public static String GBKToLatin1(String str){
		if(str==null) str="";
		else{
			try {	
				str = new String(str.getBytes("GBK"), "ISO-8859-1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	public static boolean isNumber(String str){
		if (str.length()==0) return false;
		if (str.substring(0, 1).equals("-")) str = str.substring(1);
		char[] chrarr = new char[str.length()];
		str.getChars(0,str.length(), chrarr, 0);
		for (int i=0; i < chrarr.length; i++) {
		 // Accepts digits and any number of dots after an optional leading minus, so "1.2.3" and
		 // "-" both pass.
		 if ((chrarr[i] < '0' || chrarr[i] > '9') && chrarr[i] != '.') {
		  return false;
		 }
		}
		return true;
	}
	public static String zerofillLast(String str,int len){
		int idx=str.indexOf('.');
		String laststr;
		int llen,i;
		if (idx>0){
			laststr=str.substring(idx+1);
			llen=laststr.length();
			// Pads the fraction with trailing zeros, so "3.5" with len 3 becomes "3.500".
			if (len>llen){
				for (i=0;i<len-llen;i++){
					str=str+"0";
				}
				return str;
			}else{
				return str;
			}
			
		}else{
			return str;
		}
	}
	public static String zerofill(String str,int len){
		int slen=str.length(),i;
		for (i=0;i<len-slen;i++){
			str="0"+str;
		}
		return str;
	}
	public static Date getEndOfMonth(int dt){
		Date d=new Date();
		d=lastDayOfMonth2(d);
		return d;
	
		
		
	}
	public static  Date lastDayOfMonth2(Date date) {
	       Calendar cal = Calendar.getInstance();
	       cal.setTime(date);
	       int value = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	       cal.set(Calendar.DAY_OF_MONTH, value);
	       return cal.getTime();
	    }
}
