package com.obravan.account;

import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.BaseGame;
import com.obravan.gamesdk.R;
import com.obravan.net.Hosts;
import com.obravan.sdk.common.net.HttpUtils_2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Real-name binding of the game's user: asked of the API server's real-name check; a user who is
 * not bound is asked for the real name and ID number, which go to the real-name submit.
 */
public class RealNameManager {

    private static final String TAG = "ENJOY_GAME";

    /**
     * Posts the user JSON's fields (and force) to the real-name check; when the reply says the user
     * is not bound (status other than 1), the dialog asks for the real name, cancelable unless force.
     */
    public void checkRealNameBindingStatus(final String userJson, final boolean force) {
        // Network calls run off the UI thread; the dialog is shown back on the UI thread.
        App.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // user keeps the original fields, so the later submit posts the same user plus
                    // name and idcard.
                    final Map<String, String> user = new HashMap<>();
                    JSONObject json = new JSONObject(userJson);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        // Every value is sent as a string; a nested object becomes its JSON text.
                        user.put(key, json.optString(key));
                    }
                    Map<String, String> params = new HashMap<>(user);
                    params.put("force", force ? "1" : "0");
                    String result = HttpUtils_2.doPost(Hosts.getRealNameCheckUrl(), 5000, 15000, params);
                    Log.d(TAG, "RealName check => " + result);
                    JSONObject reply = new JSONObject(result);
                    // Only rc 100 with a status other than 1 opens the dialog; any other rc asks
                    // nothing.
                    if (reply.optInt("rc") == 100 && reply.optInt("status") != 1) {
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                askRealName(user, force);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, bad userJson included, is only logged, and the user is not
                    // asked.
                    Log.e(TAG, "RealName check error => " + e, e);
                }
            }
        });
    }

    private void askRealName(final Map<String, String> user, boolean force) {
        new RealNameDialog(BaseGame.getInstance(), force, new RealNameDialog.OnSubmitListener() {
            @Override
            public void onSubmit(final RealNameDialog dialog, final String name, final String idNumber) {
                App.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>(user);
                        params.put("name", name);
                        params.put("idcard", idNumber);
                        // Each confirm tap starts another request, even while one is pending.
                        String result = HttpUtils_2.doPost(Hosts.getRealNameSubmitUrl(), 5000, 15000, params);
                        Log.d(TAG, "RealName submit => " + result);
                        boolean bound;
                        try {
                            // Bound only on rc 100; a reply that is null or not JSON counts as
                            // refused.
                            bound = new JSONObject(result).optInt("rc") == 100;
                        } catch (Exception e) {
                            bound = false;
                        }
                        // A refused submit leaves the dialog open, so the user can correct it.
                        final boolean ok = bound;
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.showToast(dialog.getContext().getString(ok ? R.string.real_name_success : R.string.real_name_fail), false);
                                if (ok) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        }).show();
    }
}
