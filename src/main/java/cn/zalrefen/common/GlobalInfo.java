/*
 * Holds process-wide settings in public static fields with built-in defaults, then overwrites some
 * of them once, at class load, from two classpath property files merged into one Properties
 * object. Because both files load into the same object, a key in version.properties replaces the
 * same key from file.properties.
 */
package cn.zalrefen.common;

import java.io.InputStream;
import java.util.Properties;

public class GlobalInfo {
	public static int PAGE_RECORD=20;
	public static int SAT_FIELD_NUM=7;//每颗星的字段数
	public static String TOKEN="";//标识该用户的唯一标识
	public static int TOKEN_EXPIRED_TIME=3600;//token过期时间,未登陆的,或管理后台的
	public static int LOGIN_TOKEN_EXPIRED_TIME=3600;//用户登陆过期时间
	public static int LOGIN_KEY_ID=1;
	public static String versionNo;
	static Class classCache;
	static {
		Properties p = new Properties();
		InputStream in;
		InputStream in2 ;
		if (classCache == null) {
            try {
            	classCache = Class.forName("cn.zalrefen.common.GlobalInfo");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
		in = classCache.getResourceAsStream("/file.properties");
		if (classCache == null) {
            try {
            	classCache = Class.forName("cn.zalrefen.common.GlobalInfo");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
		in2 = classCache.getResourceAsStream("/version.properties");
		
		// Any failure here, such as a missing file or a non-numeric value, is printed and
		// swallowed, so fields assigned before the failing line keep their new values and the rest
		// keep their defaults.
		try {
			p.load(in);
			p.load(in2);
			TOKEN_EXPIRED_TIME =Integer.parseInt(p.getProperty("token_expired_time"));
			LOGIN_TOKEN_EXPIRED_TIME =Integer.parseInt(p.getProperty("userlogin_token_expired_time"));
			LOGIN_KEY_ID =Integer.parseInt(p.getProperty("key_id"));
			versionNo=p.getProperty("version");
			System.out.println("TOKEN_EXPIRED_TIME:"+TOKEN_EXPIRED_TIME);
			System.out.println("versionNo:"+versionNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
