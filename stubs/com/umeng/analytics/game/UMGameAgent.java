/* Stand-in for the UMeng game analytics agent (an analytics service that can't be had here): it logs what it is given. */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {

    /**
     * Only logs; nothing is recorded or sent, unlike the real game agent.
     */
    public static void init(Context context) {
        log("init " + context.getClass().getName());
    }

    public static void bonus(String item, int num, double price, int trigger) {
        log("bonus " + item + " " + num + " " + price + " " + trigger);
    }

    public static void use(String item, int number, double price) {
        log("use " + item + " " + number + " " + price);
    }

    public static void buy(String item, int number, double price) {
        log("buy " + item + " " + number + " " + price);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        log("pay " + money + " " + item + " " + number + " " + price + " " + source);
    }

    public static void startLevel(String level) {
        log("startLevel " + level);
    }

    public static void finishLevel(String level) {
        log("finishLevel " + level);
    }

    public static void failLevel(String level) {
        log("failLevel " + level);
    }
}
