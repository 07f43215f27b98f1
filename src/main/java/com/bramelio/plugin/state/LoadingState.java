/*
 * Global mutable record of whether the loading dialog shows, and which one.
 */
package com.bramelio.plugin.state;

import com.bramelio.plugin.view.BramelioLoading;

public final class LoadingState {

    public static boolean showing = false;

    public static BramelioLoading dialog = null;
}
