/*
 * A floating menu button built from an inflated layout with two image views: an icon that always
 * shows, and a content image that only some states show. setStatus is the single entry point. It
 * maps a status code to an icon drawable, sets the content image's visibility, picture and click
 * action, and sets the icon's left margin. Drawables are found by name through getValidDrawableId,
 * which tries a prefixed name before the plain one. The constructor applies STATUS_NORMAL, so a
 * new view starts in a defined state.
 */
package com.iqiyi.sdk.widget;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.sdk.platform.GamePlatform;
import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.UICommonUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FloatMenuView extends FrameLayout {

    /**
     * Status codes are distinct ints from 0 to 16 and are not in declaration order. Because
     * setStatus switches on the value, a new status needs a unique number here, an entry in the
     * STATUS IntDef and a case in setStatus. Without the case it falls to the default branch.
     */
    public static final int STATUS_HAS_PRIVILEGE = 4;//礼包图标
    public static final int STATUS_HAS_ACTIVITY = 6;//活动图标
    public static final int STATUS_HAS_CUSTOMER_SERVICE_MSG = 16; // 悬浮窗带客服消息提示的图标
    public static final int STATUS_HAS_BACKPACK = 15;//背包
    public static final int STATUS_HAS_WELFARE = 3;//福利图标
    public static final int STATUS_HAS_VOUCHER = 2;//礼券图标
    public static final int STATUS_HAS_NEWS = 5;//资讯图标
    public static final int STATUS_HIDE_LEFT = 7;//隐藏icon 向左
    public static final int STATUS_HIDE_RIGHT = 8;//隐藏icon 向右
    public static final int STATUS_NORMAL = 0;//默认icon
    public static final int STATUS_RED_DOT = 1;//默认Icon有小红点
    public static final int STATUS_HIDE_LEFT_RED_DOT = 9;//隐藏icon 向左 有红点
    public static final int STATUS_HIDE_RIGHT_RED_DOT = 10;//隐藏icon 向右 有红点
    //浅色版
    public static final int STATUS_LIGHT_HIDE_LEFT = 11;//隐藏icon 向左 浅色版
    public static final int STATUS_LIGHT_HIDE_RIGHT = 12;//隐藏icon 向右 浅色版
    public static final int STATUS_LIGHT_HIDE_LEFT_RED_DOT = 13;//隐藏icon 向左 浅色版 有红点
    public static final int STATUS_LIGHT_HIDE_RIGHT_RED_DOT = 14;//隐藏icon 向右 浅色版 有红点

    /**
     * setStatus passes POSITION_MSG_TIPS as the second argument of openSideBar whenever a shown
     * content image is tapped.
     */
    public static final int POSITION_SIDEBAR = 1001;//侧边栏
    public static final int POSITION_MSG_TIPS = 1002;//消息提示
    /**
     * Prefix tried first by getValidDrawableId, so a prefixed drawable wins over a plain one of
     * the same name.
     */
    private static final String PRE_STRING = "iqiyi_";

    /**
     * Secondary image beside the icon. Only the voucher, welfare, privilege, news and activity
     * statuses make it visible, and each of them also gives it a click listener.
     */
    private ImageView mIvContent;
    /**
     * Main icon. Its layout params must be LinearLayout.LayoutParams because setMarginLeft casts
     * them.
     */
    private ImageView mIvIcon;

    public FloatMenuView(@NonNull Context context) {
        this(context, null);
    }

    public FloatMenuView(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true adds the layout under this FrameLayout, so the lookups
        // below search the inflated children.
        View view = LayoutInflater.from(context)
                .inflate(CPResourceUtil.getLayoutId(context, "view_float_menu"), this, true);
        mIvIcon = view.findViewById(CPResourceUtil.getId(context, "iv_float_menu_icon"));
        mIvContent = view.findViewById(CPResourceUtil.getId(context, "iv_float_menu_content"));
        // Must run after both lookups, since setStatus dereferences both image views.
        setStatus(STATUS_NORMAL);
    }

    /**
     * Each call overwrites the icon, the content visibility and the margin, so calls need no
     * particular order. Non-hidden states use a 4 dp margin and hidden states 0 dp. A value
     * outside the known codes reaches default, which shows the plain menu icon like STATUS_NORMAL
     * but with a 0 dp margin. The IntDef is only checked at build time, so nothing stops such a
     * value at run time.
     */
    public void setStatus(@STATUS int status) {
        final Context context = getContext();
        switch (status) {
            case STATUS_NORMAL:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(4);
                break;
            case STATUS_RED_DOT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(4);
                break;
            case STATUS_HAS_VOUCHER:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(VISIBLE);
                mIvContent.setImageResource(getValidDrawableId(context, "icon_side_bar_has_voucher"));
                // Listeners are replaced, never cleared, so after a switch to a state that hides
                // the content image the last listener stays on the now-GONE view. The first
                // openSideBar argument differs per status: voucher 102, welfare 103, privilege
                // 101, news 105, activity 106.
                mIvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GamePlatform.getInstance().openSideBar(102, POSITION_MSG_TIPS);
                    }
                });
                setMarginLeft(4);
                break;
            case STATUS_HAS_WELFARE:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(VISIBLE);
                mIvContent.setImageResource(getValidDrawableId(context, "icon_side_bar_has_welfare"));
                mIvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GamePlatform.getInstance().openSideBar(103, POSITION_MSG_TIPS);
                    }
                });
                setMarginLeft(4);
                break;
            case STATUS_HAS_PRIVILEGE:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(VISIBLE);
                mIvContent.setImageResource(getValidDrawableId(context, "icon_side_bar_has_privilege"));
                mIvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GamePlatform.getInstance().openSideBar(101, POSITION_MSG_TIPS);
                    }
                });
                setMarginLeft(4);
                break;
            case STATUS_HAS_NEWS:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(VISIBLE);
                mIvContent.setImageResource(getValidDrawableId(context, "icon_side_bar_has_news"));
                mIvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GamePlatform.getInstance().openSideBar(105, POSITION_MSG_TIPS);
                    }
                });
                setMarginLeft(4);
                break;
            case STATUS_HAS_ACTIVITY:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(VISIBLE);
                mIvContent.setImageResource(getValidDrawableId(context, "icon_side_bar_has_activity"));
                mIvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GamePlatform.getInstance().openSideBar(106, POSITION_MSG_TIPS);
                    }
                });
                setMarginLeft(4);
                break;
            // The hidden states (dark or light, left or right, with or without red dot) differ
            // only in icon drawable. All of them hide the content image and set the margin to 0 so
            // the icon sits flush.
            case STATUS_HIDE_LEFT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_hide_left"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            case STATUS_HIDE_RIGHT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_hide_right"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            case STATUS_HIDE_LEFT_RED_DOT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_hide_left_red_dot"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            case STATUS_HIDE_RIGHT_RED_DOT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_hide_right_red_dot"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            case STATUS_LIGHT_HIDE_LEFT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_light_hide_left"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            case STATUS_LIGHT_HIDE_RIGHT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_light_hide_right"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            case STATUS_LIGHT_HIDE_LEFT_RED_DOT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_light_hide_left_red_dot"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            case STATUS_LIGHT_HIDE_RIGHT_RED_DOT:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_light_hide_right_red_dot"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
            // Backpack and customer-service statuses show the same red-dot icon as the content
            // statuses, but they keep the content image hidden and attach no listener.
            case STATUS_HAS_BACKPACK:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(4);
                break;
            case STATUS_HAS_CUSTOMER_SERVICE_MSG:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu_red_dot"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(4);
                break;
            default:
                mIvIcon.setImageResource(getValidDrawableId(context, "icon_side_bar_menu"));
                mIvContent.setVisibility(GONE);
                setMarginLeft(0);
                break;
        }
    }

    /**
     * 设置icon左边距
     *
     * @param margin 边距，单位dp
     */
    private void setMarginLeft(int margin) {
        // The cast throws ClassCastException if the icon's parent in the inflated layout is not a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIvIcon.getLayoutParams();
        // Margin is given in dp and converted to pixels here; setStatus passes 4 for visible
        // states and 0 for hidden ones.
        params.leftMargin = UICommonUtil.dip2px(getContext(), margin);
        // Setting the params back makes the view request a new layout, which applies the changed
        // margin.
        mIvIcon.setLayoutParams(params);
    }

    /**
     * 获取图标资源id，优先加上前缀
     */
    private int getValidDrawableId(final Context context, String fileName) {
        // CPResourceUtil returns 0 for a name with no resource, as the check below relies on. For
        // example, with "icon_side_bar_menu" the prefixed name is looked up first. Only if that
        // gives 0 is "icon_side_bar_menu" itself looked up, and that result is returned as is,
        // even if it is 0.
        int id = CPResourceUtil.getDrawableId(context, PRE_STRING + fileName);
        if (id == 0) {
            return CPResourceUtil.getDrawableId(context, fileName);
        }
        return id;
    }

    /**
     * Source-retention annotation: lint flags setStatus arguments that are not one of these
     * constants, but no check remains in the compiled code.
     */
    @IntDef({STATUS_HAS_PRIVILEGE,
            STATUS_HAS_ACTIVITY,
            STATUS_HAS_BACKPACK,//背包
            STATUS_HAS_WELFARE,
            STATUS_HAS_VOUCHER,
            STATUS_HAS_NEWS,
            STATUS_HIDE_LEFT,
            STATUS_HIDE_RIGHT,
            STATUS_RED_DOT,
            STATUS_NORMAL,
            STATUS_HIDE_LEFT_RED_DOT,
            STATUS_HIDE_RIGHT_RED_DOT,
            STATUS_LIGHT_HIDE_LEFT,
            STATUS_LIGHT_HIDE_RIGHT,
            STATUS_LIGHT_HIDE_LEFT_RED_DOT,
            STATUS_LIGHT_HIDE_RIGHT_RED_DOT,
            STATUS_HAS_CUSTOMER_SERVICE_MSG
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS {
    }

    /**
     * Same build-time check, for the two position values.
     */
    @IntDef({POSITION_SIDEBAR, POSITION_MSG_TIPS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface POSITION {
    }
}
