/*
 * Data holder tying a required, non-null soName to nullable hash values.
 */
package com.oplus.garsatia.plugin.bean

data class SoHashEntity(val soName: String,
                        val hash: String?,
                        val encryptedHash: String? = null,
                        val oaepHash: String? = null)
