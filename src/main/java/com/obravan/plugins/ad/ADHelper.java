/*
 * Decides whether an ad of a given type may be shown and, if so, which provider shows it.
 * checkAdConfigRules reads the config's flag for the type, applies extra throttling and balance
 * limits to type 3, then region, hour and version filters, then thresholds on the user's history.
 * electProvider runs that check once against the global config and again against each provider's
 * online config, and keeps providers that also report availability. It then picks one by per-rule
 * display counts, then by a weighted random draw, then by lowest id. Timing and count data come
 * from ADManager and location from GEOUtils; the shared Random is the only mutable static field.
 */
package com.obravan.plugins.ad;

import android.util.Log;
import android.util.SparseArray;

import com.obravan.account.GameUserProfile;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADHelper {
    private static final String TAG = "ENJOY_AD";

    /**
     * Seeded from the clock once when the class loads and shared by every election; it is used
     * only for the weighted draw in electProvider.
     */
    private static Random random = new Random(System.currentTimeMillis());

    // Province lists take precedence over city lists; a city list only refines a matched province list.
    private static boolean isForbiddenRegion(JSONObject regionObject) {
        if (regionObject == null) {
            return false;
        }

        boolean forbiddenSwitch = false;

        int cityId = 0;
        int provinceId = 0;

        // With no known location both ids stay 0, and negative codes are clamped to 0 below. An
        // unknown location therefore matches only lists that actually contain 0.
        GEOInfo geoInfo = GEOUtils.getLatestLocation(GameActivity.getInstance());
        if(geoInfo != null) {
            cityId = geoInfo.getCityCode();
            provinceId = geoInfo.getProvinceCode();
        }

        cityId = Math.max(cityId, 0);
        provinceId = Math.max(provinceId, 0);

        // Only the first present list in the order pw, pb, cb, cw sets the primary rule. cb is
        // read as a refinement only under pw, and cw only under pb, so cw is ignored whenever pw
        // exists. With none of the four present, the region is allowed.
        JSONArray provinceIdWhiteList = regionObject.optJSONArray("pw");
        JSONArray provinceIdBlackList = regionObject.optJSONArray("pb");
        JSONArray cityIdWhiteList = regionObject.optJSONArray("cw");
        JSONArray cityIdBlackList = regionObject.optJSONArray("cb");

        // Whitelist mode forbids by default until the province matches. Example: pw=[11],
        // cb=[1101]; province 11 clears the flag, then city 1101 sets it again, so the result is
        // forbidden.
        if (provinceIdWhiteList != null) {
            boolean forbidden = true;
            for (int i = 0; i < provinceIdWhiteList.length(); i++) {
                // optInt(i, -1) turns non-numeric entries into -1, which never equals an id
                // clamped to 0 or more, so such entries match nothing.
                if (provinceId == provinceIdWhiteList.optInt(i, -1)) {
                    forbidden = false;
                    break;
                }
            }

            if (!forbidden && cityIdBlackList != null) {
                for (int i = 0; i < cityIdBlackList.length(); i++) {
                    if (cityId == cityIdBlackList.optInt(i, -1)) {
                        forbidden = true;
                        break;
                    }
                }
            }

            forbiddenSwitch = forbidden;

        } else if (provinceIdBlackList != null) {
            boolean forbidden = false;
            for (int i = 0; i < provinceIdBlackList.length(); i++) {
                if (provinceId == provinceIdBlackList.optInt(i, -1)) {
                    forbidden = true;
                    break;
                }
            }

            if (forbidden && cityIdWhiteList != null) {
                for (int i = 0; i < cityIdWhiteList.length(); i++) {
                    if (cityId == cityIdWhiteList.optInt(i, -1)) {
                        forbidden = false;
                        break;
                    }
                }
            }

            forbiddenSwitch = forbidden;

        } else if (cityIdBlackList != null) {
            boolean forbidden = false;
            for (int i = 0; i < cityIdBlackList.length(); i++) {
                if (cityId == cityIdBlackList.optInt(i, -1)) {
                    forbidden = true;
                    break;
                }
            }

            forbiddenSwitch = forbidden;

        } else if (cityIdWhiteList != null) {
            // An empty cw array never clears the flag, so it forbids every city; an empty pw array
            // behaves the same way for provinces.
            boolean forbidden = true;
            for (int i = 0; i < cityIdWhiteList.length(); i++) {
                if (cityId == cityIdWhiteList.optInt(i, -1)) {
                    forbidden = false;
                    break;
                }
            }

            forbiddenSwitch = forbidden;
        }

        if (App.IS_DEBUG_MODE) {
            Log.d(TAG, "isForbiddenRegion => " + forbiddenSwitch + " : " + cityId + " - "
                    + provinceId + " / " + regionObject.toString());
        }

        return forbiddenSwitch;
    }

    private static boolean isForbiddenTime(JSONObject timeLimitObject) {
        if (timeLimitObject == null) {
            return false;
        }

        // An "on" window takes precedence over an "off" window, and with neither the hour is
        // allowed. The hour comes from Calendar's default zone and ranges 0–23.
        boolean forbiddenSwitch = false;

        JSONObject onSlot = timeLimitObject.optJSONObject("on");
        JSONObject offSlot = timeLimitObject.optJSONObject("off");

        Calendar now = Calendar.getInstance();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        if (onSlot != null) {
            int onStart = onSlot.optInt("s", -1);
            int onEnd = onSlot.optInt("e", -1);
            // Bounds are inclusive and compared directly, with no wrap past midnight. Example: on
            // {s:9,e:21} allows hours 9 through 21 and forbids 8 and 22.
            if (currentHour < onStart || currentHour > onEnd) {
                forbiddenSwitch = true;
            }
        } else if (offSlot != null) {
            int offStart = offSlot.optInt("s", -1);
            int offEnd = offSlot.optInt("e", -1);
            // Example: off {s:0,e:6} forbids hours 0 through 6 and allows everything from 7 on.
            if (currentHour >= offStart && currentHour <= offEnd) {
                forbiddenSwitch = true;
            }
        }

        if (App.IS_DEBUG_MODE) {
            Log.d(TAG, "isForbiddenTime => " + forbiddenSwitch + " : " + currentHour + " / " + timeLimitObject.toString());
        }

        return forbiddenSwitch;
    }

    private static boolean isForbiddenVersion(JSONObject versionLimitObject) {
        if (versionLimitObject == null) {
            return false;
        }

        boolean forbiddenSwitch = false;

        // Parsed again on every call. A missing or non-numeric value makes parseLong throw, and
        // nothing on this path catches it.
        long currentVersion = Long.parseLong(GameActivity.getAppMeta("LEBIAN_VERCODE"));
        JSONArray onWhiteList = versionLimitObject.optJSONArray("on");
        JSONArray offBlackList = versionLimitObject.optJSONArray("off");

        // The "on" whitelist takes precedence over the "off" blacklist. optLong(i, 0) turns
        // non-numeric entries into 0.
        if (onWhiteList != null) {
            boolean forbidden = true;
            for (int i = 0; i < onWhiteList.length(); i++) {
                if (currentVersion == onWhiteList.optLong(i, 0)) {
                    forbidden = false;
                    break;
                }
            }

            forbiddenSwitch = forbidden;

        } else if (offBlackList != null) {
            boolean forbidden = false;
            for (int i = 0; i < offBlackList.length(); i++) {
                if (currentVersion == offBlackList.optLong(i, 0)) {
                    forbidden = true;
                    break;
                }
            }

            forbiddenSwitch = forbidden;
        }

        if (App.IS_DEBUG_MODE) {
            Log.d(TAG, "isForbiddenVersion => " + forbiddenSwitch + " : " + currentVersion + " / " + versionLimitObject.toString());
        }

        return forbiddenSwitch;
    }

    public static boolean checkAdConfigRules(GameUserProfile userProfile, int adType, ADConfig adConfig) {
        if (adConfig == null) return false;

        // The flag gates everything. Below 1 always denies, and exactly 1 always allows with no
        // further checks. 2 or more continues; with an unknown profile, 2 allows and anything
        // higher denies, so flag 3 with a null profile returns false.
        int adAuthorize = adConfig.getAdFlag(adType);
        if (adAuthorize < 1) {
            return false;
        } else if (adAuthorize == 1) {
            return true;
        }

        if (userProfile == null || !userProfile.isValid()) {
            if (App.IS_DEBUG_MODE) {
                Log.w(TAG, "==== Unknown User Profile => " + (adAuthorize == 2) + " : " + adType + " : " + adAuthorize + " : " + userProfile);
            }
            return adAuthorize == 2;
        }

        // Extra limits for interstitial ads
        if (adType == 3) {
            if (adConfig.getShowInterval() > 0) {
                // Seconds since ADManager's trigger time of kind 3 for this type. Integer division
                // truncates, so with an interval of 30 and 29.9 s elapsed, showTime is 29 and the
                // ad is blocked.
                long showTime = (System.currentTimeMillis() - ADManager.getInstance().getAdTriggerTime(adType, 3)) / 1000L;
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Interstitial ad ShowInterval => " + showTime + " ? " + adConfig.getShowInterval());
                }
                if (showTime < adConfig.getShowInterval()) {
                    if (App.IS_DEBUG_MODE) {
                        Log.w(TAG, "Interstitial ad disabled by ShowInterval => " + showTime + " < " + adConfig.getShowInterval());
                    }
                    return false;
                }
            }

            if (adConfig.getClickInterval() > 0) {
                // Same test against trigger kind 4, using its own interval.
                long clickTime = (System.currentTimeMillis() - ADManager.getInstance().getAdTriggerTime(adType, 4)) / 1000L;
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Interstitial ad ClickInterval => " + clickTime + " ? " + adConfig.getClickInterval());
                }
                if (clickTime < adConfig.getClickInterval()) {
                    if (App.IS_DEBUG_MODE) {
                        Log.w(TAG, "Interstitial ad disabled by ClickInterval => " + clickTime + " < " + adConfig.getClickInterval());
                    }
                    return false;
                }
            }

            // Each threshold in this block applies only when it is positive, so 0 or a negative
            // value switches that check off.
            if (adConfig.getMinRoundToday() > 0) {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Interstitial ad Daily Round Limit => " + userProfile.gameRoundToday + " ? " + adConfig.getMinRoundToday());
                }
                if (userProfile.gameRoundToday < adConfig.getMinRoundToday()) {
                    if (App.IS_DEBUG_MODE) {
                        Log.w(TAG, "Interstitial ad disabled by MRT => " + userProfile.gameRoundToday + " < " + adConfig.getMinRoundToday());
                    }
                    return false;
                }
            }

            if (adConfig.getMinHbQuan() > 0) {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Interstitial ad HbQuan Limit => " + userProfile.hbQuan + " ? " + adConfig.getMinHbQuan());
                }
                if (userProfile.hbQuan < adConfig.getMinHbQuan()) {
                    if (App.IS_DEBUG_MODE) {
                        Log.w(TAG, "Interstitial ad disabled by HbQuan Limit => " + userProfile.hbQuan + " < " + adConfig.getMinHbQuan());
                    }
                    return false;
                }
            }

            if (adConfig.getMinIngot() > 0) {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Interstitial ad Ingot Limit => " + userProfile.ingot + " ? " + adConfig.getMinIngot());
                }
                if (userProfile.ingot < adConfig.getMinIngot()) {
                    if (App.IS_DEBUG_MODE) {
                        Log.w(TAG, "Interstitial ad disabled by Ingot Limit => " + userProfile.ingot + " < " + adConfig.getMinIngot());
                    }
                    return false;
                }
            }

            if (adConfig.getMinLaunchSeconds() > 0) {
                // Running time is read in milliseconds and truncated to whole seconds before
                // comparing.
                long launchSeconds = GameApplication.getInstance().getRunningTime() / 1000L;
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Interstitial ad Min Launch Seconds Limit => " + launchSeconds + " ? " + adConfig.getMinLaunchSeconds());
                }
                if (launchSeconds < adConfig.getMinLaunchSeconds()) {
                    if (App.IS_DEBUG_MODE) {
                        Log.w(TAG, "Interstitial ad disabled by Min Launch Seconds Limit => " + launchSeconds + " < " + adConfig.getMinLaunchSeconds());
                    }
                    return false;
                }
            }
        }

        // Region, hour and version filters apply to every ad type, but only once the flag is 2 or
        // more and the profile is valid. Type 3 ads reach them only after passing their own
        // limits.
        if (isForbiddenRegion(adConfig.getRegion())) {
            if (App.IS_DEBUG_MODE) {
                Log.w(TAG, "==== AD DISABLED BY REGION RULES ====");
            }
            return false;
        }

        if (isForbiddenTime(adConfig.getTime())) {
            if (App.IS_DEBUG_MODE) {
                Log.w(TAG, "==== AD DISABLED BY TIME RULES ====");
            }
            return false;
        }

        if (isForbiddenVersion(adConfig.getVersion())) {
            if (App.IS_DEBUG_MODE) {
                Log.w(TAG, "==== AD DISABLED BY VERSION RULES ====");
            }
            return false;
        }

        // Each check in this chain is active only when its setting is 0 or more, so -1 disables
        // it. Once enabled turns false the later checks are skipped. The explicit true assignments
        // keep a value that is already true.
        boolean enabled = true;
        if (adConfig.getMinRegisterDays() >= 0 && userProfile.registerDays < adConfig.getMinRegisterDays()) {
            enabled = false;
        }
        if (enabled && adConfig.getMinLoginDays() >= 0) {
            if (userProfile.loginDays >= adConfig.getMinLoginDays()) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        if (enabled && adConfig.getMinRound() >= 0) {
            if (userProfile.gameRound >= adConfig.getMinRound()) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        // freeAmount is an upper bound on total charge. Example: with freeAmount 0, any charge
        // above 0 disables the ad.
        if (enabled && adConfig.getFreeAmount() >= 0) {
            if (userProfile.charge <= adConfig.getFreeAmount()) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        // maxPayAmount bounds the user's largest single charge in the same way.
        if (enabled && adConfig.getMaxPayAmount() >= 0) {
            if (userProfile.maxCharge <= adConfig.getMaxPayAmount()) {
                enabled = true;
            } else {
                enabled = false;
            }
        }
        if (enabled && adConfig.getPayInterval() >= 0) {
            // The pay-interval test is applied only once loginDays reaches the interval. Example:
            // interval 7 with loginDays 5 skips the test and stays enabled; loginDays 10 with
            // payInterval 3 disables.
            if (userProfile.loginDays >= adConfig.getPayInterval()) {
                if (userProfile.payInterval >= adConfig.getPayInterval()) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
        }

        if (App.IS_DEBUG_MODE) {
            Log.d(TAG, "AD Enabled      => " + enabled);
            Log.d(TAG, "AD Register Days : " + userProfile.registerDays + " / " + adConfig.getMinRegisterDays());
            Log.d(TAG, "AD Login Days    : " + userProfile.loginDays + " / " + adConfig.getMinLoginDays());
            Log.d(TAG, "AD Round         : " + userProfile.gameRound + " / " + adConfig.getMinRound());
            Log.d(TAG, "AD Pay           : " + userProfile.charge + " / " + adConfig.getFreeAmount());
            Log.d(TAG, "AD MaxPay        : " + userProfile.maxCharge + " / " + adConfig.getMaxPayAmount());
            Log.d(TAG, "AD Pay Interval  : " + userProfile.payInterval + " / " + adConfig.getPayInterval());
        }

        return enabled;
    }

    static IADProvider electProvider(GameActivity activity, GameUserProfile userProfile,
                                     int adType, ADConfig adConfig, SparseArray<ADProvider> providers) {
        // A null global config skips global gating entirely. By contrast, checkAdConfigRules
        // returns false for a null config, so a provider whose online config is null is rejected
        // unless it is in test mode.
        if (adConfig != null && !checkAdConfigRules(userProfile, adType, adConfig)) {
            if (App.IS_DEBUG_MODE) {
                Log.w(TAG, "AdProvider Disabled by Global Config => " + adType);
            }
            return null;
        }

        // Candidates are keyed by provider id, so a later provider with the same id replaces an
        // earlier one. SparseArray keeps keys in ascending order, which makes valueAt(0) the
        // lowest id.
        SparseArray<ADProvider> candidates = new SparseArray<>();
        for (int i = 0; i < providers.size(); i++) {
            ADProvider provider = providers.valueAt(i);
            // Availability is queried for every provider, even ones the rules then reject; only a
            // positive result counts.
            boolean isAvailable = provider.isAdAvailable(activity, adType) > 0;
            // Test-mode providers bypass their own config rules, but the global check above still
            // applies to them.
            boolean isValid = provider.isTestMode() || checkAdConfigRules(userProfile, adType, provider.getConfigOnline());
            if (isAvailable && isValid) {
                candidates.put(provider.getId(), provider);
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Candidate AdProvider => " + provider.getId() + " : " + adType);
                }
            } else {
                if (App.IS_DEBUG_MODE) {
                    Log.w(TAG, "Abandoned AdProvider => " + provider.getId() + " : " + adType
                            + " isAvailable : " + isAvailable + " isValid : " + isValid);
                }
            }
        }

        int candidateSize = candidates.size();
        if (candidateSize == 0) {
            if (App.IS_DEBUG_MODE) {
                Log.w(TAG, "NO AdProvider Matched => " + adType);
            }
            return null;
        }

        // A single candidate is returned without consulting any smart rules.
        if (candidateSize == 1) {
            ADProvider theOnlyOne = candidates.valueAt(0);
            if (App.IS_DEBUG_MODE) {
                Log.i(TAG, "Elect Unique AdProvider => " + theOnlyOne.getId() + " : " + adType);
            }
            return theOnlyOne;
        }

        if (adConfig != null && adConfig.getAdRulesMap() != null &&
                adConfig.getAdRulesMap().get(adType) != null) {
            ArrayList<ADRule> adRules = adConfig.getAdRulesMap().get(adType);
            // First pass: providers whose display count is still below their limit
            for (ADRule adRule : adRules) {
                // First pass, in list order: the first rule with a positive count whose provider
                // is a candidate and has been shown fewer times wins. Example: rules [A count 2, B
                // count 1] with A shown 2 times and B shown 0 times elects B.
                if (adRule.getCount() <= 0) {
                    continue;
                }
                ADProvider provider = candidates.get(adRule.getProviderId());
                if (provider == null) {
                    // Logged regardless of debug mode. Rules that name a provider which is
                    // unavailable or rejected are skipped, not treated as failures.
                    Log.e(TAG, "AdProvider Defined in Smart Rules Not Found => " + adRule.getProviderId());
                    continue;
                }
                // Display count of kind 3 for this type and provider, as kept by ADManager.
                int displayedCount = ADManager.getInstance().getAdCount(adType, 3, provider.getId());
                if (displayedCount < adRule.getCount()) {
                    if (App.IS_DEBUG_MODE) {
                        Log.i(TAG, "Elect by Display Limit => " + provider.getId() + " : " + adType
                                + " >>> " + displayedCount + " / " + adRule.getCount());
                    }
                    return provider;
                }
                if (App.IS_DEBUG_MODE) {
                    Log.w(TAG, "Abandoned Provider By Display Limit => " + provider.getId() + " : " + adType
                            + " >>> " + displayedCount + " / " + adRule.getCount());
                }
            }

            // Second pass: weighted random pick
            ArrayList<ElectItem> electQueue = new ArrayList<>();
            // Second pass: each positive weight claims a contiguous inclusive range of draw
            // positions. Example: weights A=3 and B=1 give A [0,2] and B [3,3] with electIndex 4;
            // a draw of 3 elects B.
            int electIndex = 0;
            for (ADRule adRule : adRules) {
                if (adRule.getWeight() <= 0) {
                    continue;
                }
                ADProvider provider = candidates.get(adRule.getProviderId());
                if (provider == null) {
                    Log.e(TAG, "AdProvider Defined in Smart Rules Not Found => " + adRule.getProviderId());
                    continue;
                }
                ElectItem electItem = new ElectItem();
                electItem.start = electIndex;
                electItem.end = electIndex + adRule.getWeight() - 1;
                electItem.provider = provider;
                electQueue.add(electItem);
                electIndex += adRule.getWeight();
            }
            // The ranges exactly cover 0 to electIndex−1, so any draw finds a range. With no
            // positive weight the draw is −1, which matches nothing and falls through to the
            // lowest-id candidate.
            int electPos = electIndex > 0 ? random.nextInt(electIndex) : -1;
            for (ElectItem electItem : electQueue) {
                if (electPos >= electItem.start && electPos <= electItem.end) {
                    if (App.IS_DEBUG_MODE) {
                        Log.i(TAG, "Elect by Weight => " + electItem.provider.getId() + " : " + adType
                                + " >>> " + electPos + " [ " + electItem.start + ", " + electItem.end + " ] " + electIndex);
                    }
                    return electItem.provider;
                }
            }

            ADProvider fallbackProvider = candidates.valueAt(0);
            if (App.IS_DEBUG_MODE) {
                Log.w(TAG, "Fallback to First Candidate AdProvider => " + adType + " : " + fallbackProvider.getId());
            }
            return fallbackProvider;
        }

        // No rules are defined for this type, so the lowest-id candidate is used.
        ADProvider defaultProvider = candidates.valueAt(0);
        if (App.IS_DEBUG_MODE) {
            Log.i(TAG, "No Smart Rules Found, Using First Candidate AdProvider => " + defaultProvider.getId() + " : " + adType);
        }

        return defaultProvider;
    }

    /**
     * Maps an inclusive range [start, end] of weighted draw positions to the provider elected when
     * the draw lands in it.
     */
    private static class ElectItem {
        ADProvider provider;

        int start;
        int end;
    }
}
