/* Stand-in for the Cocos2d-x engine native library (libobravan.so) that BaseGame.initGameEnv loads: empty. */
