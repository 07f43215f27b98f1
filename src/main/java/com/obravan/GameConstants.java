/*
 * Holds log tag strings for the program: a default tag plus one tag for each area (share, pay,
 * feedback, analytics, report, ad), passed as the tag argument to android.util.Log calls.
 */
package com.obravan;

/**
 * Game constants
 */
public class GameConstants 
{
	/**
	 * Log tag name
	 */
	public static final String DEFAULT_LOG_TAG = "ENJOY_GAME";	
	
	//--------------------------------------
	//   Third part log tag
	//--------------------------------------
	
	public static final String SHARE_LOG_TAG = "ENJOY_SHARE";
	
	public static final String PAY_LOG_TAG = "ENJOY_PAY";
	
	public static final String FEEDBACK_LOG_TAG = "ENJOY_FEEDBACK";
	
	public static final String ANALYTICS_LOG_TAG = "ENJOY_ANALYTICS";
	
	public static final String REPORT_LOG_TAG = "ENJOY_REPORT";
	
	public static final String AD_LOG_TAG = "ENJOY_AD";
	
}
