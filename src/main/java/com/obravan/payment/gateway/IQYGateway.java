/*
 * Adapts the iqiyi GamePlatform SDK payment call to the PaymentGateway contract. init runs once
 * and marks the gateway ready. startPay first checks that the account provider has set IQY_INIT,
 * then registers a result listener, then starts the SDK payment. The listener later reports
 * SUCCESS or FAIL with GW_IQY to the callback held by the base class.
 */
package com.obravan.payment.gateway;

import android.util.Log;

import com.obravan.account.provider.IQYAccountProvider;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.payment.GWConstants;
import com.obravan.payment.IPaymentCallback;
import com.obravan.payment.OrderInfo;
import com.obravan.payment.PaymentGateway;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.platform.GamePlatform;

import org.json.JSONObject;

import java.math.BigDecimal;

public class IQYGateway extends PaymentGateway
{
  private boolean mInit = false;

  @Override
  public void init(GameApplication app, GameActivity activity, int id, JSONObject result, IPaymentCallback callback)
  {
    // Later calls return here, so super.init and its arguments take effect only on the first call.
    if (mInit) return;
    super.init(app, activity, id, result, callback);
    mInit = true;

    Log.d("ENJOY_PAY", "IQY Payment Init.");
  }

  @Override
  public int startPay(final OrderInfo orderInfo)
  {
    if (!IQYAccountProvider.IQY_INIT)
    {
      Log.e("ENJOY_PAY", "IQY SDK not init.");
      // Failure is reported synchronously before returning 0, so the caller still gets a result
      // even though no payment started.
      _callback.onFinished(GWConstants.FAIL, getID(), orderInfo);
      return 0;
    }

    // The listener is registered before iqiyiPayment is called, so it is in place when the result
    // arrives.
    GamePlatform.getInstance().addPaymentListener(new PayListener()
        {
          @Override
          public void paymentResult(int code)
          {
            Log.d("ENJOY_PAY", "IQY paymentResult => " + code);
            // Only code 2 counts as success. Every other code maps to FAIL, so this gateway never
            // reports CANCEL.
            if (code == 2)
            {
              Log.d("ENJOY_PAY", "IQY Pay Success.");
              _callback.onFinished(GWConstants.SUCCESS, getID(), orderInfo);
            }
            else
            {
              Log.d("ENJOY_PAY", "IQY Pay FAIL.");
              _callback.onFinished(GWConstants.FAIL, getID(), orderInfo);
            }
          }

          @Override
          public void leavePlatform()
          {
            Log.d("ENJOY_PAY", "IQY leavePlatform.");
          }
        });

        // Amount is converted to the smallest unit, exactly, e.g. payAmount 19.99 becomes 1999;
        // what is below a fen is dropped, so 0.999 becomes 99. The extra field joins channel ID
        // and item ID with a comma.
        GamePlatform.getInstance().iqiyiPayment(_activity, new BigDecimal(String.valueOf(orderInfo.payAmount)).movePointRight(2).intValue(),
          orderInfo.uidStr, "ppsmobile_s1", getChannelId() + "," + orderInfo.itemId, orderInfo.orderId);

    // Returning 1 means the payment was launched; its outcome arrives later through the listener.
    return 1;
  }

  @Override
  public boolean isPaymentGatewayAvailable(JSONObject result)
  {
    return true;
  }

  @Override
  public boolean isPaymentGatewayReadyForService()
  {
    return mInit;
  }

  @Override
  public int getID()
  {
    return GWConstants.GW_IQY;
  }

  @Override
  public int getPayConfirmMode()
  {
    return 2;
  }

  @Override
  public void onDestroy() {}

  @Override
  public void onPause() {}

  @Override
  public void onResume() {}

  @Override
  public boolean shouldCheckNetBeforePay()
  {
    return true;
  }
}
