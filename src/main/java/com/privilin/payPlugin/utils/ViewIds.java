/*
 * Fixed ids for the recharge tiles built in code, so a tile's money text, return text and select
 * icon, or the custom input's box and icon, can be found again.
 */
package com.privilin.payPlugin.utils;

/**
 * Ids of the recharge amount tiles, looked up again when one is selected.
 */
public class ViewIds {
    public static final int NORMAL_ITEM_ID = 0x100201;
    public static final int NORMAL_MONEY_ID = 0x100202;
    public static final int NORMAL_RETURN_MONEY_ID = 0x100203;
    public static final int NORMAL_SELECT_ICON_ID = 0x100204;
    public static final int INPUT_ITEM_ID = 0x100205;
    public static final int INPUT_EDIT_ID = 0x100206;
    public static final int INPUT_PRE_TEXT_ID = 0x100207;
    public static final int INPUT_SELECT_ICON_ID = 0x100208;
}
