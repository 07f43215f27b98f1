/*
 * Sends analytics pingback events as GET requests with query parameters. Each public event method
 * builds a common parameter map from device, channel, account and game data, adds a function code
 * (and a uid for the dialog events) and passes it to httpRequest. The background task first fills
 * the static game fields in GameConfigs from a game-info endpoint while any of them is empty. It
 * then appends those fields to the map and requests PINGBACK_URL; the pingback response itself is
 * discarded.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.DeviceId;

public class PingBackController {

    private static final String PINGBACK_URL = "https://pingback.example/v5/yx/yxfc";

    public static PingBackController pingBackController;

    /**
     * Created lazily on the first call; the public static field can also be read or replaced
     * directly.
     */
    public static PingBackController getInstance() {
        if (pingBackController == null) {
            pingBackController = new PingBackController();
        }
        return pingBackController;
    }

    /**
     * 2：入口被拉起
     */
    private String PB_YX_FUNC_INIT = "2";

    /**
     * 182：出现‘隐藏入口’提示弹窗
     */
    private String PB_YX_FUNC_SHOW_HIDE_FLOAT_MENU_DIALOG = "182";

    /**
     * 183：‘隐藏入口’弹窗点击确认
     */
    private String PB_YX_FUNC_HIDE_DIALOG_POSITIVE = "183";

    /**
     * 184：‘隐藏入口’弹窗点击取消
     */
    private String PB_YX_FUNC_HIDE_DIALOG_NEGATIVE = "184";

    public void beginInitPB(Context context) {
        httpRequest(getBasicParams(context, PB_YX_FUNC_INIT));
    }

    public void showHideFloatMenuDialog(Context context, String uid) {
        Map params = getBasicParams(context, PB_YX_FUNC_SHOW_HIDE_FLOAT_MENU_DIALOG);
        params.put("uid", uid);
        httpRequest(params);
    }

    public void clickHideFloatMenuDialogPos(Context context, String uid) {
        Map params = getBasicParams(context, PB_YX_FUNC_HIDE_DIALOG_POSITIVE);
        params.put("uid", uid);
        httpRequest(params);
    }

    public void clickHideFloatMenuDialogNeg(Context context, String uid) {
        Map params = getBasicParams(context, PB_YX_FUNC_HIDE_DIALOG_NEGATIVE);
        params.put("uid", uid);
        httpRequest(params);
    }

    /**
     * 公共参数
     *
     * @param context
     * @param PB_Code pingback功能码
     * @return 参数表
     */
    private Map getBasicParams(Context context, String PB_Code) {
        Map params = new HashMap();

        String qiyi_id = GameConfigs.getQiYiID(context);
        String gameId = GameConfigs.GAMEID;
        String sdkVersion = getSDKVersion();

        params.put("devicetype", GameUtils.getDeviceType());//设备类型
        params.put("sdk_ver", sdkVersion);//SDK版本等
        params.put("sdk_mver", "9.1.0");//SDK大版本号
        params.put("qd_source", GameUtils.getSourceId(context)); //渠道名称
        params.put("device_ver", GameUtils.getOSVersion()); //系统版本号
        params.put("terminal", "1"); //设备类别
        params.put("area", "1");    //地市code
        params.put("yx_func", PB_Code); //功能码

        params.put("game_id2", gameId); //游戏ID
        params.put("qiyi_id", qiyi_id); //账号id
        // Example: qiyi_id "u1" and game ID "g9" give qy_gid "u1_g9".
        params.put("qy_gid", qiyi_id + "_" + gameId); //账号id_游戏id
        String iqid_str = "";
        String biqid_str = "";
        String rid_str = "";
        // The three IDs are read in sequence inside one try, so a throw leaves that ID and every
        // later one as "", while IDs read before it are kept.
        try {
            biqid_str = DeviceId.getBaseIQID(context);
            iqid_str = DeviceId.getIQID(context);
            rid_str = DeviceId.getRID(context);
            GameLog.log_d("DeviceId.getIQID Success： " + iqid_str + "     biqid: " + biqid_str);
        } catch (Exception e) {
            GameLog.log_e("DeviceId.getIQID Exception： " + e.toString());
        }
        params.put("iqid", iqid_str); //设备ID
        params.put("biqid", biqid_str); //设备ID
        params.put("rid", rid_str); //设备ID

        return params;
    }


    private void httpRequest(final Map<String, String> list) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The only argument passed to execute is the game-info URL built with GAMEID.
                String gameUrl = params[0];
                // Runs before the pingback URL is built so that putGameInfoParams can include the
                // game name, type and IDs fetched here.
                initGameConfig(gameUrl);

                String baseUrl = PINGBACK_URL;

                // getUrlWithParams receives the same map the caller built, now extended with the
                // four game fields.
                String pbUrl = GameConfigs.getUrlWithParams(baseUrl, putGameInfoParams(list));
                urlConnection(pbUrl);

                return gameUrl;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.execute(new String[]{"http://gameinfo.example/sdk/android/GameInfo/info?game_id=" + GameConfigs.GAMEID});
    }

    /**
     * Returns the response body only for HTTP 200; any other status, a malformed URL or an I/O
     * error yields null. Connect and read each time out after 10 seconds.
     */
    private String urlConnection(String strUrl) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();
            //得到响应码
            int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                //得到响应流
                InputStream inputStream = conn.getInputStream();
                //将响应流转换成字符串
                return inputStreamToJSONObject(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Despite the name, returns the raw body as a String decoded with the platform default
     * charset. If reading fails the result is "", not a partial body, because jsonString is only
     * assigned after the loop.
     */
    private String inputStreamToJSONObject(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int length = 0;
        String jsonString = "";
        try {
            while ((length = inputStream.read(bytes)) != -1) {
                baos.write(bytes, 0, length);
            }
            jsonString = baos.toString();
            baos.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 获取游戏名
     *
     * @param gameUrl
     */
    private void initGameConfig(String gameUrl) {
        // The fetch happens only while at least one of the four fields is empty; once all are set,
        // later events reuse them without a request.
        if (TextUtils.isEmpty(GameConfigs.GAME_NAME) || TextUtils.isEmpty(GameConfigs.QIPU_ID)
                || TextUtils.isEmpty(GameConfigs.GAME_TYPE)
                || TextUtils.isEmpty(GameConfigs.OP_WAY)) {

            String result = urlConnection(gameUrl);
            if (TextUtils.isEmpty(result)) {
                return;
            }

            try {
                JSONObject jsonGame = new JSONObject(result);
                // Fields are assigned one by one, so a missing key throws a JSONException after
                // earlier fields are already set. The others keep their previous value, and if any
                // is still empty the next event fetches again.
                String code = jsonGame.getString("code");
                if ("200".equals(code)) {
                    JSONObject data = jsonGame.getJSONObject("data");
                    if (data != null) {
                        GameConfigs.GAME_NAME = data.getString("game_name");
                        GameConfigs.QIPU_ID = data.getString("qipu_id");
                        GameConfigs.GAME_TYPE = data.getString("op_group");
                        GameConfigs.OP_WAY = data.getString("op_mode");

                        //保存游戏ID
                        CrashReportParams.getInstance().setGame_id(GameConfigs.QIPU_ID);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取sdk版本
     *
     * @return sdk版本号
     */
    private String getSDKVersion() {
        String sdkversion = GamePlatformConstans.SDKVERSION;
        // A "v" or "V" anywhere in the string drops just the first character, so "v9.1.0" becomes
        // "9.1.0".
        if (sdkversion.contains("v") || sdkversion.contains("V")) {
            sdkversion = sdkversion.substring(1);
        }
        return sdkversion;
    }

    /**
     * Mutates and returns the caller's map; a null GameConfigs field is put as null.
     */
    private Map<String, String> putGameInfoParams(Map<String, String> list) {

        list.put("game_name", GameConfigs.GAME_NAME);

        list.put("game_type", getGameType(GameConfigs.GAME_TYPE));
        list.put("op_way", GameConfigs.OP_WAY);
        list.put("game_id", GameConfigs.QIPU_ID);

        return list;
    }

    /**
     * 获取上传pingback游戏中心分类对应平台游戏中心分类
     * @param type
     * @return 对应的分类，未匹配时为空串
     */
    private  String getGameType(String type) {
        // Maps the op_group value from the game-info response to the pingback's category code. For
        // example, "6" becomes "2" and "12" becomes "9"; empty, null or unlisted values give "".
        if (TextUtils.isEmpty(type)) {
            return "";
        }

        if (type.equals("3")) {
            return "1";
        } else if (type.equals("1") || type.equals("6") || type.equals("8")) {
            return "2";
        } else if (type.equals("2")) {
            return "4";
        } else if (type.equals("4")) {
            return "5";
        } else if (type.equals("5")) {
            return "6";
        } else if (type.equals("7") || type.equals("9")) {
            return "7";
        } else if (type.equals("10") || type.equals("11")) {
            return "8";
        } else if (type.equals("12")) {
            return "9";
        } else {
            return "";
        }
    }

}
