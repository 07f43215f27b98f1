package com.bramelio.plugin.view;

/**
 * The payment plugin's loading view, as LoadingState holds it.
 */
public class BramelioLoading {
}
