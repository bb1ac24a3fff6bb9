package com.telmenia.game;

/**
 * The constants carry no explicit codes, so any use of ordinal() depends on this declaration
 * order; add new constants at the end.
 */
public enum EventType {
    EVENT_UNKNOW,           //未知
    EVENT_ADD_AMOUNT,       //余额增长
    EVENT_ADD_QUAN,         //奖券增加
    EVENT_AD_FINISH,        //广告播放完成
    EVENT_DP_CLOSE,
    EVENT_GAIN_ITEMS,       //获得道具
    EVENT_SHOW_FREE_RD,     //展示免费红包
    EVENT_UNLOCK_DP,        //解锁点数
    EVENT_CLOSE_ALERT,      //关闭弹窗
    EVENT_REFRESH_VIEW,     //更新界面
    EVENT_TASK_PROGRESS,    //任务进度
    EVENT_GOTO_SEEDP,
    EVENT_SHOW_CWD_HIS,     //查看提现历史
    EVENT_ENTER_GAME,       //进入游戏
    EVENT_NET_ERROR,        //网络错误
    EVENT_SHOW_ALERT, //展示弹窗
}
