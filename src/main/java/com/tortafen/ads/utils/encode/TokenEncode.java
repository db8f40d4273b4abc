package com.tortafen.ads.utils.encode;

/**
 * The ads module's name for the api library's token encoder.
 */
public class TokenEncode extends com.tortafen.api.utility.encode.TokenEncode {
}
