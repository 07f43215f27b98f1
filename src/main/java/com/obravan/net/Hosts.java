/*
 * Holds the host names of the API, pay, game, patch and service servers and builds the URLs the
 * client calls from them. init overwrites the defaults from the SERVER object of the bundled
 * config and must run before the getters for them to use configured hosts. getApiUrls builds an
 * indexed table of API and pay endpoints the first time it is asked, so that table keeps whatever
 * hosts were set then; the other URL getters concatenate on each call and see later changes.
 * preheat resolves the game host once and only logs the outcome.
 */
package com.obravan.net;

import android.content.Context;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.config.ConfigManager;

import java.net.InetAddress;

import org.json.JSONObject;

public class Hosts {
	private static final String TAG = "ENJOY_GAME";
	/**
	 * Public and mutable; init replaces it along with the other hosts.
	 */
	public static String PAY_SERVER = "pay.studio.example";
	public static String API_SERVER = "api.studio.example";
	private static String GAME_SERVER = "game.studio.example";
	private static String PATCH_SERVER = "patch.studio.example";
	public static String SERVICE_SERVER = "service.studio.example";
	
	private static String[] API_URLS;//结合API和PAY的URL结合
	
	public static void init(Context context) {
        try {
        	// A missing SERVER object or any of its five keys ends in IllegalArgumentException;
        	// keys read before the failing one have already replaced their defaults.
        	JSONObject server = ConfigManager.getConfig(context).getJSONObject("SERVER");
        	API_SERVER = server.getString("API");
        	PAY_SERVER = server.getString("PAY");
        	GAME_SERVER = server.getString("GAME");
			PATCH_SERVER = server.getString("PATCH");
			SERVICE_SERVER = server.getString("SERVICE");
        } catch (Exception e) {
        	Log.e(TAG, "Server Config Error : " + e);
        	e.printStackTrace();
            throw new IllegalArgumentException("Config Not Found : SERVER");
        }
	}
	
	static String getApiUrls(int type) {
		// Built on first use and kept, so an init call after this point no longer changes the
		// table's hosts.
		if (API_URLS == null) {
			initUrls();
		}
		// type must lie between 0 and 29; any other index throws ArrayIndexOutOfBoundsException.
		return API_URLS[type];
	}
	
	public static String getRealNameCheckUrl() {
	    return "http://" + Hosts.API_SERVER + "/realnamecheck";
	}
	
	public static String getRealNameSubmitUrl() {
        return "http://" + Hosts.API_SERVER + "/realnamesubmit";
    }

    public static String getOrderQueryUrl() {
        return "http://" + Hosts.PAY_SERVER + "/platform/orderquery";
    }
	
	public static String getEventReportUrl() {
        return "http://" + Hosts.SERVICE_SERVER + "/report/event.do";
    }
	
	public static String getUserBindUrl() {
		return "http://" + Hosts.API_SERVER + "/service/userBind";
	}
	
	public static String getEventLogUploadUrl() {
        return "http://" + Hosts.SERVICE_SERVER + "/report/upload.do";
    }
	
	public static String getAvatarUploadUrl() {
        return "http://" + Hosts.SERVICE_SERVER + "/avatar";
    }
	
	private static void initUrls() {
		String api_ex = "http://" + API_SERVER + "/";
		String pay_ex = "http://" + PAY_SERVER + "/";

		// Index 0 uses the API host and indexes 1 to 29 the pay host; the order matters because
		// callers and ApiResponseFactory refer to entries by position, for example 13 is
		// getAliPayOrderV2.
		API_URLS = new String[] {
		/** Msg Type: 0 */
                api_ex + "validate",
                /** Msg Type: 1 */
                pay_ex + "getMmyOrder",
                /** Msg Type: 2 */
                pay_ex + "getKekeOrder",
                /** Msg Type: 3 */
                pay_ex + "getSkyOrder",
                /** Msg Type: 4 */
                pay_ex + "getPopOrder",
                /** Msg Type: 5 */
                pay_ex + "getPadaOrder",
                /** Msg Type: 6 */
                pay_ex + "getEluOrder",
                /** Msg Type: 7 */
                pay_ex + "getLetvOrder",
                /** Msg Type: 8 */
                pay_ex + "getMmOrder",
                /** Msg Type: 9 */
                pay_ex + "getWipayOrder",
                /** Msg Type: 10 */
                pay_ex + "getDdydjdOrder",
                /** Msg Type: 11 */
                pay_ex + "getDdMmOrder",
                /** Msg Type: 12 */
                pay_ex + "getDdDxayxOrder",
                /** Msg Type: 13 */
                pay_ex + "getAliPayOrderV2",
                /** Msg Type: 14 */
                pay_ex + "getUpayOrder",
                /** Msg Type: 15 */
                pay_ex + "getAiWanQQOrder",
                /** Msg Type: 16 */
                pay_ex + "getCarrierOrder",
                /** Msg Type: 17 */
                pay_ex + "getQH360Order",
                /** Msg Type: 18 */
                pay_ex + "getTuyooOrder",
                /** Msg Type: 19 */
                pay_ex + "getSOHUOrder",
                /** Msg Type: 20 */
                pay_ex + "getJINLIOrder",
                /** Msg Type: 21 */
                pay_ex + "getBaiduOrder",
                /** Msg Type: 22 */
                pay_ex + "getVivoOrder",
                /** Msg Type: 23 */
                pay_ex + "getNubiaOrder",
                /** Msg Type: 24 */
                pay_ex + "getQQOrder",
                /** Msg Type: 25 */
                pay_ex + "getBrameLioOrder",
                /** Msg Type: 26 */
                pay_ex + "getUCOrder",
                /** Msg Type: 27 */
                pay_ex + "getVivoOrderV2",
                /** Msg Type: 28 */
                pay_ex + "getTTVoiceOrder",
                /** Msg Type: 29 */
                pay_ex + "getMMOrderV2" };

	}
	

	/**
	 * InetAddress.getByName blocks until the name resolves or fails; the address is not kept and
	 * is only logged in debug mode with the elapsed milliseconds.
	 */
	public static void preheat() {
		try {
			long t = System.currentTimeMillis();
			InetAddress gameIp = InetAddress.getByName(GAME_SERVER);
			if (App.IS_DEBUG_MODE) {
			    Log.d(TAG, "DNS Preheat : " + gameIp + " in " + (System.currentTimeMillis() - t));
			}
		} catch (Exception e) {
			// Resolution failures are logged and swallowed, so preheat does not pass exceptions to
			// its caller.
			Log.e(TAG, "Hosts Preheat Error => " + e);
		}
	}
}
