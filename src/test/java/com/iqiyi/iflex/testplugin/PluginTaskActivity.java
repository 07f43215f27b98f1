package com.iqiyi.iflex.testplugin;

/** A singleTask activity of the test plugin. */
public class PluginTaskActivity extends android.app.Activity {
}
