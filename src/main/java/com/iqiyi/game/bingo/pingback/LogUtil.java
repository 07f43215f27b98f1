/*
 * Tagged logging entry points d, i, e and f, one per level. Each forwards its tag and text to
 * sendLogMsg only when that level's flag is true. Every flag is a false constant, so each call
 * returns without forwarding.
 */
package com.iqiyi.game.bingo.pingback;

import android.os.Handler;

public class LogUtil {
	
	private static boolean isSaveLog2Sdcard = false;
	
	public static final String DEFULT_TAG = "PPSGAME";
	
	private static final String DEBUG = "debug";
	private static final String INFO = "info";
	private static final String ERROR = "error";
	private static final String FATAL = "fatal";
	
	/**
	 * Each flag gates one level, and a level can be enabled only by changing its constant here.
	 */
	private static final boolean DEBUG_OPEN = false;
	private static final boolean INFO_OPEN = false;
	private static final boolean ERROR_OPEN = false;
	private static final boolean FATAL_OPEN = false;
	
	private static final int SAVE_LOG = 0;
	private static final int CLEAR_LOG = 1;
	
	private static String logFile = "log";
	private static Handler handler;
	
	private static String getFunctionName() {
		String functionName = null;
		try {
			StackTraceElement[] sts = Thread.currentThread().getStackTrace();

			if (sts == null) {
				return null;
			}
			for (StackTraceElement st : sts) {
				if (st.isNativeMethod()) {
					continue;
				}
				if (st.getClassName().equals(Thread.class.getName())) {
					continue;
				}
				if (st.getClassName().equals(LogUtil.class.getName())) {
					continue;
				}
				functionName = "[" + st.getFileName().substring(0, st.getFileName().length() - 5) + ":" + st.getLineNumber() + "]";

				break;
			}
		} catch (Exception e) {
			
		}
		return functionName;
	}
	
	public static void d(String tag,Object str){
		if(DEBUG_OPEN){
			// Appending "" turns any object, including null, into text before forwarding, so null
			// becomes "null".
			sendLogMsg(DEBUG,tag,str+"");
		}
	}
	
	public static void i(String tag,Object str){
		if(INFO_OPEN){
			sendLogMsg(INFO,tag,str+"");
		}
	}
	
	public static void e(String tag,Object str){
		if(ERROR_OPEN){
			sendLogMsg(ERROR,tag,str+"");
		}
	}
	
	public static void e(String tag,String str,Exception e){
	}
	
	public static void f(String tag,Object str){
		if(FATAL_OPEN){
			sendLogMsg(FATAL,tag,str+"");
		}
	}
	
	private static void sendLogMsg(String type,String tag,String str){
	}
}
