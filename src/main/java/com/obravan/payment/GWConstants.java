/*
 * Holds two separate sets of int codes for the payment layer: result codes that a gateway reports
 * through its callback, and gateway IDs that each gateway returns from getID. IQYGateway, for
 * example, reports SUCCESS or FAIL together with GW_IQY. The two sets reuse the same small
 * numbers, so 1 means SUCCESS as a result and GW_YDMM as a gateway ID. A value can only be read
 * correctly when it is known which set it came from.
 */
package com.obravan.payment;

public class GWConstants
{
    /**
     * Result codes run from 0 to 5 without gaps. A gateway passes one of them as the first
     * argument to its callback's onFinished.
     */
    public static final int LAUNCH = 0;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
    public static final int FAIL = 3;
    public static final int SESSION_EXPIRED = 4;
    public static final int PROCESSING = 5;
    /**
     * UNKNOWN is negative, so it cannot be confused with any result code here (0 to 5) or any
     * gateway ID (1 and up).
     */
    public static final int UNKNOWN = -3;

    /**
     * Gateway IDs start at 1. Each ID must stay distinct from every other, because getID returns
     * it alongside each reported result.
     */
    public static final int GW_YDMM = 1;
    public static final int GW_WO = 2; // 联通
    public static final int GW_EGAME = 3; // 电信
    public static final int GW_OURGAME = 4; // 我酷支付
    public static final int GW_TUYOO = 5; // 兔游支付
    public static final int GW_SKY = 6; // 天羽SDK支付

    public static final int GW_OURGAME_SMS = 7; // 我酷短信支付

    public static final int GW_YDBASE = 8; // 移动基地

    public static final int GW_ALIPAY = 9; // 支付宝

    /**
     * No constant in this class takes 10, so IDs go straight from 9 to 11.
     */
    public static final int GW_UMPAY = 11; // 联动优势支付

    // 聚惠支付
    public static final int GW_JIHUI = 12;

    // 安和笙支付
    public static final int GW_UEPAY = 13;

    /**
     * IDs jump here from 13 to 21, and again below from 23 to 31.
     */
    public static final int GW_WEIXIN = 21; // 微信支付

    public static final int GW_ALIWEXIN = 22; // 微信支付(阿里官方)

    public static final int GW_SWIFT = 23; // 速付支付(QQ钱包&快捷支付)

    public static final int GW_JINLI = 31; // 金立一键支付

    public static final int GW_MI = 32; // 小米一键支付

    public static final int GW_HUAWEI = 33; // 华为一键支付

    /**
     * From here to GW_LENOVO the declaration order is not numeric: 37, 36, 35, 39, 38. A new ID in
     * this range must be checked against all five values, not just the last one written.
     */
    public static final int GW_OPPO = 37; // OPPO一键支付

    public static final int GW_QH360 = 36; // 奇虎360

    public static final int GW_BAIDU = 35; // 百度多酷

    public static final int GW_IPAY = 39; // 爱贝支付

    public static final int GW_LENOVO = 38;	 // 联想渠道

    /**
     * After 39 the numbering resumes at 50 and skips 54. From 55 upward, each number through 122
     * is used exactly once.
     */
    public static final int GW_KUGOU = 50;

    public static final int GW_4399 = 51;

    public static final int GW_TIANYI = 52;

    public static final int GW_COOLPAD = 53;

    public static final int GW_LENOVO_PAY = 55;

    public static final int GW_OPPO_SINGLE = 56;

    public static final int GW_ZHUOYI = 57;

    public static final int GW_WANDOUJIA = 58;

    public static final int GW_MEIZU = 59;

    public static final int GW_UC = 60;

    public static final int GW_VIVO = 61;

    public static final int GW_YYH = 62;

    public static final int GW_LESHI = 63; // 乐视

    public static final int GW_UCSINGLE = 64;

    public static final int GW_DANGLE = 65;

    public static final int GW_MEIZU_OFFLINE = 66;

    public static final int GW_YOUKU_OFFLINE = 67; //优酷扫码

    public static final int GW_PYW = 68; //泡椒网

    public static final int GW_ZWMOBI = 69; //掌玩

    public static final int GW_JIMMEY = 70; //吉盟支付

    public static final int GW_BENSHOUJI = 71;  //本手机支付

    public static final int GW_LITIAN = 72;		//力天支付

    public static final int GW_DATU = 73;	 //大图支付

    public static final int GW_NUBIA = 74;

    public static final int GW_YYB = 75;	//应用宝

    public static final int GW_KUAIYA = 76;	//快丫支付

    public static final int GW_QUICK = 77;	//支游快捷支付

    public static final int GW_SAMSUNG = 78;		//三星支付

    public static final int GW_PAPA = 79;		//泡泡支付

    public static final int GW_BRAMELIO = 80; //ipaynow支付

    public static final int GW_WIFIKEY = 81; //wifi钥匙支付

    public static final int GW_OACGGAME = 82;	//OACG支付

    public static final int GW_MOPOTEPAY = 83;	//谷淘支付

    public static final int GW_HTC = 84;	//HTC支付

    public static final int GW_DREAMPAY = 85;	//魔图支付

    //DNPAY易生支付，alipay和weixin
    public static final int GW_DNPAY = 86;
    public static final int GW_AYX = 87; //傲游戏
    public static final int GW_TCL = 88; //TCL（悦达生活）
    public static final int GW_MT = 89;  //猎宝天下支付(免填金)

    public static final int GW_WY = 90; //网赢wo
    public static final int GW_LEPLAY = 91;	//乐wanSDK
    public static final int GW_ORO = 92;	//Oro支付
    public static final int GW_OURGAME_V2 = 93;	//Yyfk支付SDK

    public static final int GW_IAPPAY = 94;	//苹果商店

    // vivo在线支付
    public static final int GW_VIVO_ONLINE = 95;

    public static final int GW_ANZHI = 96; //安智游硬派支付

    public static final int GW_HISENSE = 97;	//海信美家支付

    public static final int GW_OURGAME_MIGU = 98;	//MIGU支付

    public static final int GW_YOUYI = 99; // 悠易竞品游戏支付

    public static final int GW_PPTV = 100; // PPTV

    public static final int GW_TTVOICE = 101; // 听天下

    public static final int GW_VANPLAY = 102; // 丰沃(VanPlay)

    public static final int GW_PLD = 103;

    public static final int GW_SOUGOU = 104; // 搜狗小游戏

    public static final int GW_K57 = 105; // k57

    public static final int GW_PLD_PAY = 106; // 跑了的

    public static final int GW_IFENG = 107; // 凤凰esdk

    public static final int GW_JUGONGHUI = 108; // 巨工会

    public static final int GW_MEITU = 109; // 美图支付

    public static final int GW_233 = 110; // 233支付

    public static final int GW_MM = 111;

    public static final int GW_XUNLEI = 112;

    public static final int GW_IMGO = 113; // 芒果

    public static final int GW_RTIGER = 114; // 罗虎

    public static final int GW_QTT = 115; // 趣头条 小阅阅

    public static final int GW_SW = 116; // 盛网云博

    public static final int GW_ZC = 117; // 掌趣

    public static final int GW_ANQU = 118; // 安趣

    public static final int GW_DUOYOU = 119; // 多游

    public static final int GW_OHAYOO = 120; // ohayoo

    public static final int GW_NAWA = 121; // 哪娃玩

    /**
     * This is the highest ID in the class, and IQYGateway.getID returns it.
     */
    public static final int GW_IQY = 122; // 爱奇艺支付

}
