package com.obravan.app;

import android.app.Application;

/**
 * The application base of the game shell.
 */
public class BaseApplication extends Application {
}
