/*
 * Turns log text into Base64 with optional disguising steps from an EncryptConfig, and undoes
 * those steps when decoding. It also hands RSA work to helper calls. Encoding swaps padding, adds
 * a head and a tail, then reverses. Decoding must undo these in the opposite order. The RSA
 * encrypt path turns any failure into an empty string, while the decrypt path lets failures reach
 * the caller.
 */
package com.oplus.garsatia.log.printer

import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Base64
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

fun decodeBase64String(msg: String, encryptConfig: EncryptConfig?): String {
    // With no config, decoding is plain Base64 with no steps to undo.
    encryptConfig ?: return decodeBase64String(msg)
    var finalMsgToBeDecoded = msg
    // Reversal is undone first because encoding reverses last, so the head and tail only sit at
    // the ends after this step.
    if (encryptConfig.base64FinalResultShouldReverse) {
        finalMsgToBeDecoded = StringBuilder(finalMsgToBeDecoded).reverse().toString()
    }
    encryptConfig.base64EncodeMsgHead?.run {
        // The head is removed only when present, so input without it passes through unchanged.
        if (finalMsgToBeDecoded.startsWith(this)) {
            finalMsgToBeDecoded = finalMsgToBeDecoded.substring(this.length)
        }
    }
    encryptConfig.base64EncodeMsgTail?.run {
        if (finalMsgToBeDecoded.endsWith(this)) {
            finalMsgToBeDecoded =
                finalMsgToBeDecoded.substring(0, finalMsgToBeDecoded.length - this.length)
        }
    }
    encryptConfig.base64PaddingChar?.run {
        // Every occurrence of the configured padding string becomes "=", mirroring the encode step
        // that swapped "=" out.
        finalMsgToBeDecoded = finalMsgToBeDecoded.replace(this, "=")
    }
    return decodeBase64String(finalMsgToBeDecoded)
}

/**
 * 对base64字符串解码，避免非base64 msg导致解码失败崩溃
 */
fun decodeBase64String(encodedMsg: String): String {
    // Starts as the input, so text that is not valid Base64 comes back unchanged when decoding
    // throws.
    var result: String = encodedMsg
    try {
        result = Base64.getDecoder().decode(encodedMsg.toByteArray(StandardCharsets.UTF_8))
            .toString(charset = Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
    }
    return result

}

fun encodeToBase64String(msg: String, encryptConfig: EncryptConfig?): String {
    // For msg "a", plain Base64 is "YQ=="; with padding "*" and head "H" the result becomes
    // "HYQ**".
    var result = Base64.getEncoder().encodeToString(msg.toByteArray(Charsets.UTF_8))
    encryptConfig ?: return result
    encryptConfig.base64PaddingChar?.run {
        result = result.replace("=", this)
    }
    encryptConfig.base64EncodeMsgHead?.run {
        result = this + result
    }
    encryptConfig.base64EncodeMsgTail?.run {
        result += this
    }
    if (encryptConfig.base64FinalResultShouldReverse) {
        result = StringBuilder(result).reverse().toString()
    }
    return result
}

fun encryptedMsgViaRsa(msg: String, pubKeyString: String, rsaTransformation: String): String {
    // Any exception from key conversion or encryption yields an empty string rather than a
    // failure.
    return runCatching {
        encryptMessageWithRsaPubkey(
            msg, convertStringToPublicKey(pubKeyString), rsaTransformation
        )
    }.getOrElse { "" }
}

@Throws(
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    InvalidKeySpecException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
fun decryptedMsgViaRsa(
    encryptedMsg: String,
    privateKeyString: String,
    rsaTransformation: String
): String {
    // Nothing is caught here, so the declared exceptions reach the caller.
    return decryptMessageWithRsaPrivateKey(
        encryptedMsg, convertStringToPrivateKey(privateKeyString), rsaTransformation
    )
}
