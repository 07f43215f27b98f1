/*
 * Builds the parameter maps for game-server requests and hands each one to ApiAsyncTask through
 * App.execute, tagged with an action code. validate gathers the credentials and version numbers.
 * It then picks a channel type from the CPID and copies that channel's values from etc into fixed
 * keys, and finally adds device fields and the last known location. getOrder and getAliPayOrder
 * start from generateDefaultParams, which holds the device fields and an access token, and then
 * add the order fields. The static game version is shared state read by validate, so
 * setGameVersion has to run first or validate sends "0".
 */
package com.obravan.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.BaseConstant;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.PrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Game server API requests
 */
public class Api {
	/**
	 * Action code passed to ApiAsyncTask by validate; the ACTION_GET_*_ORDER codes that follow are
	 * reached by getOrder through its action + 1 step, or passed directly by getAliPayOrder.
	 */
	public static final int ACTION_VALIDATE = 0;

	public static final int ACTION_GET_MMY_ORDER = 1;
	public static final int ACTION_GET_OPPO_ORDER = 2;
	public static final int ACTION_GET_SKY_ORDER = 3;
	public static final int ACTION_GET_POP_ORDER = 4;
	public static final int ACTION_GET_PADA_ORDER = 5;
	public static final int ACTION_GET_ELU_ORDER = 6;
	public static final int ACTION_GET_LS_ORDER = 7;
	public static final int ACTION_GET_MM_ORDER = 8;
	public static final int ACTION_GET_WIYUN_ORDER = 9;
	public static final int ACTION_GET_DDYDJD_ORDER = 10;
	public static final int ACTION_GET_DDMM_ORDER = 11;
	public static final int ACTION_GET_DDDXAYX_ORDER = 12;
	public static final int ACTION_GET_ALIPAY_ORDER = 13;
	public static final int ACTION_GET_UPAY_ORDER = 14;
	public static final int ACTION_GET_AIWANQQ_ORDER = 15;
	public static final int ACTION_GET_CARRIER_ORDER = 16;
	public static final int ACTION_GET_360_ORDER = 17;
	public static final int ACTION_GET_TUYOO_ORDER = 18;
	public static final int ACTION_GET_SOHU_ORDER = 19;
	public static final int ACTION_GET_JINLI_ORDER = 20;
	public static final int ACTION_GET_BAIDU_ORDER = 21;
	public static final int ACTION_GET_VIVO_ORDER = 22;
	public static final int ACTION_GET_NUBIA_ORDER = 23;
	public static final int ACTION_GET_QQ_ORDER = 24;
	public static final int ACTION_GET_BRAMELIO_ORDER = 25;
	public static final int ACTION_GET_UC_ORDER = 26;
	public static final int ACTION_GET_VIVO_ORDER_V2 = 27;
	public static final int ACTION_GET_TTVOICE_ORDER = 28;
	public static final int ACTION_GET_MM_ORDER_V2 = 29;

	/**
	 * Log tag, used only by the 360 branch of validate.
	 */
	private static final String TAG = "ENJOY_GAME";

	/**
	 * Short request keys. Some share a value: PAY_MONEY and MONEY are both "p", and PAY_NAME and
	 * PAYMENT_NAME are both "pn". Putting either one of a pair writes the same map entry.
	 */
	static final String DID = "did";
	static final String CPID = "pid";
	static final String CPID_PAY = "cpid";
	public static final String CLIENT_ID = "cid";
	public static final String IP = "ip";
	public static final String PAY_NAME = "pn";
	public static final String PAY_DESC = "pd";
	public static final String PAY_MONEY = "p";
	public static final String TIMESTAMP = "t_at";
	public static final String SIGN = "s";
	public static final String ORDER_ID = "oid";
	/**
	 * Access-token key for payment requests ("at"). It differs from ACCESS_TOKEN ("t_token"),
	 * which validate uses for channel tokens.
	 */
	static final String PAY_ACCESS_TOKEN = "at";
	static final String USER_NAME = "t_u";
	static final String UID = "t_uid";
	static final String USER_PASSWORD = "t_p";
	static final String ACCESS_TOKEN = "t_token";
	static final String APPID = "t_appId";
	static final String VALIDATE_MODE = "t_m";
	static final String TYPE = "t_from";
	public static final String MONEY = "p";
	static final String GAME_VERSION = "v_g";
	static final String CLIENT_VERSION = "v_c";
	static final String OTA_VERSION = "v_o";
	public static final String PAYMENT_ID = "pi";
	public static final String PAYMENT_NAME = "pn";

	static final String MOBILE_BRAND = "mb";
	static final String MOBILE_MODELS = "mm";
	public static final String OS = "os";
	public static final String OSV = "osv";
	static final String OPPO_TOKEN = "access_token";
	static final String OPPO_TOKEN_SECRET = "token_secret";
	static final String TEST_MODE = "testmode";

	static final String AUTH_CODE = "t_code";
	static final String THIRD_UID = "t_tuid";
	static final String REFRESH_TOKEN = "refresh_token";
	static final String THIRD_CHANNEL = "t_ch";
	static final String TIME_STAMP = "t_ts";

	static final String ALI_TYPE = "type";
	static final String EMAIL = "email";

	static final String RENAME = "re";

	/**
	 * Location keys, written only by validate and only when GEOUtils reports a positive location
	 * type.
	 */
	private static final String LOCATION_TYPE = "l_t";
	private static final String LOCATION_LATITUDE = "l_la";
	private static final String LOCATION_LONGITUDE = "l_lo";
	private static final String LOCATION_CITYCODE = "l_cc";
	private static final String LOCATION_CITY = "l_cn";
	private static final String LOCATION_PROVINCE = "l_pn";
	private static final String LOCATION_ADDRESS = "l_addr";

	static final String SDK_VERSION = "t_version";

	/**
	 * Game version shared by every later validate call; it stays 0 until setGameVersion runs.
	 */
	private static int _GAMEVERSION = 0;

	/** 游戏版本 */
	public static void setGameVersion(int iGameVersion) {
		// Applies to validate calls made after this one; a call already queued has copied the old
		// value into its map.
		_GAMEVERSION = iGameVersion;
	}

	/*
	 * 执行: 用户认证, ACTION_VALIDATE
	 * 
	 * @param listener 回调用监听
	 * 
	 * @param userName 用户名
	 * 
	 * @param userId 用户ID
	 * 
	 * @param password 用户密码
	 * 
	 * @param validateMode 认证模式, 999 时不按渠道处理
	 * 
	 * @param etc 渠道认证参数
	 */
	public static void validate(final Context context, final ApiRequestListener listener, String userName, String userId, String password, String gameAppKey, int validateMode,
			final String... etc) {

		// Values are Objects, so the map mixes Strings with the Integers put for TYPE and RENAME.
		// Each key maps to one value, so a later put on the same key replaces the earlier one.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(USER_NAME, userName);
		params.put(UID, userId);
		params.put(USER_PASSWORD, password);
		params.put(APPID, gameAppKey);
		// Numbers are turned into Strings here, unlike TYPE and RENAME further down, which are put
		// as Integers.
		params.put(VALIDATE_MODE, String.valueOf(validateMode));
		params.put(GAME_VERSION, String.valueOf(_GAMEVERSION));
		params.put(CLIENT_VERSION, String.valueOf(BaseUtils.getVersionCode(context)));
		params.put(OTA_VERSION, String.valueOf(BaseUtils.getOTAVersion(context)));

		// Stays 999 when validateMode is 999, because the channel chain is skipped; the server
		// then gets t_from = 999 and no channel fields.
		int iType = 999;

		final String strCPID = BaseUtils.getCPID(context);
		// The else-if chain stops at the first matching branch, and the order matters where prefix
		// tests meet later tests. For example, a CPID that starts with "tyc" is taken by the type
		// 36 branch before any later test is tried. Each branch reads etc at fixed positions.
		// Callers must pass at least as many values as the branch reads, or the array access
		// throws ArrayIndexOutOfBoundsException.
		if (validateMode != 999) {
			// The 360 channels need etc[0] as the token and etc[1] as the SDK version, sent as
			// t_version.
			if ("lzms360_a".equals(strCPID) || "ogdj360c_a".equals(strCPID) || "bwsdb360_a".equals(strCPID) || "360_a".equals(strCPID) || "pld360_a".equals(strCPID)
					|| "ycxsr360_a".equals(strCPID)) {
				Log.d(TAG, "Start 360 User Validation");

				iType = 360;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(SDK_VERSION, etc[1]);
			} else if ("hyjjv_a".equals(strCPID) || "hyqmv_a".equals(strCPID) || "lzdjbv_a".equals(strCPID) || "lzmsv_a".equals(strCPID) || "hdqv_a".equals(strCPID)
					|| "lxxsrv_a".equals(strCPID) || "lxkxv_a".equals(strCPID) || strCPID.equals("bwvivo_a") || strCPID.equals("ogxhlv_a") || strCPID.equals("cllwv_a")
					|| strCPID.equals("ecykxvivo_a")) {
				// For these channels etc[1] is written under UID, which replaces the userId
				// argument put earlier; the server gets the channel's uid instead.
				iType = 61;
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(UID, etc[1]);

				// The third value is optional here, the only branch apart from the hw group that
				// checks etc.length. It is sent only when present and non-empty.
				if (etc.length > 2 && !TextUtils.isEmpty(etc[2])) {
					params.put(THIRD_CHANNEL, etc[2]);
				}
			} else if (strCPID.equals("ogdjaz_a")) {
				iType = 62;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put("device_id", etc[1]);
				params.put("request_url", etc[2]);

			} else if (strCPID.equals("cllwhx_a")) {
				iType = 63;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);

			} else if (strCPID.equals("lxpptv_a")) {
				iType = 64;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				params.put("pp_uname", etc[2]);
				params.put("pp_ext", etc[3]);
				params.put("pp_plat", etc[4]);
				params.put("pp_subplat", etc[5]);
			} else if (strCPID.equals("pldttv_a")) {
				iType = 65;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("lxvp_a")) {
				iType = 66;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				params.put("t_lts", etc[2]);
			} else if (strCPID.equals("lxlb_a")) {
				iType = 67;

				params.put(ACCESS_TOKEN, etc[0]);
			} else if (strCPID.equals("hyjjnokia_a") || "pldhwtest_a".equals(strCPID) || strCPID.equals("hyjjtg_a") || strCPID.equals("hyjjtyy_a")
					|| strCPID.equals("hyjj2345_a") || strCPID.startsWith("hyjjlhh")) {
				// Mixes exact matches with the prefix "hyjjlhh", so any CPID starting with it
				// lands here unless an earlier branch matched.
				iType = 68;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("tdk57_a")) {
				iType = 69;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.startsWith("joytdfh")) {
				iType = 70;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("lxjgh_a")) {
				iType = 71;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("hyjjmt_a")) {
				iType = 72;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("joytdmeta_a")) {

				iType = 73;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);

				// Test mode is sent only when etc[2] is exactly "1"; any other value, including
				// null, leaves the key out.
				if ("1".equals(etc[2])) {
					params.put(TEST_MODE, "1");
				}
			} else if (strCPID.equals("joytdxl_a")) {
				iType = 74;

				params.put(AUTH_CODE, etc[0]);
			} else if (strCPID.equals("hyjjmg_a")) {
				iType = 75;

				params.put(AUTH_CODE, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("joytdzrrt_a")) {
				iType = 76;

				params.put(AUTH_CODE, etc[0]);
				params.put("t_mode", etc[1]);
			} else if (strCPID.equals("lzdjqtt_a")) {
				iType = 77;
				params.put(THIRD_UID, etc[0]);
			} else if (strCPID.equals("joytdsw_a")) {
				iType = 78;
				params.put(THIRD_UID, etc[0]);
			} else if (strCPID.equals("joytddwk_a")) {
				iType = 79;
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("joytdaq_a")) {
				iType = 80;
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				params.put("t_cuid", etc[2]);
				params.put("t_cid", etc[3]);
			} else if (strCPID.equals("joyadv1_a") || strCPID.equals("lzmswifi3_a")) {
				iType = 81;
				params.put("t_openid", etc[0]);
				params.put("t_unionid", etc[1]);
				params.put("t_media", etc[2]);
				params.put("t_nick", etc[3]);
				params.put("t_gender", etc[4]);
				params.put("t_icon", etc[5]);
			} else if (strCPID.startsWith("lzdjdy")) {
				iType = 82;
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
			} else if (strCPID.equals("lzmsohy_a")) {
				iType = 83;
				params.put(THIRD_UID, etc[0]);
				params.put(ACCESS_TOKEN, etc[1]);
			} else if (strCPID.startsWith("sjyyklyyb")) {
				iType = 84;
				params.put(THIRD_UID, etc[0]);
				params.put(ACCESS_TOKEN, etc[1]);
			} else if (strCPID.equals("joytdnw_a")) {
				iType = 85;
				params.put(THIRD_UID, etc[0]);
				params.put(ACCESS_TOKEN, etc[1]);
				params.put("t_tuname", etc[2]);
			} else if (strCPID.startsWith("hyjjiqyly")) {
				iType = 86;
				params.put(THIRD_UID, etc[0]);
				params.put(TIME_STAMP, etc[1]);
				params.put("t_sign", etc[2]);
			} else if ("mhtxsrmi_a".equals(strCPID) || "cllwmi_a".equals(strCPID) || "clzrmi_a".equals(strCPID) || "bwmi_a".equals(strCPID) || "pldmi_a".equals(strCPID)
					|| "miol_a".equals(strCPID) || "lxmi_a".equals(strCPID) || "hyjjmi_a".equals(strCPID)) {
				iType = 27;

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);

			} else if ("bdo_a".equals(strCPID)) {
				iType = 29;
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);

			} else if ("lx_a".equals(strCPID) || "pldlx_a".equals(strCPID)) {

				params.put(ACCESS_TOKEN, etc[0]);
				iType = 30;

			} else if ("tx_a".equals(strCPID)) {

				params.put(THIRD_UID, etc[0]);
				params.put(ACCESS_TOKEN, etc[1]);
				params.put("pf", etc[2]);

				iType = 31;

			} else if ("hw_a".equals(strCPID) || "pldhw_a".equals(strCPID) || "pldhw_1".equals(strCPID) || "hyqlhw_a".equals(strCPID) || "tyhw_a".equals(strCPID)
					|| "lzdjbhw_a".equals(strCPID) || "hdqhw_a".equals(strCPID) || "hdqfyhw_a".equals(strCPID) || "ogdjhw_a".equals(strCPID) || "bwhw_a".equals(strCPID)
					|| "tkxhw_a".equals(strCPID) || "hyjjhw_a".equals(strCPID) || "hyqmhw_a".equals(strCPID) || "lxxsrhw_a".equals(strCPID) || "pldqlhw_a".equals(strCPID)
					|| "xylwhw_a".equals(strCPID)) {
				// The number of etc values chooses the payload: 4 values carry a signed timestamp
				// login, and 6 carry openid, unionid, token, display name and HMS version. Any
				// other count sends only etc[0], so this group needs at least one value.
				if (etc.length==4) {
					params.put(THIRD_UID, etc[0]);
					params.put(TIME_STAMP, etc[1]);
					params.put("game_auth_sign", etc[2]);
					params.put("vmode", etc[3]);
				} else if (etc.length == 6) {
					params.put(THIRD_UID, etc[0]);
					params.put("t_openid", etc[1]);
					params.put("t_unionid", etc[2]);
					params.put(ACCESS_TOKEN, etc[3]);
					params.put("t_dname", etc[4]);
					params.put("hms_ver", etc[5]);
				} else {
					params.put(ACCESS_TOKEN, etc[0]);
				}

				// Set after the payload choice, so all three payload shapes report type 28.
				iType = 28;

			} else if ("tykg_a".equals(strCPID)) {

				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				params.put(TIME_STAMP, etc[2]);

				iType = 33;
			} else if ("4399_a".equals(strCPID)) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);

				iType = 35;
			} else if (strCPID.equals("tkx2345_a") || strCPID.equals("ty2345_a") || strCPID.equals("tyjs_a") || strCPID.equals("tyqn_a") || strCPID.equals("tyky_a")
					|| strCPID.startsWith("tyc") || strCPID.startsWith("tkxc") || strCPID.equals("tkxxlj_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				iType = 36;
			} else if (strCPID.equals("ogdjmz_a") || strCPID.equals("tymz_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 38;
			} else if (strCPID.equals("clhluc_a") || strCPID.equals("tyuc_a") || strCPID.equals("tywdj_a") || strCPID.equals("pldw_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				iType = 39;
			} else if (strCPID.equals("ls_a") || strCPID.equals("lsddz_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 7;
			} else if (strCPID.equals("pldpyw_a") || strCPID.equals("pyw_a") || strCPID.equals("tkxpyw_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 41;
			} else if (strCPID.equals("pldbsj_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 42;
			} else if (strCPID.equals("plddt_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 44;
			} else if (strCPID.equals("bwnba_a") || strCPID.equals("pldnba_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 45;
			} else if (strCPID.equals("nghky_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				params.put("KY_CHANNEL", etc[2]);
				iType = 46;
			} else if (strCPID.equals("hyjjiqy_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				params.put("QCHANNEL", etc[2]);
				iType = 47;
			} else if (strCPID.equals("pldhtc_a")) {
				params.put(THIRD_UID, etc[0]);
				params.put("htc_account", etc[1]);
				params.put("htc_account_sign", etc[2]);
				iType = 52;
			} else if (strCPID.equals("bwkp_a") || strCPID.equals("cllwkp_a")) {
				params.put("t_code", etc[0]);
				iType = 53;
			} else if (strCPID.equals("pdjayx_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 54;
			} else if (strCPID.equals("pldtcl_a")) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 55;
			} else if (strCPID.equals(BaseConstant.RYQPS_CHANNEL_ID)) {
				params.put(ACCESS_TOKEN, etc[0]);
				params.put(THIRD_UID, etc[1]);
				iType = 59;
			} else if (strCPID.startsWith("18")) {
				// Sets type 22, the value of ACTION_GET_VIVO_ORDER, and adds no channel fields, so
				// etc is not read for CPIDs starting with "18".
				iType = ACTION_GET_VIVO_ORDER;

			} else if (strCPID.startsWith("13")) {
				// Type 21, the value of ACTION_GET_BAIDU_ORDER, with etc[0] sent under the
				// auth-code key t_code.
				iType = ACTION_GET_BAIDU_ORDER;
				params.put(AUTH_CODE, etc[0]);

			} else if ("mmy_a".equals(strCPID)) {
				iType = 1;
				params.put(ACCESS_TOKEN, etc[0]);

			} else if ("hdqo_a".equals(strCPID) || "cllwo_a".equals(strCPID) || "bwxsro_a".equals(strCPID) || "clzro_a".equals(strCPID) || "oppo_a".equals(strCPID)
					|| "pklo_a".equals(strCPID) || "pldo_a".equals(strCPID) || "hyjjo2_a".equals(strCPID)) {
				// OPPO
				iType = 2;

				params.put(OPPO_TOKEN, etc[0]);
				params.put(OPPO_TOKEN_SECRET, etc[1]);

				params.put("t_version", etc[2]);
			} else {
				// A CPID that matches no branch while validateMode is not 999 reports type 0 and
				// no channel fields.
				iType = 0;
			}
		}

		params.put(TYPE, iType);
		params.put(RENAME, 0);

		// CPID is sent under "pid" here, while the payment requests send it under "cpid" through
		// generateDefaultParams.
		params.put(CPID, BaseUtils.getCPID(context));
		params.put(DID, BaseUtils.getDid(context));
		params.put(CLIENT_ID, BaseUtils.getAppKey(context));
		params.put(MOBILE_BRAND, BaseUtils.getBrand());
		params.put(MOBILE_MODELS, BaseUtils.getModel());

		// Location is optional. Nothing is added when there is no fix or its type is 0 or below,
		// and each field is then sent only if it is set.
		GEOInfo geoInfo = GEOUtils.getLatestLocation(context);
		if (geoInfo != null && geoInfo.getGEOType() > 0) {
			params.put(LOCATION_TYPE, String.valueOf(geoInfo.getGEOType()));
			if (geoInfo.getCityCode() > 0) {
				params.put(LOCATION_CITYCODE, String.valueOf(geoInfo.getCityCode()));
			}
			// Only strictly positive coordinates are sent, so a latitude or longitude of 0.0 or
			// below is left out of the request.
			if (geoInfo.getLatitude() > 0.0d) {
				params.put(LOCATION_LATITUDE, String.valueOf(geoInfo.getLatitude()));
			}
			if (geoInfo.getLongitude() > 0.0d) {
				params.put(LOCATION_LONGITUDE, String.valueOf(geoInfo.getLongitude()));
			}
			if (!TextUtils.isEmpty(geoInfo.getCityName())) {
				params.put(LOCATION_CITY, geoInfo.getCityName());
			}
			if (!TextUtils.isEmpty(geoInfo.getProvinceName())) {
				params.put(LOCATION_PROVINCE, geoInfo.getProvinceName());
			}
			if (!TextUtils.isEmpty(geoInfo.getAddress())) {
				params.put(LOCATION_ADDRESS, geoInfo.getAddress());
			}
		}

		// Fixed OS marker "a", also sent by generateDefaultParams.
		params.put(OS, "a");
		params.put(OSV, String.valueOf(BaseUtils.getOsVersion()));

		// The request runs asynchronously; the result reaches the caller through the listener, not
		// through a return value.
		App.execute(new ApiAsyncTask(context, ACTION_VALIDATE, listener, params));
	}

	/**
	 * Creates a payment order. It reads the stored access token, adds the order fields, chooses an
	 * action index from iMm and the CPID, and merges extraParams last.
	 */
	public static void getOrder(Context context, int iMm, ApiRequestListener listener, String orderId, String productId, String productName, double price,
			HashMap<String, String> extraParams) {
		String accessToken = PrefUtil.getAccessToken(context);

		// Starts from the shared payment fields, so the order fields below are added on top of the
		// device data and the token.
		HashMap<String, Object> params = generateDefaultParams(context, accessToken);

		params.put(ORDER_ID, orderId);
		params.put(PAYMENT_ID, productId);
		params.put(PAYMENT_NAME, productName);
		// MONEY is "p", the same key as PAY_MONEY; the price goes in as a Double rather than a
		// String.
		params.put(MONEY, price);

		// iMm 为 80 时使用默认 action
		int action = ACTION_GET_QQ_ORDER;
		// When iMm is 80 the CPID is not read and the action stays at ACTION_GET_QQ_ORDER (24).
		// Any other iMm goes through the CPID chain, where the first matching branch wins.
		if (iMm != 80) {
			String strCPID = BaseUtils.getCPID(context);
			// This prefix is tested before the exact names below, so any CPID starting with "12"
			// gets ACTION_GET_AIWANQQ_ORDER (15) even if a later branch names it.
			if (strCPID.startsWith("12")) {
				action = ACTION_GET_AIWANQQ_ORDER;

			} else if ("mmy_a".equals(strCPID)) {
				action = 0;

			} else if ("oppo_a".equals(strCPID)) {
				action = 1;

			} else if ("360_a".equals(strCPID)) {
				action = 16;

			} else if ("sohu_a".equals(strCPID)) {
				action = ACTION_GET_TUYOO_ORDER;

			} else if ("jinli_a".equals(strCPID)) {
				action = ACTION_GET_SOHU_ORDER;

			} else if ("b1_a".equals(strCPID) || "b3_a".equals(strCPID) || "b2_a".equals(strCPID) || "b4_a".equals(strCPID) || "pldb1_a".equals(strCPID)
					|| "pldb3_a".equals(strCPID) || "pldb2_a".equals(strCPID) || "pldb4_a".equals(strCPID) || "bwxsrb3_a".equals(strCPID) || "bwxsrb1_a".equals(strCPID) || "bwxsrb2_a".equals(strCPID)
					|| "bwxsrb4_a".equals(strCPID)
					|| "ogdjb3_a".equals(strCPID) || "ogdjb1_a".equals(strCPID) || "ogdjb2_a".equals(strCPID)
					|| "ogdjb4_a".equals(strCPID)
					|| "hdqb1_a".equals(strCPID) || "hdqb2_a".equals(strCPID)) {
				action = ACTION_GET_JINLI_ORDER;

			} else if ("bwnba_a".equals(strCPID) || "pldnba_a".equals(strCPID)) {
				action = ACTION_GET_VIVO_ORDER;

			} else if ("ogttq1_a".equals(strCPID) || "ogttq2_a".equals(strCPID) || "ogttq3_a".equals(strCPID) || "lxxsrq1_a".equals(strCPID) || "lxxsrq2_a".equals(strCPID)
					|| "lxxsrq3_a".equals(strCPID) || strCPID.startsWith("sjyyklyyb")) {
				action = ACTION_GET_NUBIA_ORDER;
			} else if (strCPID.equals("ogxhlkd_a")) {
				action = ACTION_GET_QQ_ORDER;
			} else if (strCPID.equals("clhluc_a") || strCPID.equals("tyuc_a") || strCPID.equals("tywdj_a")) {
				action = ACTION_GET_BRAMELIO_ORDER;
			} else if ("hdqv_a".equals(strCPID) || "bwvivo_a".equals(strCPID) || "ogxhlv_a".equals(strCPID) || "cllwv_a".equals(strCPID) || "pldv_a".equals(strCPID)
					|| "clzrv2_a".equals(strCPID) || "tkxv_a".equals(strCPID) || "hyjjv_a".equals(strCPID)) {
				action = ACTION_GET_UC_ORDER;
			} else if ("pldttv_a".equals(strCPID)) {
				action = ACTION_GET_VIVO_ORDER_V2;
			} else if (strCPID.startsWith("hyjjmm") || strCPID.startsWith("joytdmm") || strCPID.startsWith("joytdzrmm") || strCPID.startsWith("joytdadmm")) {
				action = ACTION_GET_TTVOICE_ORDER;
			} else {
				// A CPID matched by no branch gets 15, the same as the "12" prefix.
				action = ACTION_GET_AIWANQQ_ORDER;
			}
		}

		// Extra entries are merged last, so a key already in the map, such as "oid" or "p", is
		// replaced by the caller's value.
		if (extraParams != null) {
			for (Map.Entry<String, String> entry : extraParams.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}

		// The chosen index is raised by one before sending. For example, "mmy_a" gives 0 → 1
		// (ACTION_GET_MMY_ORDER), "oppo_a" gives 1 → 2 (ACTION_GET_OPPO_ORDER), "360_a" gives 16 →
		// 17 (ACTION_GET_360_ORDER), and the iMm == 80 default gives 24 → 25
		// (ACTION_GET_BRAMELIO_ORDER).
		App.execute(new ApiAsyncTask(context, action + 1, listener, params));
	}

	/**
	 * Creates an Alipay order with action 13. It uses the access token passed in, not the stored
	 * one, and sends clientId under APPID ("t_appId") next to the app key that
	 * generateDefaultParams puts under "cid".
	 */
	public static void getAliPayOrder(Context context, String clientId, String accessToken, ApiRequestListener listener, String orderId, double money, String paymentName,
			String paymentDesc, String cpidPay) {
		HashMap<String, Object> params = generateDefaultParams(context, accessToken);
		// A non-empty cpidPay replaces the device CPID that generateDefaultParams put under
		// "cpid"; null or empty keeps the device value.
		if (!TextUtils.isEmpty(cpidPay)) {
			params.put(CPID_PAY, cpidPay);
		}
		params.put(ORDER_ID, orderId);
		// Written under "p", which is the same key as PAY_MONEY.
		params.put(MONEY, money);
		params.put(PAYMENT_NAME, paymentName);
		params.put(PAY_DESC, paymentDesc);
		params.put(APPID, clientId);
		App.execute(new ApiAsyncTask(context, ACTION_GET_ALIPAY_ORDER, listener, params));
	}

	/**
	 * Holds the fields every payment request shares: CPID under "cpid", device id, app key, brand,
	 * model, OS marker and OS version. Callers add their own fields to the returned map.
	 */
	private static HashMap<String, Object> generateDefaultParams(Context context, String accessToken) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(CPID_PAY, BaseUtils.getCPID(context));
		params.put(DID, BaseUtils.getDid(context));
		params.put(CLIENT_ID, BaseUtils.getAppKey(context));
		params.put(MOBILE_BRAND, BaseUtils.getBrand());
		params.put(MOBILE_MODELS, BaseUtils.getModel());
		params.put(OS, "a");
		params.put(OSV, String.valueOf(BaseUtils.getOsVersion()));
		// The token is put as given, so a null token becomes a null entry under "at".
		params.put(PAY_ACCESS_TOKEN, accessToken);
		return params;
	}
}
