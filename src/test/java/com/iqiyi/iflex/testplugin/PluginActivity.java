package com.iqiyi.iflex.testplugin;

/** An activity of the test plugin. */
public class PluginActivity extends android.app.Activity {
}
