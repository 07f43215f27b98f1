/*
 * Calls into the game's script engine by reflection. init chooses the Lua bridge for non-Creator
 * games and the JavaScript bridge for Creator games, and records the choice in _bridgeType. Calls
 * set up the bridge lazily while the type is 0, and any reflection failure resets all state so the
 * next call tries again. callGameFunc hands calls to the game's GL thread, and releaseFunction
 * frees Lua function references.
 */
package com.obravan.app;

import android.util.Log;

import com.obravan.config.ConfigManager;

import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * 描述说明：游戏库桥接
 */
class GameBridge {
    private static final String TAG = "ENJOY_GAME";

    /**
     * The three fields below are filled together by init and cleared together by reset.
     */
    private static Class<?> _bridgeClass;
    private static Method _callMethod, _releaseMethod;
    /**
     * 0 also means not yet set up, which is what makes the callers run init.
     */
    private static int _bridgeType = 0;// 0-不支持脚本 1-Lua 2-JS

    private static synchronized void init() {
        // 桥接Cocos2d-x Lua
        if ((!ConfigManager.isCreatorGame()) && (_bridgeClass == null || _callMethod == null || _releaseMethod == null)) {
            try {
                // 加载桥接类
                _bridgeClass = Class.forName("org.cocos2dx.lib.Cocos2dxLuaJavaBridge");

                // 获取桥接方法
                _callMethod = _bridgeClass.getMethod("callLuaGlobalFunctionWithString", String.class, String.class);
                _releaseMethod = _bridgeClass.getMethod("releaseLuaFunction", int.class);
                _bridgeType = 1;
                // Returns so that the JavaScript block below never runs after Lua succeeds.
                return;
            } catch (Exception e) {
                reset();
                Log.e(TAG, "GameBridgeLua Init Fail => " + e, e);
            }
        }

        // 桥接CocosCreator JS
        if (ConfigManager.isCreatorGame() && (_bridgeClass == null || _callMethod == null)) {
            try {
                // 加载桥接类
                _bridgeClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");

                // 获取桥接方法
                _callMethod = _bridgeClass.getMethod("evalString", String.class);
                // With type 2, releaseBridgeFunc finds no release method and only logs.
                _bridgeType = 2;
            } catch (Exception e) {
                reset();
                Log.e(TAG, "GameBridgeJS Init Fail => " + e, e);
            }
        }
    }

    private static void reset() {
        _bridgeClass = null;
        _callMethod = null;
        _releaseMethod = null;
        _bridgeType = 0;
    }

    private static void callBridgeFunc(String func, String param) {
        // 初始化桥接
        if (_bridgeType == 0) {
            init();
        }

        // 调用脚本桥接方法
        if (_callMethod == null) {
            Log.e(TAG, "callBridgeFunc Fail => _callMethod not found");
            return;
        }

        try {
            if (_bridgeType == 2) {
                // 调用Cocos2dxJavascriptJavaBridge.evalString
                String script = "_ddz.Api." + func + "(\"" + URLEncoder.encode(param, "UTF-8") + "\")";
                int result = (Integer) _callMethod.invoke(null, script);

                // debug result
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Cocos2dxJavascriptJavaBridge call : " + result + " => " + script);
                }
            } else {
                // debug
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Cocos2dxLuaJavaBridge call : " + func + " => " + param);
                }

                // 调用Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString
                _callMethod.invoke(null, func, (param == null) ? "" : param);
            }
        } catch (Exception e) {
            // Any invoke failure drops the bridge, so the next call starts over with init.
            reset();
            Log.e(TAG, "callBridgeFunc Fail => " + _bridgeType, e);
            e.printStackTrace();
        }
    }

    private static void releaseBridgeFunc(int func) {
        // 初始化桥接
        if (_bridgeType == 0) {
            init();
        }

        // 调用脚本释放方法
        if (_releaseMethod == null) {
            Log.e(TAG, "releaseBridgeFunc Fail => _releaseMethod not found");
            return;
        }

        try {
            _releaseMethod.invoke(null, func);
        } catch (Exception e) {
            reset();
            Log.e(TAG, "releaseBridgeFunc Fail => " + e, e);
            e.printStackTrace();
        }
    }

    static void callGameFunc(BaseGame game, final String func, final String param) {
        if (game == null) {
            return;
        }

        // Script calls run only on the game's GL thread; a null game drops the call with no
        // effect.
        game.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 调用脚本方法
                callBridgeFunc(func, param);
            }
        });
    }

    static void releaseFunction(int func) {
        // Zero and negative references are ignored, so the bridge is never set up just to release
        // nothing.
        if (func <= 0) {
            return;
        }

        // 释放脚本引用
        releaseBridgeFunc(func);
    }
}
