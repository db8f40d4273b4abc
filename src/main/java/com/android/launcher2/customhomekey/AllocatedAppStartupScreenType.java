package com.android.launcher2.customhomekey;

/**
 * アプリ起動中画面の種別を表す列挙型。<br>
 */
public enum AllocatedAppStartupScreenType {
    /** 画面消灯要求 */
    DARK,

    /** ハードキー押下時の経過時間満了 */
    TIMEUP,
}
