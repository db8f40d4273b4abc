package com.tortafen.lib.telematics.utility.encode;

/**
 * The telematics library's name for the api library's token encoder.
 */
public class TokenEncode extends com.tortafen.api.utility.encode.TokenEncode {
}
