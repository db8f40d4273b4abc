/*
 * A ConfigBean carrying two HashEntity values, lite and standard, either of which may be null.
 */
package com.oplus.garsatia.plugin

import com.oplus.garsatia.plugin.bean.ConfigBean
import com.oplus.garsatia.plugin.bean.HashEntity

internal data class SeedlingSdkConfigBean(
    val hashLite: HashEntity?,
    val hashStandard: HashEntity?
) : ConfigBean()
