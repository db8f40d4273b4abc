/*
 * Immutable data holder for one hash, a list of SoHashEntity entries, and two optional hashes that
 * default to null.
 */
package com.oplus.garsatia.plugin.bean

data class HashEntity(val hash: String?,
                      val soHash: List<SoHashEntity>?,
                      val encryptedHash: String? = null,
                      val oaepHash: String? = null)
