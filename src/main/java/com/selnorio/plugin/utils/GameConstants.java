/*
 * Defines the shared string keys for the plugin: CPU architecture names, a source key with one
 * value, and the preference file name that GameConfigs uses. It also holds preference keys and the
 * names of image and color resources. The two arrays at the end gather every image name and every
 * color name so that callers can iterate over each full set. Most of these fields are non-final,
 * and each array copies their values at class initialization, so a later reassignment of a field
 * does not change the array.
 */
package com.selnorio.plugin.utils;

public class GameConstants {

    //cpu架构
    public static final String CPU_ARMEABI = "armeabi";
    public static final String CPU_X86 = "x86";
    public static final String CPU_MIPS = "mips";

    public static final String GAME_SOURCE_KEY = "open_app_from";
    public static final String GAME_SOURCE_GPHONE = "iqiyi_game_center";

    /**
     * GameConfigs opens this SharedPreferences file in both of its long-value helpers; renaming it
     * would leave values stored under the old name unreachable.
     */
    public static final String PREFERENCE_NAME = "dynamic_load_configs";

    /**
     * Non-final, so a reassignment changes which stored entry later reads and writes use.
     */
    public static String KEY_FIRST_LAUNCH_APP = "FIRST_LAUNCH_APP";

    /** 缓存游戏apk版本号的键 */
    public static String KEY_CP_VERSION_CODE = "CP_VERSION_CODE";

    public static String KEY_GET_IMG_RESOURCE_FINISH = "IMG_RESOURCE_FINISH";


    //图片资源图片
    /** 主背景色 */
    public static String IQIYI_BG_MAIN = "iqiyi_bg_main";

    /** 副背景色 */
    public static String IQIYI_BG_SECONDARY = "iqiyi_bg_secondary";

    /** 点击背景 */
    public static String IQIYI_BG_THIRD = "iqiyi_bg_third";

    /** 登录 -> logo */
    public static String IQIYI_LOGIN = "iqiyi_login";

    /** 登录 -> 同意协议 */
    public static String IQIYI_AGREEMENT_CHECKED = "iqiyi_agreement_checked";

    /** 登录 -> 百度登录 */
    public static String IQIYI_LOGIN_BAIDU = "iqiyi_login_baidu";

    /** 登录 -> 更多登录方式 */
    public static String IQIYI_LOGIN_MORE = "iqiyi_login_more";

    /** 登录 -> iqiyi登录 */
    public static String IQIYI_LOGIN_QIYI = "iqiyi_login_qiyi";

    /** 登录 -> qq登录 */
    public static String IQIYI_LOGIN_QQ = "iqiyi_login_qq";

    /** 登录 -> 游戏免注册 */
    public static String IQIYI_LOGIN_SUBACCOUNT = "iqiyi_login_subaccount";

    /** 登录 -> 微信登录 */
    public static String IQIYI_LOGIN_WECHAT = "iqiyi_login_wechat";

    /** 登录 -> 微博登录 */
    public static String IQIYI_LOGIN_WEIBO = "iqiyi_login_weibo";

    /** 小尺寸 -> 清除字符按钮 */
    public static String IQIYI_ICON_CLEAR_TEXT = "iqiyi_icon_clear_text";

    /** 小尺寸 -> 返回按钮 */
    public static String IQIYI_ICON_ARROW_LEFT = "iqiyi_icon_arrow_left";

    /** 小尺寸 -> 输入错误提示 */
    public static String IQIYI_ICON_LOGIN_WARNING = "iqiyi_icon_login_warning";

    /** 小尺寸 -> 玩家提示 */
    public static String IQIYI_ICON_WARNING = "iqiyi_icon_warning";

    /** 通用 -> 关闭按钮 */
    public static String IQIYI_GAME_CLOSE = "iqiyi_game_close";

    /** 小尺寸 -> 验证通过 */
    public static String IQIYI_ICON_LOGIN_SUCCESS = "iqiyi_icon_login_success";

    /** 小尺寸 -> 删除 */
    public static String IQIYI_ACCOUNT_DELETE = "iqiyi_account_delete";

    /** 小尺寸 -> 右箭头icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_ARROW_RIGHT = "iqiyi_sidebar_user_center_arrow_right";

    /** 小尺寸 -> 礼包icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_PACKAGE_ICON = "iqiyi_sidebar_user_center_package_icon";

    /** 小尺寸 -> 客服icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_CUSTOM_SERVICE = "iqiyi_sidebar_user_center_custom_service";

    /** 小尺寸 -> 充值icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_RECHARGE = "iqiyi_sidebar_user_center_recharge";

    /** 小尺寸 -> 切换账号icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_CHANGE_ACCOUNT = "iqiyi_sidebar_user_center_change_account";

    /** 小尺寸 -> 账号安全icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_ACCOUNT_SAFETY = "iqiyi_sidebar_user_center_account_safety";

    /** 小尺寸 -> rectangle icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_VERSION = "iqiyi_sidebar_user_center_version";

    /** 小尺寸 -> 个人中心 背景区块 */
    public static String IQIYI_SIDEBAR_USER_CENTER_TOP_BG = "iqiyi_sidebar_user_center_top_bg";

    /** 小尺寸 -> 左箭头icon */
    public static String IQIYI_ICON_SIDEBAR_ARROW_LEFT = "iqiyi_icon_sidebar_arrow_left";

    /** 小尺寸 -> 实名信息 */
    public static String IQIYI_SIDEBAR_USER_CENTER_CERTIFICATION = "iqiyi_sidebar_user_center_certification";

    /** 小尺寸 -> 修改密码icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_MODIFY_PWD = "iqiyi_sidebar_user_center_modify_pwd";

    /** 小尺寸 -> 用户协议icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_USER_SECRET = "iqiyi_sidebar_user_center_user_secret";

    /** 小尺寸 -> 注销账号icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_ACCOUNT_LOGOUT = "iqiyi_sidebar_user_center_account_logout";

    /** 小尺寸 -> 已验证icon */
    public static String IQIYI_SIDEBAR_USER_CENTER_CERTIFICATED = "iqiyi_sidebar_user_center_certificated";

    //福利中心 背景图
    /** 大尺寸 -> 礼包兑换 背景图*/
    public static String IQIYI_BG_WELFARE_GIFT = "iqiyi_bg_welfare_gift";
    /** 大尺寸 -> 虚拟币积分 背景图*/
    public static String IQIYI_BG_WELFARE_VIRTUAL = "iqiyi_bg_welfare_virtual";
    /** 大尺寸 -> 代金券红色 背景图*/
    public static String IQIYI_BG_WELFARE_VOUCHER_LEFT = "iqiyi_bg_welfare_voucher_left";
    /** 大尺寸 -> 代金券绿色 背景图*/
    public static String IQIYI_BG_WELFARE_VOUCHER_RIGHT = "iqiyi_bg_welfare_voucher_right";

    /** 小尺寸 -> 向上箭头icon */
    public static String IQIYI_ICON_SIDEBAR_ARROW_UP = "iqiyi_icon_sidebar_arrow_up";
    /** 小尺寸 -> 向下箭头icon */
    public static String IQIYI_ICON_SIDEBAR_ARROW_DOWN = "iqiyi_icon_sidebar_arrow_down";

    /** 小尺寸 -> 暂无数据背景图 */
    public static String IQIYI_ICON_EMPTY_1 = "iqiyi_icon_empty_1";

    /** 小尺寸 -> 网络异常背景图 */
    public static String IQIYI_ICON_EMPTY_2 = "iqiyi_icon_empty_2";

    /** 小尺寸 -> 加载数据出错背景图 */
    public static String IQIYI_ICON_LOAD_DATA_ERR = "iqiyi_icon_load_data_err";

    /** 我的礼包主背景图 */
    public static String IQIYI_BG_MY_WELFARE_GIFT = "iqiyi_bg_my_welfare_gift";
    /**
     * These five names have no doc comment, and IQIYI_IMGS lists them in this same order right
     * after IQIYI_BG_MY_WELFARE_GIFT.
     */
    public static String IQIYI_ITEM_MY_WELFARE_VIRTUAL = "iqiyi_item_my_welfare_virtual";
    public static String IQIYI_ITEM_MY_WELFARE_GIFT = "iqiyi_item_my_welfare_gift";
    public static String IQIYI_ITEM_MY_WELFARE_VOUCHER = "iqiyi_item_my_welfare_voucher";
    public static String IQIYI_BG_MY_WELFARE_VOUCHER_LEFT = "iqiyi_bg_my_welfare_voucher_left";
    public static String IQIYI_BG_MY_WELFARE_VOUCHER_RIGHT = "iqiyi_bg_my_welfare_voucher_right";

    /** 退出游戏 图片 */
    public static String IQIYI_EXIT_TITLE = "iqiyi_exit_title";


    //颜色资源
    /** 主标题颜色 */
    public static String IQIYI_COLOR_TITLE_MAIN = "iqiyi_color_title_main";

    /** 副标题（小标题），tab选项 */
    public static String IQIYI_COLOR_TITLE_SECONDARY = "iqiyi_color_title_secondary";

    /** 内容文字 */
    public static String IQIYI_COLOR_CONTENT_TEXT_NORMAL = "iqiyi_color_content_text_normal";

    /** 文字（提示） */
    public static String IQIYI_COLOR_CONTENT_TEXT_TIP = "iqiyi_color_content_text_tip";

    /** 文字（强调） 、正确提示 */
    public static String IQIYI_COLOR_CONTENT_TEXT_EMPHASIZE = "iqiyi_color_content_text_emphasize";

    /** 文字（高亮） */
    public static String IQIYI_COLOR_CONTENT_TEXT_HIGHLIGHT = "iqiyi_color_content_text_highlight";

    /** 编辑框（验证通过） 字符提示 */
    public static String IQIYI_COLOR_EDIT_HINT_CHECKED = "iqiyi_color_edit_hint_checked";

    /** 编辑框（较验失败、默认状态） 字符提示 */
    public static String IQIYI_COLOR_EDIT_HINT_UNCHECKED = "iqiyi_color_edit_hint_unchecked";

    /** 编辑框 编辑文字颜色 */
    public static String IQIYI_COLOR_EDIT_TEXT = "iqiyi_color_edit_text";

    /** 编辑框（验证通过） 底边 */
    public static String IQIYI_COLOR_EDIT_LINE_CHECKED = "iqiyi_color_edit_line_checked";

    /** 编辑框（较验失败、默认状态） 底边 */
    public static String IQIYI_COLOR_EDIT_LINE_UNCHECKED = "iqiyi_color_edit_line_unchecked";

    /** 主按钮框 点击时，按钮框颜色 */
    public static String IQIYI_COLOR_BTN_FRAME_MAIN_CLICKED = "iqiyi_color_btn_frame_main_clicked";

    /** 主按钮框 未点击时，按钮框颜色 */
    public static String IQIYI_COLOR_BTN_FRAME_MAIN_UNCLICKED = "iqiyi_color_btn_frame_main_unclicked";

    /** 主按钮 点击时，背景颜色 */
    public static String IQIYI_COLOR_BTN_BG_MAIN_CLICKED = "iqiyi_color_btn_bg_main_clicked";

    /** 主按钮 未点击时，背景颜色 */
    public static String IQIYI_COLOR_BTN_BG_MAIN_UNCLICKED = "iqiyi_color_btn_bg_main_unclicked";

    /** 主按钮 点击时，按钮填充色 */
    public static String IQIYI_COLOR_BTN_TEXT_MAIN_CLICKED = "iqiyi_color_btn_text_main_clicked";

    /** 主按钮 未点击时，按钮填充色 */
    public static String IQIYI_COLOR_BTN_TEXT_MAIN_UNCLICKED = "iqiyi_color_btn_text_main_unclicked";

    /** 副按钮框 点击时，按钮框颜色 */
    public static String IQIYI_COLOR_BTN_FRAME_SECONDARY_CLICKED = "iqiyi_color_btn_frame_secondary_clicked";

    /** 副按钮框 未点击时，按钮框颜色 */
    public static String IQIYI_COLOR_BTN_FRAME_SECONDARY_UNCLICKED = "iqiyi_color_btn_frame_secondary_unclicked";

    /** 副按钮 点击时，背景颜色 */
    public static String IQIYI_COLOR_BTN_BG_SECONDARY_CLICKED = "iqiyi_color_btn_bg_secondary_clicked";

    /** 副按钮 未点击时，背景颜色 */
    public static String IQIYI_COLOR_BTN_BG_SECONDARY_UNCLICKED = "iqiyi_color_btn_bg_secondary_unclicked";

    /** 副按钮 点击时，按钮填充色 */
    public static String IQIYI_COLOR_BTN_TEXT_SECONDARY_CLICKED = "iqiyi_color_btn_text_secondary_clicked";

    /** 副按钮 未点击时，按钮填充色 */
    public static String IQIYI_COLOR_BTN_TEXT_SECONDARY_UNCLICKED = "iqiyi_color_btn_text_secondary_unclicked";

    /** 吐司背景颜色 */
    public static String IQIYI_COLOR_BG_TOAST = "iqiyi_color_bg_toast";

    /** 个人中心背景颜色 */
    public static String IQIYI_COLOR_PERSONAL_CENTER_BG_MAIN = "iqiyi_color_personal_center_bg_main";

    /** 个人中心 副标题（小标题），tab选项 （绑定、密码设置、切换、版本）*/
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_TITLE_SECONDARY = "iqiyi_color_personal_center_text_title_secondary";

    /** 个人中心 主标题背景颜色 */
    public static String IQIYI_COLOR_PERSONAL_CENTER_BG_TITLE = "iqiyi_color_personal_center_bg_title";

    /** 个人中心 主标题颜色 */
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_TITLE_MAIN = "iqiyi_color_personal_center_text_title_main";

    /** 个人中心 按钮颜色 */
    public static String IQIYI_COLOR_PERSONAL_CENTER_BG_BTN = "iqiyi_color_personal_center_bg_btn";

    /** 个人中心 按钮文字颜色 */
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_BTN = "iqiyi_color_personal_center_text_btn";

    /** 个人中心 item 选项颜色*/
    public static String IQIYI_COLOR_PERSONAL_CENTER_BG_ITEM = "iqiyi_color_personal_center_bg_item";

    /** 个人中心 item 标题 文字 颜色*/
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_ITEM_TITLE = "iqiyi_color_personal_center_text_item_title";

    /** 个人中心 item version 版本号 文字颜色 */
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_VERSION = "iqiyi_color_personal_center_text_version";

    /** 个人中心 已绑定账号 的背景色 */
    public static String IQIYI_COLOR_PERSONAL_CENTER_BG_ACCOUNT = "iqiyi_color_personal_center_bg_account";

    /** 个人中心 item 内容 文字 颜色*/
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_ITEM_CONTENT = "iqiyi_color_personal_center_text_item_content";

    /** 个人中心 item 内容-可点击 文字 颜色*/
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_ITEM_HIGHLIGHT = "iqiyi_color_personal_center_text_item_highlight";

    /** 个人中心 item 空数据或者加载失败的 文字 颜色*/
    public static String IQIYI_COLOR_PERSONAL_CENTER_TEXT_EMPTY_OR_ERR = "iqiyi_color_personal_center_text_empty_or_err";

    /** 个人中心 item 菜单背景颜色*/
    public static String IQIYI_COLOR_PERSONAL_CENTER_BG_MENU = "iqiyi_color_personal_center_bg_menu";

    /**
     * Lists all 49 image names declared above, each once and in declaration order. It must stay
     * below those fields, because Java initializes statics in textual order and rejects forward
     * references in initializers.
     */
    public static String[] IQIYI_IMGS = new String[]{
            IQIYI_BG_MAIN,
            IQIYI_BG_SECONDARY,
            IQIYI_BG_THIRD,
            IQIYI_LOGIN,
            IQIYI_AGREEMENT_CHECKED,
            IQIYI_LOGIN_BAIDU,
            IQIYI_LOGIN_MORE,
            IQIYI_LOGIN_QIYI,
            IQIYI_LOGIN_QQ,
            IQIYI_LOGIN_SUBACCOUNT,
            IQIYI_LOGIN_WECHAT,
            IQIYI_LOGIN_WEIBO,
            IQIYI_ICON_CLEAR_TEXT,
            IQIYI_ICON_ARROW_LEFT,
            IQIYI_ICON_LOGIN_WARNING,
            IQIYI_ICON_WARNING,
            IQIYI_GAME_CLOSE,
            IQIYI_ICON_LOGIN_SUCCESS,
            IQIYI_ACCOUNT_DELETE,
            IQIYI_SIDEBAR_USER_CENTER_ARROW_RIGHT,
            IQIYI_SIDEBAR_USER_CENTER_PACKAGE_ICON,
            IQIYI_SIDEBAR_USER_CENTER_CUSTOM_SERVICE,
            IQIYI_SIDEBAR_USER_CENTER_RECHARGE,
            IQIYI_SIDEBAR_USER_CENTER_CHANGE_ACCOUNT,
            IQIYI_SIDEBAR_USER_CENTER_ACCOUNT_SAFETY,
            IQIYI_SIDEBAR_USER_CENTER_VERSION,
            IQIYI_SIDEBAR_USER_CENTER_TOP_BG,
            IQIYI_ICON_SIDEBAR_ARROW_LEFT,
            IQIYI_SIDEBAR_USER_CENTER_CERTIFICATION,
            IQIYI_SIDEBAR_USER_CENTER_MODIFY_PWD,
            IQIYI_SIDEBAR_USER_CENTER_USER_SECRET,
            IQIYI_SIDEBAR_USER_CENTER_ACCOUNT_LOGOUT,
            IQIYI_SIDEBAR_USER_CENTER_CERTIFICATED,

            IQIYI_BG_WELFARE_GIFT,
            IQIYI_BG_WELFARE_VIRTUAL,
            IQIYI_BG_WELFARE_VOUCHER_LEFT,
            IQIYI_BG_WELFARE_VOUCHER_RIGHT,
            IQIYI_ICON_SIDEBAR_ARROW_UP,
            IQIYI_ICON_SIDEBAR_ARROW_DOWN,
            IQIYI_ICON_EMPTY_1,
            IQIYI_ICON_EMPTY_2,
            IQIYI_ICON_LOAD_DATA_ERR,

            IQIYI_BG_MY_WELFARE_GIFT,
            IQIYI_ITEM_MY_WELFARE_VIRTUAL,
            IQIYI_ITEM_MY_WELFARE_GIFT,
            IQIYI_ITEM_MY_WELFARE_VOUCHER,
            IQIYI_BG_MY_WELFARE_VOUCHER_LEFT,
            IQIYI_BG_MY_WELFARE_VOUCHER_RIGHT,
            IQIYI_EXIT_TITLE
    };

    /**
     * Lists all 38 color names declared above, each once and in declaration order; like
     * IQIYI_IMGS, it must follow the fields it reads.
     */
    public static String[] IQIYI_COLORS = new String[]{
            IQIYI_COLOR_TITLE_MAIN,
            IQIYI_COLOR_TITLE_SECONDARY,
            IQIYI_COLOR_CONTENT_TEXT_NORMAL,
            IQIYI_COLOR_CONTENT_TEXT_TIP,
            IQIYI_COLOR_CONTENT_TEXT_EMPHASIZE,
            IQIYI_COLOR_CONTENT_TEXT_HIGHLIGHT,
            IQIYI_COLOR_EDIT_HINT_CHECKED,
            IQIYI_COLOR_EDIT_HINT_UNCHECKED,
            IQIYI_COLOR_EDIT_TEXT,
            IQIYI_COLOR_EDIT_LINE_CHECKED,
            IQIYI_COLOR_EDIT_LINE_UNCHECKED,
            IQIYI_COLOR_BTN_FRAME_MAIN_CLICKED,
            IQIYI_COLOR_BTN_FRAME_MAIN_UNCLICKED,
            IQIYI_COLOR_BTN_BG_MAIN_CLICKED,
            IQIYI_COLOR_BTN_BG_MAIN_UNCLICKED,
            IQIYI_COLOR_BTN_TEXT_MAIN_CLICKED,
            IQIYI_COLOR_BTN_TEXT_MAIN_UNCLICKED,
            IQIYI_COLOR_BTN_FRAME_SECONDARY_CLICKED,
            IQIYI_COLOR_BTN_FRAME_SECONDARY_UNCLICKED,
            IQIYI_COLOR_BTN_BG_SECONDARY_CLICKED,
            IQIYI_COLOR_BTN_BG_SECONDARY_UNCLICKED,
            IQIYI_COLOR_BTN_TEXT_SECONDARY_CLICKED,
            IQIYI_COLOR_BTN_TEXT_SECONDARY_UNCLICKED,
            IQIYI_COLOR_BG_TOAST,
            IQIYI_COLOR_PERSONAL_CENTER_BG_MAIN,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_TITLE_SECONDARY,
            IQIYI_COLOR_PERSONAL_CENTER_BG_TITLE,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_TITLE_MAIN,
            IQIYI_COLOR_PERSONAL_CENTER_BG_BTN,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_BTN,
            IQIYI_COLOR_PERSONAL_CENTER_BG_ITEM,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_ITEM_TITLE,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_VERSION,
            IQIYI_COLOR_PERSONAL_CENTER_BG_ACCOUNT,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_ITEM_CONTENT,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_ITEM_HIGHLIGHT,
            IQIYI_COLOR_PERSONAL_CENTER_TEXT_EMPTY_OR_ERR,
            IQIYI_COLOR_PERSONAL_CENTER_BG_MENU
    };
}
