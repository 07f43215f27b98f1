/*
 * Holds string constants: short JSON field keys exchanged with the server, followed by many
 * channel identifiers grouped by their leading letters. There are no methods or state. Each String
 * field is initialised with a literal, which makes it a compile-time constant that Java copies
 * into the classes using it, so those classes must be recompiled after a value changes. Most
 * channel IDs end in _a and are meant to be compared as whole values. Fields named PREFIX hold
 * leading fragments instead.
 */
package com.obravan.sdk.common.utils;

/**
 * 接口JSON Key及渠道ID相关常量
 */
public class BaseConstant {

    /**
     * Keys in this block must match the JSON field names exactly and are case-sensitive. Several
     * are abbreviated, so a field such as rc can be found only through its value, not through the
     * constant's name.
     */
    public static final String DATA = "data";           //返回数据包
    public static final String RESULT_CODE = "rc";      //返回码，标识调用成功或失败
    public static final String ORDERNO = "oid";         //订单号
    public static final String IS_REG = "isreg";        //新老用户标识
    public static final String GAME_CONFIG = "config";  //游戏配置
    public static final String ACCESSTOKEN = "access_token";//访问token
    public static final String REFRESHTOKEN = "refresh_token";  //刷新token
    public static final String EXT_INFO = "ext";        //扩展信息
    public static final String ALIPAY_PARAM = "ap";     //支付宝参数
    public static final String UID = "uid";             //用户ID
    public static final String USERNAME = "u";          //用户名

    /**
     * These keys all begin with t_u, which keeps them apart from the unprefixed uid and u keys
     * above.
     */
    public static final String THIRD_UID = "t_uid";         //第三方用户ID
    public static final String THIRD_UNAME = "t_uname";     //第三方用户名
    public static final String THIRD_UNICK = "t_unick";     //第三方昵称
    public static final String THIRD_USEX = "t_usex";       //第三方性别
    public static final String THIRD_UAVATAR = "t_uavatar"; //第三方头像
    public static final String THIRD_UAUDIT = "t_uaudit";   //第三方审核状态

    /**
     * Both values are plain words that could appear in other payloads, so they only make sense
     * with the response they are read from.
     */
    public static final String QQ_MIDAS_TOKEN = "token";//腾讯 Midas token
    public static final String QQ_MIDAS_URL_PARAM = "url_params";//地址参数

    /**
     * The _a suffix is part of each value, so comparing against tkxpyw without it would not match
     * tkxpyw_a.
     */
    public static final String TKX_PYW_CHANNEL_ID = "tkxpyw_a";
    public static final String TD_XUNLEI_CHANNEL_ID = "joytdxl_a";
    public static final String TD_META_CHANNEL_ID = "joytdmeta_a";
    /**
     * Unlike its neighbours this ID has no _a suffix, so it cannot be derived from the others by
     * appending one.
     */
    public static final String TD_IFENG_CHANNEL_ID = "joytdfh";

    public static final String TD_57K_CHANNEL_ID = "tdk57_a";//57K联运
    /**
     * A PREFIX value is a leading fragment: a full ID such as joytdmm_a would equal no constant
     * here and matches this value only through a starts-with check.
     */
    public static final String TD_MM_CHANNEL_ID_PREFIX = "joytdmm";//咪咕联运
    public static final String TD_AQ_CHANNEL_ID = "joytdaq_a";
    public static final String TD_NAWA_CHANNEL_ID = "joytdnw_a";
    public static final String TD_DWK_CHANNEL_ID = "joytddwk_a";
    public static final String JOY_ADV_CHANNEL_ID = "joyadv1_a";
    public static final String HDQ_BAIDU_1_CHANNEL_ID = "hdqb1_a";//百度渠道1
    public static final String HDQ_BAIDU_2_CHANNEL_ID = "hdqb2_a";//百度渠道2
    public static final String HDQ_VIVO_CHANNEL_ID = "hdqv_a";//VIVO
    public static final String HDQ_HUAWEI_CHANNEL_ID = "hdqhw_a";//华为
    public static final String HDQ_FYDW_HUAWEI_CHANNEL_ID = "hdqfyhw_a";//华为
    public static final String HDQ_OPPO_CHANNEL_ID = "hdqo_a";//OPPO
    /**
     * joytdzrmm does not start with joytdmm, so a prefix check against TD_MM_CHANNEL_ID_PREFIX
     * does not catch IDs built on this one. Each of these prefixes needs its own check.
     */
    public static final String TD_ZR_MM_CHANNEL_ID_PREFIX = "joytdzrmm";//咪咕
    public static final String TD_ZR_AD_MM_CHANNEL_ID_PREFIX = "joytdadmm";//广告咪咕
    public static final String TD_SW_CHANNEL_ID = "joytdsw_a";
    public static final String TD_RTIGER_CHANNEL_ID = "joytdzrrt_a";

    /**
     * IDs in this group are short, often just a few letters before _a, so a prefix check on a
     * short fragment can catch unrelated IDs.
     */
    public static final String TENCENT_CHANNEL_ID = "tx_a";//腾讯应用宝
    public static final String HUAWEI_CHANNEL_ID = "hw_a";//华为
    public static final String OPPO_CHANNEL_ID = "oppo_a";//OPPO
    public static final String SOHU_CHANNEL_ID = "sohu_a";//搜狐
    public static final String KUWO_CHANNEL_ID = "kuwo_a";//酷我
    public static final String M4399_CHANNEL_ID = "4399_a";//4399
    public static final String LENOVO_CHANNEL_ID = "lx_a";//联想
    public static final String BAIDU_91_CHANNEL_ID = "b1_a";//百度 91
    public static final String BAIDU_BY_CHANNEL_ID = "b2_a";//百度 百游
    public static final String BAIDU_DK_CHANNEL_ID = "b3_a";//百度 多酷
    public static final String BAIDU_TB_CHANNEL_ID = "b4_a";//百度 贴吧
    public static final String BAIDUONLINE_CHANNEL_ID = "bdo_a";//百度在线
    public static final String QH360_CHANNEL_ID = "360_a";//奇虎360
    /**
     * These three are two-digit numeric leads rather than _a-style IDs. Because 18, 12 and 13
     * differ in their first two characters, a prefix check on one never matches another.
     */
    public static final String BASE_CHANNEL_PREFIX = "18";
    public static final String WO_CHANNEL_PREFIX = "12";//联通 12
    public static final String EGAME_CHANNEL_PREFIX = "13";//天翼 13
    public static final String HY_2345_CHANNEL_ID = "hyjj2345_a";//2345
    public static final String HY_OPPO_CHANNEL_ID = "hyjjo2_a";//OPPO
    /**
     * hyjjlhh is a fragment; full IDs built on it match only through a prefix check.
     */
    public static final String HY_LHH_CHANNEL_ID_PREFIX = "hyjjlhh";
    public static final String HY_MI_CHANNEL_ID = "hyjjmi_a";//小米
    public static final String HY_NOKIA_CHANNEL_ID = "hyjjnokia_a";//Nokia
    public static final String HY_MM_CHANNEL_ID_PREFIX = "hyjjmm";//咪咕
    public static final String HY_VIVO_CHANNEL_ID = "hyjjv_a";//VIVO
    public static final String HY_HUAWEI_CHANNEL_ID = "hyjjhw_a";//HUAWEI
    public static final String HY_QM_HUAWEI_CHANNEL_ID = "hyqmhw_a";//HUAWEI
    public static final String HY_QM_VIVO_CHANNEL_ID = "hyqmv_a";//VIVO
    public static final String HY_QL_HW_CHANNEL_ID = "hyqlhw_a";//HUAWEI
    public static final String HY_IQY_CHANNEL_ID = "hyjjiqy_a";//爱奇艺
    /**
     * A full ID built on this prefix shares hyjjiqy with HY_IQY_CHANNEL_ID but continues with ly,
     * so it never equals hyjjiqy_a.
     */
    public static final String HY_IQY_LY_CHANNEL_ID_PREFIX = "hyjjiqyly";//爱奇艺联运
    public static final String HY_TYY_CHANNEL_ID = "hyjjtyy_a";
    public static final String HY_MEITU_CHANNEL_ID = "hyjjmt_a";//美图
    public static final String HY_MGTV_CHANNEL_ID = "hyjjmg_a";//芒果TV
    public static final String HY_TG_CHANNEL_ID = "hyjjtg_a";

    public static final String LZ_MS_360_CHANNEL_ID = "lzms360_a";//360
    public static final String LZ_MS_VIVO_CHANNEL_ID = "lzmsv_a";//VIVO
    public static final String LZ_MS_WIFI3_CHANNEL_ID = "lzmswifi3_a";
    public static final String LZ_OHAYOO_CHANNEL_ID = "lzmsohy_a";
    public static final String LZ_VIVO_CHANNEL_ID = "lzdjbv_a";//VIVO
    public static final String LZ_QTT_CHANNEL_ID = "lzdjqtt_a";//趣头条
    public static final String LZ_HUAWEI_CHANNEL_ID = "lzdjbhw_a";//华为
    /**
     * A fragment for prefix checks, in the same lz lead family as the full IDs around it.
     */
    public static final String LZ_DUOYOU_CHANNEL_ID_PREFIX = "lzdjdy";//多游
    /**
     * None of the full IDs in this class begins with tyc or tkxc, so these two prefixes catch none
     * of the ty or tkx IDs listed here.
     */
    public static final String TIANYI_CPS_CHANNEL_ID_PREFIX = "tyc";//天翼 CPS渠道
    public static final String TIANYI_KX_CPS_CHANNEL_ID_PREFIX = "tkxc";//天翼 CPS渠道
    /**
     * This PREFIX value ends in _a like a full ID. As a prefix it matches tkxxlj_a itself and any
     * longer value that begins with it.
     */
    public static final String TIANYI_KX_XLJ_CHANNEL_ID_PREFIX = "tkxxlj_a";
    public static final String JINLI_CHANNEL_ID = "jinli_a";//金立

    public static final String PDJ_AYX_CHANNEL_ID = "pdjayx_a";//爱游戏
    public static final String CLZR_OPPO_CHANNEL_ID = "clzro_a";//OPPO
    public static final String CLZR_MI_CHANNEL_ID = "clzrmi_a";//小米
    public static final String ZRDJ_VIVO_CHANNEL_ID = "clzrv2_a";//VIVO
    public static final String CL_UC_CHANNEL_ID = "clhluc_a";//UC
    /**
     * The oglz, ogdj, ogtt and ogxhl leads all begin with og, so a prefix check on og alone would
     * match every ID in this block and the later ogdj group.
     */
    public static final String OGLZ_UC_CHANNEL_ID = "oglzuc_a";//UC
    public static final String OG_YOUYI2_CHANNEL_ID = "oglzyy2_a";
    public static final String OG_LZDDZ_BBG_CHANNEL_ID = "oglzbbg_a";
    public static final String OGDJ_UC_CHANNEL_ID = "ogdjuc_a";//UC
    public static final String OG_ALIYUN_CHANNEL_ID = "ogttalos_a";//aliyun
    public static final String OG_KD_CHANNEL_ID = "ogxhlkd_a";
    public static final String OG_COOLPAD_CHANNEL_ID = "ogttkp_a";//酷派
    public static final String OG_QN_CHANNEL_ID = "ogttqn_a";
    public static final String OG_LZDDZ_DANGLE_CHANNEL_ID = "oglzdl_a";
    public static final String OG_LZDDZ_SUOLAN_CHANNEL_ID = "oglzsl_a";
    public static final String OG_YOUYI1_CHANNEL_ID = "oglzyy1_a";
    public static final String OG_DJ_VIVO_CHANNEL_ID = "ogdjv_a";
    public static final String OG_VIVO_CHANNEL_ID = "ogxhlv_a";         //vivo
    /**
     * The same text is also assigned to a constant in the ogdj group at the end. Both names
     * therefore match one channel and cannot both be case labels in one string switch.
     */
    public static final String OG_HUAWEI_CHANNEL_ID = "ogdjhw_a";       //华为
    public static final String OG_KK_CHANNEL_ID = "ogdjkk_a";
    public static final String OG_OPPO_CHANNEL_ID = "ogdjo_a";           //oppo
    public static final String OG_OPPO_YOUHUA_CHANNEL_ID = "ogdjoy_a";   //oppo优化
    public static final String OG_YOUKU_CHANNEL_ID = "ogdjyk_a";         //优酷
    public static final String OG_DJ_VIVO_YOUHUA_CHANNEL_ID = "ogdjvy_a";//VIVO优化
    public static final String OG_MI_CHANNEL_ID = "ogdjbmi_a";        //小米
    public static final String OG_ANZHI_CHANNEL_ID = "ogdjaz_a";      //安智
    public static final String OG_WDJ_CHANNEL_ID = "ogdjwdj_a";      //豌豆荚
    /**
     * These three differ only in the digit before _a, so a check on ogttq without the digit
     * matches all three.
     */
    public static final String OG_QQ_YYB_CHANNEL_ID = "ogttq1_a";         //QQ应用宝
    public static final String OG_QQ_GJ_CHANNEL_ID = "ogttq2_a";           //QQ管家
    public static final String OG_QQ_LLQ_CHANNEL_ID = "ogttq3_a";          //QQ浏览器
    public static final String OG_CGB_CHANNEL_ID = "ogdj360g_a";           //360
    public static final String OG_360_CLASSIC_CHANNEL_ID = "ogdj360c_a";   //360 classic
    public static final String OG_FOX_CHANNEL_ID = "ogttfox_a";
    public static final String OG_SUOLAN_CHANNEL_ID = "ogttsl_a";
    public static final String OG_SOUGOU_CHANNEL_ID = "ogdjsg_a";          //搜狗
    public static final String OG_SOHU_CHANNEL_ID = "ogttsh_a";          //搜狐
    public static final String OG_UNICOM_CHANNEL_ID = "ogttunicom_a";      //联通沃

    /**
     * All IDs in this group begin with pld, except where noted.
     */
    public static final String PLD_DT_CHANNEL_ID = "plddt_a";
    public static final String PLD_VIVO_CHANNEL_ID = "pldv_a";
    public static final String PLD_360_CHANNEL_ID = "pld360_a";    //360渠道
    public static final String PLD_NUBIA_CHANNEL_ID = "pldnba_a";   //nubia渠道
    public static final String PLD_TCL_CHANNEL_ID = "pldtcl_a";
    public static final String PLD_MI_CHANNEL_ID = "pldmi_a";      //小米渠道
    public static final String PLD_LENOVO_CHANNEL_ID = "pldlx_a";
    public static final String PLD_PYW_CHANNEL_ID = "pldpyw_a";
    public static final String PLD_HUAWEI_CHANNEL_ID = "pldhw_a";  //华为渠道
    /**
     * Begins with pldhw, so a prefix check on pldhw matches this test ID as well as pldhw_a.
     */
    public static final String PLD_HUAWEI_TEST_CHANNEL_ID = "pldhwtest_a";  //华为渠道-测试
    public static final String PLD_BSJ_CHANNEL_ID = "pldbsj_a";
    public static final String PLD_BAIDU_91_CHANNEL_ID = "pldb1_a";//百度 91
    public static final String PLD_BAIDU_BY_CHANNEL_ID = "pldb2_a";//百度 百游
    public static final String PLD_BAIDU_DK_CHANNEL_ID = "pldb3_a";//百度 多酷
    public static final String PLD_BAIDU_TB_CHANNEL_ID = "pldb4_a";//百度 贴吧
    public static final String PLD_WDJ_CHANNEL_ID = "pldw_a";      //豌豆荚
    public static final String PLD_HTC_CHANNEL_ID = "pldhtc_a";      //HTC渠道
    public static final String PLD_QL_HUAWEI_CHANNEL_ID = "pldqlhw_a";      //华为渠道
    /**
     * Ends in _1 instead of _a, so it does not equal pldhw_a, although a prefix check on pldhw
     * matches both.
     */
    public static final String PLD_HUAWEI_AD_1_CHANNEL_ID = "pldhw_1";      //华为
    public static final String PLD_TTVOICE_CHANNEL_ID = "pldttv_a";          //天天语音

    /**
     * ls_a is not a prefix of lsddz_a, but a starts-with check on ls matches both.
     */
    public static final String LS_CHANNEL_ID = "ls_a";

    public static final String MI_CHANNEL_ID = "miol_a";                    //小米渠道
    public static final String LSDDZ_CHANNEL_ID = "lsddz_a";
    public static final String OPPO_PLD_HL_CHANNEL_ID = "pldo_a";           //OPPO
    /**
     * Begins with pkl rather than pld, so a prefix check on pld leaves this ID out even though it
     * sits beside a pld ID.
     */
    public static final String OPPO_PLD_KL_CHANNEL_ID = "pklo_a";           //OPPO
    public static final String TKX_HUAWEI_CHANNEL_ID = "tkxhw_a";          //huawei渠道
    public static final String TKX_2345_CHANNEL_ID = "tkx2345_a";           //2345渠道
    public static final String TKX_VIVO_CHANNEL_ID = "tkxv_a";          //VIVO渠道

    public static final String XYLW_HUAWEI_CHANNEL_ID = "xylwhw_a";          //华为

    public static final String LX_PPTV_CHANNEL_ID = "lxpptv_a";          //PPTV
    public static final String LX_VANPLAY_CHANNEL_ID = "lxvp_a";          //vanplay
    public static final String LX_JUGONGHUI_CHANNEL_ID = "lxjgh_a";
    public static final String LX_LIAOBEI_CHANNEL_ID = "lxlb_a";
    public static final String LX_MI_CHANNEL_ID = "lxmi_a";           //小米
    public static final String LX_HUAWEI_CHANNEL_ID = "lxxsrhw_a";      //华为渠道
    public static final String LX_KX_VIVO_CHANNEL_ID = "lxkxv_a";      //VIVO
    public static final String LX_VIVO_CHANNEL_ID = "lxxsrv_a";       //VIVO渠道
    public static final String LX_QQ_YYB_CHANNEL_ID = "lxxsrq1_a";    //QQ应用宝
    public static final String LX_QQ_GJ_CHANNEL_ID = "lxxsrq2_a";    //QQ管家
    public static final String LX_QQ_LLQ_CHANNEL_ID = "lxxsrq3_a";    //QQ浏览器
    /**
     * The digit after b does not map to the same name here as in the b1_a to b4_a and pldb groups:
     * the 91 name takes b3 and the DK name takes b1. IDs therefore cannot be derived across groups
     * by swapping the lead.
     */
    public static final String BW_BAIDU_91_CHANNEL_ID = "bwxsrb3_a";
    public static final String BW_BAIDU_BY_CHANNEL_ID = "bwxsrb2_a";
    public static final String BW_BAIDU_DK_CHANNEL_ID = "bwxsrb1_a";
    public static final String BW_BAIDU_TB_CHANNEL_ID = "bwxsrb4_a";
    public static final String BW_SDB_360_CHANNEL_ID = "bwsdb360_a";  //360
    public static final String BW_XSR_OPPO_CHANNEL_ID = "bwxsro_a";       //OPPO
    public static final String BW_HUAWEI_CHANNEL_ID = "bwhw_a";       //华为
    public static final String BW_VIVO_CHANNEL_ID = "bwvivo_a";     //vivo
    public static final String BW_COOLPAD_CHANNEL_ID = "bwkp_a";    //酷派
    public static final String BW_MI_CHANNEL_ID = "bwmi_a";         //小米
    public static final String BW_NUBIA_CHANNEL_ID = "bwnba_a";     //努比亚
    /**
     * All cllw IDs share the cllw lead followed by a short code before _a.
     */
    public static final String CLLW_VIVO_CHANNEL_ID = "cllwv_a";     //VIVO渠道
    public static final String CLLW_OPPO_CHANNEL_ID = "cllwo_a";     //OPPO渠道
    public static final String CLLW_HISENSE_CHANNEL_ID = "cllwhx_a"; //hisense渠道
    public static final String CLLW_MI_CHANNEL_ID = "cllwmi_a";     //小米渠道
    public static final String CLLW_COOLPAD_CHANNEL_ID = "cllwkp_a";//酷派渠道
    public static final String MHT_MI_CHANNEL_ID = "mhtxsrmi_a"; //小米渠道
    public static final String NGH_KUAIYA_CHANNEL_ID = "nghky_a";
    public static final String PYW_CHANNEL_ID = "pyw_a";
    public static final String MMY_CHANNEL_ID = "mmy_a";
    public static final String ECY_VIVO_CHANNEL_ID = "ecykxvivo_a";//VIVO
    /**
     * A fragment with no _a suffix; full IDs built on it match only through a prefix check.
     */
    public static final String SJYY_YYB_CHANNEL_PREFIX = "sjyyklyyb";//应用宝
    public static final String TIANYI_WDJ_CHANNEL_ID = "tywdj_a";//豌豆荚
    public static final String TY_KUGOU_CHANNEL_ID = "tykg_a";//酷狗
    public static final String TIANYI_MEIZU_CHANNEL_ID = "tymz_a";//魅族
    public static final String TY_HUAWEI_CHANNEL_ID = "tyhw_a";  //华为渠道
    public static final String TY_JS_CHANNEL_ID = "tyjs_a";
    public static final String TY_KUYU_CHANNEL_ID = "tyky_a";
    public static final String TIANYI_UC_CHANNEL_ID = "tyuc_a";  //UC渠道
    public static final String TY_QN_CHANNEL_ID = "tyqn_a";
    public static final String TY_2345_CHANNEL_ID = "ty2345_a";  //2345
    public static final String YC_QH360_CHANNEL_ID = "ycxsr360_a";//360渠道
    /**
     * Declared as Object rather than String, so it is not a compile-time constant. It cannot be a
     * case label in a string switch and needs a cast where a String is required, though equals
     * with a String still compares the text.
     */
    public static final Object RYQPS_CHANNEL_ID = "ryqps_a";

    /**
     * Every value here starts with ogdj, the same lead as several og IDs above, so prefix checks
     * on og or ogdj also match this group.
     */
    public static final String OURGAME_MEIZU_CHANNEL_ID = "ogdjmz_a"; //魅族
    public static final String OURGAME_HUAWEI_CHANNEL_ID = "ogdjhw_a"; //华为
    /**
     * Follows the same digit mapping as the bw group, not the b1_a to b4_a group: the 91 name
     * takes b3.
     */
    public static final String OURGAME_BAIDU_91_CHANNEL_ID = "ogdjb3_a";//百度 91
    public static final String OURGAME_BAIDU_BY_CHANNEL_ID = "ogdjb2_a";//百度 百游
    public static final String OURGAME_BAIDU_DK_CHANNEL_ID = "ogdjb1_a";//百度 多酷
    public static final String OURGAME_BAIDU_TB_CHANNEL_ID = "ogdjb4_a";//百度 贴吧
}
