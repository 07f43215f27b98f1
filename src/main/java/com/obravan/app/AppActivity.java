package com.obravan.app;

/**
 * The game activity that LauncherActivity's GAME_ACTIVITY meta-data names.
 */
public class AppActivity extends GameActivity {
}
