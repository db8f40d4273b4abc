/*
 * decryptData returns null for every string, whatever isOaep is, so every caller gets null back.
 */
package com.oplus.garsatia.plugin

/**
 * Decrypts the hash that the card service signs a plugin's config with. The key it was signed
 * with is the card service's and is not part of this app, so nothing can be decrypted here and a
 * signed plugin config never verifies.
 */
object DigestUtils {
    fun decryptData(encryptedData: String, isOaep: Boolean): String? = null
}
