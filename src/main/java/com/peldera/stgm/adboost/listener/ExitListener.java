/*
 * Implemented by the game to quit when ExitAd reports the exit answer.
 */
package com.peldera.stgm.adboost.listener;

/**
 * 玩家确认退出游戏
 */
public interface ExitListener {
    void onExit();
}
