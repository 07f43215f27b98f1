/*
 * Holds one ad configuration read from a JSON object and exposes its values through getters, with
 * no setters. The static parse method is the only way to build an instance. It copies each short
 * JSON key into a field, using -1 for any missing number, and turns the "rules" array into
 * per-ad-type lists of ADRule kept in a SparseArray. getAdFlag maps a numeric ad type, using the
 * same 1 to 7 numbering that parse assigns to rules, onto one of the per-type flags. toString
 * prints every field, the rules and the raw JSON for logging.
 */
package com.obravan.plugins.ad;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADConfig {
    /**
     * Log tag used when parse meets a rule line whose ad type letter is not recognised.
     */
    private static final String TAG = "ENJOY_AD";

    private int id;
    private String adId;
    /**
     * Comes from "adids" and falls back to the adId value when that key is absent, so it is null
     * only when both keys are missing.
     */
    private String adIds;

    private String adKey;

    /**
     * Each per-type flag is -1 when its key is missing; getAdFlag picks one of these by numeric ad
     * type.
     */
    private int floatFlag;
    private int splashFlag;
    private int bannerFlag;
    private int nativeFlag;
    private int interstitialFlag;
    private int rewardFlag;

    private int showInterval;
    private int payInterval;
    private int clickInterval;

    private int minRegisterDays;
    private int minLoginDays;
    private int minRound;
    private int minRoundToday;
    private int freeAmount;
    private int maxPayAmount;

    private int minHbQuan;
    private int minIngot;
    private int minLaunchSeconds;

    /**
     * The ECPM values and the VD bounds are read from iecpm, necpm, recpm and iminvd to nmaxvd,
     * each -1 when absent.
     */
    private int iECPM;
    private int nECPM;
    private int rECPM;
    private int iMinVD;

    private int iMaxVD;
    private int nMinVD;
    private int nMaxVD;

    /**
     * Read from keys bri, nri, iri and rri in that order, each -1 when absent.
     */
    private int bannerReloadInterval, nativeReloadInterval, interstitialReloadInterval, rewardReloadInterval;

    private int width;
    private int height;

    /**
     * These three are null when their key is missing or does not hold a JSON object.
     */
    private JSONObject region;
    private JSONObject time;
    private JSONObject version;
    /**
     * The unmodified input object given to parse, which toString prints last.
     */
    private JSONObject json;
    private int expireMinutes;

    /**
     * Keyed by the numeric ad type that parse derives from each rule's leading letter. It stays
     * null when "rules" is missing or empty, so readers must check for null.
     */
    private SparseArray<ArrayList<ADRule>> adRulesMap;

    private JSONObject extConfig;

    /**
     * Private so that instances come only from parse.
     */
    private ADConfig() {}

    public JSONObject getJson() {
        return json;
    }

    public int getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdIds() {
        return adIds;
    }

    public String getAdKey() {
        return adKey;
    }

    int getFloatFlag() {
        return floatFlag;
    }

    public int getSplashFlag() {
        return splashFlag;
    }

    int getBannerFlag() {
        return bannerFlag;
    }

    int getInterstitialFlag() {
        return interstitialFlag;
    }

    int getNativeFlag() {
        return nativeFlag;
    }

    int getRewardFlag() {
        return rewardFlag;
    }

    int getShowInterval() {
        return showInterval;
    }

    int getClickInterval() {
        return clickInterval;
    }

    int getPayInterval() {
        return payInterval;
    }

    public int getBannerReloadInterval() {
        return bannerReloadInterval;
    }

    public int getNativeReloadInterval() {
        return nativeReloadInterval;
    }

    public int getInterstitialReloadInterval() {
        return interstitialReloadInterval;
    }

    public int getRewardReloadInterval() {
        return rewardReloadInterval;
    }

    int getMaxPayAmount() {
        return maxPayAmount;
    }

    int getMinRegisterDays() {
        return minRegisterDays;
    }

    int getMinLoginDays() {
        return minLoginDays;
    }

    int getMinRound() {
        return minRound;
    }

    int getMinRoundToday() {
        return minRoundToday;
    }

    int getFreeAmount() {
        return freeAmount;
    }

    public int getMinHbQuan() {
        return minHbQuan;
    }

    public int getMinIngot() {
        return minIngot;
    }

    public int getMinLaunchSeconds() {
        return minLaunchSeconds;
    }

    public int getiECPM() {
        return iECPM;
    }

    public int getnECPM() {
        return nECPM;
    }

    public int getrECPM() {
        return rECPM;
    }

    public int getiMinVD() {
        return iMinVD;
    }

    public int getiMaxVD() {
        return iMaxVD;
    }

    public int getnMinVD() {
        return nMinVD;
    }

    public int getnMaxVD() {
        return nMaxVD;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    JSONObject getRegion() {
        return region;
    }

    public JSONObject getTime() {
        return time;
    }

    public JSONObject getVersion() {
        return version;
    }

    public int getExpireMinutes() {
        return expireMinutes;
    }

    /**
     * Returns the map itself, which may be null, as described at the field.
     */
    SparseArray<ArrayList<ADRule>> getAdRulesMap() {
        return adRulesMap;
    }

    public JSONObject getExtConfig() {
        return extConfig;
    }

    @Override
    public String toString() {
        // Null strings and objects print as empty text, so a missing adKey and an empty one look
        // alike in the output.
        StringBuilder sb = new StringBuilder();
        sb.append("id = ").append(id);
        sb.append("\nadId = ").append(null == adId ? "" : adId);
        sb.append("\nadIds = ").append(null == adIds ? "" : adIds);
        sb.append("\nadKey = ").append(null == adKey ? "" : adKey);
        sb.append("\nsplashFlag = ").append(splashFlag);
        sb.append("\nfloatFlag = ").append(floatFlag);
        sb.append("\nbannerFlag = ").append(bannerFlag);
        sb.append("\nnativeFlag = ").append(nativeFlag);
        sb.append("\ninterstitialFlag = ").append(interstitialFlag);
        sb.append("\nrewardFlag = ").append(rewardFlag);
        sb.append("\nshowInterval = ").append(showInterval);
        sb.append("\nclickInterval = ").append(clickInterval);
        sb.append("\npayInterval = ").append(payInterval);
        sb.append("\nminRegisterDays = ").append(minRegisterDays);
        sb.append("\nminLoginDays = ").append(minLoginDays);
        sb.append("\nminRound = ").append(minRound);
        sb.append("\nminRoundToday = ").append(minRoundToday);
        sb.append("\nfreeAmount = ").append(freeAmount);
        sb.append("\nmaxPayAmount = ").append(maxPayAmount);
        sb.append("\nminHbQuan = ").append(minHbQuan);
        sb.append("\nminIngot = ").append(minIngot);
        sb.append("\nminLaunchSeconds = ").append(minLaunchSeconds);
        sb.append("\niECPM = ").append(iECPM);
        sb.append("\nnECPM = ").append(nECPM);
        sb.append("\nrECPM = ").append(rECPM);
        sb.append("\niMinVD = ").append(iMinVD);
        sb.append("\niMaxVD = ").append(iMaxVD);
        sb.append("\nnMinVD = ").append(nMinVD);
        sb.append("\nnMaxVD = ").append(nMaxVD);
        sb.append("\nbannerReloadInterval = ").append(bannerReloadInterval);
        sb.append("\nnativeReloadInterval = ").append(nativeReloadInterval);
        sb.append("\ninterstitialReloadInterval = ").append(interstitialReloadInterval);
        sb.append("\nrewardReloadInterval = ").append(rewardReloadInterval);
        sb.append("\nwidth = ").append(width);
        sb.append("\nheight = ").append(height);
        sb.append("\nregion = ").append(null == region ? "" : region.toString());
        sb.append("\ntime = ").append(null == time ? "" : time.toString());
        sb.append("\nversion = ").append(null == version ? "" : version.toString());
        sb.append("\nexpire = ").append(expireMinutes);
        sb.append("\nextConfig = ").append(null == extConfig ? "" : extConfig.toString());
        // A null map prints the "empty" marker. A map that exists but holds no types prints both
        // headings with nothing between them.
        if (null == adRulesMap) {
            sb.append("\n ======= adRules is empty =======");
        } else {
            sb.append("\n ======= adRules =======");
            for (int i = 0, size = adRulesMap.size(); i < size; i++) {
                int adType = adRulesMap.keyAt(i);
                sb.append("\n >>>> adType : ").append(adType);
                // adType is the key at index i, so this lookup finds the list stored for that key.
                ArrayList<ADRule> adRules = adRulesMap.get(adType);
                for (ADRule adRule : adRules) {
                    sb.append("\n rule = ").append(adRule);
                }
            }
            sb.append("\n ======= adRules =======");
        }
        sb.append(null == json ? "\n >>> raw json is null." : "\n" + json.toString());
        return sb.toString();
    }

    /**
     * Throws when a rule entry is malformed, and the whole parse then fails, returning no partial
     * config. Any scalar key that is missing or cannot be read as a number gets -1 rather than an
     * error.
     */
    @SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
    public static ADConfig parse(JSONObject json) throws Exception {
        ADConfig config = new ADConfig();
        config.json = json;
        // optInt also accepts numeric strings, so {"id":"12"} yields 12, while {"id":"x"} yields
        // -1.
        config.id = json.optInt("id", -1);
        config.adId = json.optString("adid", null);
        config.adIds = json.optString("adids", config.adId);
        config.adKey = json.optString("adkey", null);
        config.minRegisterDays = json.optInt("minrd", -1);
        config.minLoginDays = json.optInt("minld", -1);
        config.minRound = json.optInt("minround", -1);
        config.minRoundToday = json.optInt("mrt", -1);
        config.freeAmount = json.optInt("freeamt", -1);
        config.minHbQuan = json.optInt("minhb", -1);
        config.minIngot = json.optInt("mindh", -1);
        config.minLaunchSeconds = json.optInt("minlt", -1);
        config.iECPM = json.optInt("iecpm", -1);
        config.nECPM = json.optInt("necpm", -1);
        config.rECPM = json.optInt("recpm", -1);
        config.iMinVD = json.optInt("iminvd", -1);
        config.iMaxVD = json.optInt("imaxvd", -1);
        config.nMinVD = json.optInt("nminvd", -1);
        config.nMaxVD = json.optInt("nmaxvd", -1);
        config.width = json.optInt("width", -1);
        config.height = json.optInt("height", -1);
        config.showInterval = json.optInt("si", -1);
        config.clickInterval = json.optInt("ci", -1);
        config.payInterval = json.optInt("pi", -1);
        config.maxPayAmount = json.optInt("mp", -1);
        config.region = json.optJSONObject("region");
        config.time = json.optJSONObject("time");
        config.version = json.optJSONObject("ver");
        config.splashFlag = json.optInt("splash", -1);
        config.floatFlag = json.optInt("float", -1);
        config.bannerFlag = json.optInt("banner", -1);
        config.nativeFlag = json.optInt("native", -1);
        config.interstitialFlag = json.optInt("interstitial", -1);
        config.rewardFlag = json.optInt("reward", -1);
        config.expireMinutes = json.optInt("expire", -1);
        config.bannerReloadInterval = json.optInt("bri", -1);
        config.nativeReloadInterval = json.optInt("nri", -1);
        config.interstitialReloadInterval = json.optInt("iri", -1);
        config.rewardReloadInterval = json.optInt("rri", -1);
        // optJSONArray returns null when "rules" is missing or not an array, which the next check
        // covers.
        JSONArray adRulesArray = json.optJSONArray("rules");
        if (null != adRulesArray && adRulesArray.length() > 0) {
            config.adRulesMap = new SparseArray<>();
            for (int i = 0, size = adRulesArray.length(); i < size; i++) {
                //eg: 类型, 编号 | 价值 | 上限,  编号 | 价值 | 上限
                String[] str1 = adRulesArray.getString(i).split(",");
                // A line with only a type letter and no rule entries is skipped and adds nothing
                // to the map.
                if (str1.length >= 2) {
                    // unknown ad type
                    int adType = 0;
                    // Trimming and lowercasing let " B" match case "b".
                    switch (str1[0].trim().toLowerCase()) {
                        case "s":
                            //splash
                            adType = 1;
                            break;
                        case "f":
                            //float
                            adType = 2;
                            break;
                        case "i":
                            //interstitial
                            adType = 3;
                            break;
                        case "b":
                            //banner
                            adType = 4;
                            break;
                        case "n":
                            //native
                            adType = 5;
                            break;
                        // Type 6 is stored here, but getAdFlag has no branch for 6 and returns -1
                        // for it.
                        case "v":
                            //video
                            adType = 6;
                            break;
                        case "r":
                            //reward
                            adType = 7;
                            break;
                        // An unknown letter is logged but not skipped, so its rules are still
                        // stored under key 0.
                        default:
                            Log.e(TAG, "ADConfig Rules Error : Unexpected AdType => " + str1[0]);
                            break;
                    }
                    ArrayList<ADRule> adRules = new ArrayList<>();
                    // Starts at 1 because index 0 holds the type letter.
                    for (int j = 1; j < str1.length; j++) {
                        //eg: 编号 | 价值 | 上限
                        String[] str2 = str1[j].trim().split("\\|");
                        // A part with inner spaces, such as " 10 " from "1 | 10 | 3", makes
                        // parseInt throw NumberFormatException. An entry with fewer than three
                        // parts throws ArrayIndexOutOfBoundsException. Either exception leaves
                        // parse.
                        int id = Integer.parseInt(str2[0]);
                        int value = Integer.parseInt(str2[1]);
                        int limit = Integer.parseInt(str2[2]);
                        // Tracing "1|10|3" under type "b" gives new ADRule(4, 1, 10, 3).
                        adRules.add(new ADRule(adType, id, value, limit));
                    }
                    // put replaces any earlier list for the same type, so if "b" appears on two
                    // lines, only the later line's rules are kept.
                    config.adRulesMap.put(adType, adRules);
                }
            }
        }
        // The "ext" object is kept as-is for callers and is null when absent or not an object.
        config.extConfig = json.optJSONObject("ext");
        return config;
    }

    /**
     * Uses the same numbering as the rule parsing in parse, so getAdFlag(4) returns bannerFlag.
     * Type 6 and any other unmapped value return -1, the same value a flag gets when its key is
     * missing, so callers cannot tell the two cases apart.
     */
    int getAdFlag(int adType) {
        if (adType == 1) {
            return getSplashFlag();
        } else if (adType == 2) {
            return getFloatFlag();
        } else if (adType == 3) {
            return getInterstitialFlag();
        } else if (adType == 4) {
            return getBannerFlag();
        } else if (adType == 5) {
            return getNativeFlag();
        } else if (adType == 7) {
            return getRewardFlag();
        } else {
            return -1;
        }
    }

}
