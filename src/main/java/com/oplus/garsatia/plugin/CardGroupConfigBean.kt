/*
 * Config bean that carries an optional hash entry for the card group.
 */
package com.oplus.garsatia.plugin

import com.oplus.garsatia.plugin.bean.ConfigBean
import com.oplus.garsatia.plugin.bean.HashEntity

data class CardGroupConfigBean(val hashCardGroup: HashEntity?) : ConfigBean()
