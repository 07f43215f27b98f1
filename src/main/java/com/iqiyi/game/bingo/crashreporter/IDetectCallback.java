package com.iqiyi.game.bingo.crashreporter;

import java.io.File;

/**
 * What the ANR watcher finds in the traces file.
 */
public interface IDetectCallback {

    void onANR(File anrFile, boolean removePrevious, long sampleTime);

    /**
     * Called instead of onANR when there is no traces file.
     */
    void onFileNotExist();

    void onFileCannotRead();
}
