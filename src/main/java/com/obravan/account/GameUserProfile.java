package com.obravan.account;

import org.json.JSONObject;

/**
 * The game's "user portrait", as the game reports it in JSON (GameActivity.reportUserInfo and the
 * ad calls). Of the keys reportUserInfo names, UID (userId) and PAY (charge, the total paid) are
 * kept; the ad rules' keys are chosen here: MAX_PAY (maxCharge), PAY_INTERVAL (days since the
 * last pay), ROUND (gameRound), ROUND_TODAY (gameRoundToday), HB_QUAN, INGOT, REG_DAYS
 * (registerDays), LOGIN_DAYS (loginDays).
 */
public class GameUserProfile {

    private static GameUserProfile sCurrentProfile;

    public long userId;
    public int charge;
    public int maxCharge;
    public int payInterval;
    public int gameRound;
    public int gameRoundToday;
    public int hbQuan;
    public int ingot;
    public int registerDays;
    public int loginDays;

    public static GameUserProfile getCurrentProfile() {
        return sCurrentProfile;
    }

    /**
     * Parses the game's JSON and makes it the current profile. Bad or empty JSON leaves the current
     * profile as it is and returns it.
     */
    public static synchronized GameUserProfile parseAndUpdate(String json) {
        try {
            // Null or malformed JSON throws here, so the previous profile is kept.
            JSONObject obj = new JSONObject(json);
            GameUserProfile p = new GameUserProfile();
            // A missing or non-numeric key reads as 0; without UID the profile is not valid.
            p.userId = obj.optLong("UID");
            p.charge = obj.optInt("PAY");
            p.maxCharge = obj.optInt("MAX_PAY");
            p.payInterval = obj.optInt("PAY_INTERVAL");
            p.gameRound = obj.optInt("ROUND");
            p.gameRoundToday = obj.optInt("ROUND_TODAY");
            p.hbQuan = obj.optInt("HB_QUAN");
            p.ingot = obj.optInt("INGOT");
            p.registerDays = obj.optInt("REG_DAYS");
            p.loginDays = obj.optInt("LOGIN_DAYS");
            // The profile is replaced as a whole, never changed in place.
            sCurrentProfile = p;
        } catch (Exception ignored) {
        }
        return sCurrentProfile;
    }

    public boolean isValid() {
        // A UID of 0 (missing) or less counts as no user.
        return userId > 0;
    }

    @Override
    public String toString() {
        return "GameUserProfile{uid=" + userId + ", pay=" + charge + ", round=" + gameRound + "}";
    }
}
