package com.tortafen.ads.utils;

/**
 * The ads module's debug switch and logging; the same as the account module's.
 */
public class AdDebugHelper extends com.tortafen.account.utility.DebugHelper {
}
