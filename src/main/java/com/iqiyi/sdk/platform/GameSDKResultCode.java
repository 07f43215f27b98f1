/*
 * Int result codes for the SDK. Every value is distinct, so each code maps back to exactly one
 * name. The constants are listed alphabetically rather than by value.
 */
package com.iqiyi.sdk.platform;

public class GameSDKResultCode
{
  public static final int CANCELCHANGE = 23;
  public static final int CANCELLOGIN = 22;
  public static final int DEVSERVERIDERROR = 11;
  /**
   * Zero is a failure code, so callers must not treat 0 as success. SUCCESSCODE is 10.
   */
  public static final int ERRORLOGIN = 0;
  public static final int ERRORPAYMENT = 3;
  public static final int GAMEIDERROR = 7;
  public static final int GOOGLEBILLINGERROR = 21;
  /**
   * 201 and 203 lie well outside the 0–24 range of the other codes.
   */
  public static final int IDVERIFY = 201;
  public static final int INITSDKERROR = 9;
  /**
   * The only negative code.
   */
  public static final int NETWORKERROR = -1;
  public static final int PAYMENTMONEYERROR = 6;
  public static final int PHONE_VERIFY_INQUIRY = 203;
  public static final int PPSACCOUNTCENTERERROR = 20;
  public static final int PPSGUESTLOGIN = 19;
  public static final int PPSPLATFORM_SUCCESS = 18;
  /**
   * The PPSUPDATESTATUS codes take the values 12 to 17 in a single run.
   */
  public static final int PPSUPDATESTATUS_CANCEL_UPDATE = 14;
  public static final int PPSUPDATESTATUS_CHECK_FAILURE = 15;
  public static final int PPSUPDATESTATUS_FORCES_LOADING = 16;
  public static final int PPSUPDATESTATUS_NONE = 12;
  public static final int PPSUPDATESTATUS_RECOMMEND_LOADING = 17;
  public static final int PPSUPDATESTATUS_UNMOUNTED_SDCARD = 13;
  public static final int QUDAOIDERROR = 8;
  public static final int ROLERIDERROR = 5;
  public static final int SERVERIDERROR = 4;
  public static final int SUCCESSCHANGE = 24;
  public static final int SUCCESSCODE = 10;
  public static final int SUCCESSLOGIN = 1;
  public static final int SUCCESSPAYMENT = 2;
}
