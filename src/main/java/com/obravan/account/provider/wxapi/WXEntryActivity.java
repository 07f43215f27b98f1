/*
 * Receives WeChat results for the GamePlatform SDK's login. onCreate builds an IWXAPI from
 * IQYAccountProvider.WX_APP_ID and passes the launch intent to handleIntent. onResp forwards the
 * response to GamePlatform.weChatOauthResp and closes the activity.
 */
package com.obravan.account.provider.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.account.provider.IQYAccountProvider;
import com.iqiyi.sdk.platform.GamePlatform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述说明：爱奇艺帐户接入-微信登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "ENJOY_GAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "IQY WXEntryActivity onCreate");

        // WX_APP_ID is only set in IQYAccountProvider.onActivityCreate, so it can be empty here;
        // that case is only logged and the API is still created.
        if (TextUtils.isEmpty(IQYAccountProvider.WX_APP_ID)) {
            Log.w("GAMELOG", "WXEntryActivity APP_ID IS NULL");
        }

        IWXAPI api = WXAPIFactory.createWXAPI(this, IQYAccountProvider.WX_APP_ID, false);
        try {
            // Errors from handleIntent are only printed, so the activity stays open if onResp is
            // never reached.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        GamePlatform.getInstance().weChatOauthResp(resp);
        // Called only after the response reaches the SDK, so the activity closes once it has
        // served its purpose.
        super.finish();
    }
}
