/*
 * Finds a launcher default-workspace XML file by checking a fixed series of system partition
 * directories, and wraps the first match in a DefaultLayoutParser. Each enum constant works out
 * its directory lazily, and a null directory means that source is skipped. getLayoutLoader picks a
 * file name from the grid size and device state. It then searches every provider for that name
 * through findLayoutFile, falls back to the normal name if nothing is found, and logs the result
 * before building the parser.
 */
package com.android.launcher.layout

import android.appwidget.AppWidgetHost
import android.content.Context
import android.os.OplusBaseEnvironment
import android.os.SystemProperties
import android.util.Xml

import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.util.AppFeatureUtils
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.AutoInstallsLayout
import com.android.launcher3.DefaultLayoutParser
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherProvider
import com.oplus.basecommon.log.LogUtils

import java.io.File
import java.io.FileInputStream

/**
 * The order of the constants sets the search priority, because values() returns them in
 * declaration order: AppFeatureLayoutProvider is checked first and EngineeringLayoutProvider last.
 */
enum class ComponentLayoutProvider {

    AppFeatureLayoutProvider {
        // The lazy value is computed once per constant, so a directory that is missing at first
        // access stays null for the rest of the process.
        override val layoutDirectory: File? by lazy {
            val file = File(AppFeatureUtils.getDefaultLayoutPath())
            LogUtils.d(TAG, "appFeatureLayout ${file.absoluteFile}")

            if (!file.isDirectory()) {
                return@lazy null
            }
            return@lazy file
        }
    },

    CompanyLayoutProvider {
        override val layoutDirectory: File? by lazy {
            return@lazy etcDirectory(OplusBaseEnvironment.getMyCompanyDirectory())
        }
    },
    CarrierLayoutProvider {
        override val layoutDirectory: File? by lazy {
            // When COTA is not loaded, the carrier source yields null and findLayoutFile moves on
            // to the next provider.
            if (!AppFeatureUtils.isCotaLoaded()) {
                return@lazy null
            }
            return@lazy etcDirectory(OplusBaseEnvironment.getMyCarrierDirectory())
        }
    },
    BigballLayoutProvider {
        override val layoutDirectory: File? by lazy {
            return@lazy etcDirectory(OplusBaseEnvironment.getMyBigballDirectory())
        }
    },
    ProductSKULayoutProvider {
        override val layoutDirectory: File? by lazy {
            // The path is the product directory, then "cust", then the value of the region system
            // property, with PATH_ETC appended by etcDirectory.
            return@lazy etcDirectory(
                File(
                    "${OplusBaseEnvironment.getMyProductDirectory().absolutePath}/cust/${SystemProperties.get("ro.oplus.pipeline.region")}"
                )
            )
        }
    },
    ProductLayoutProvider {
        override val layoutDirectory: File? by lazy {
            return@lazy etcDirectory(OplusBaseEnvironment.getMyProductDirectory())
        }
    },

    StockLayoutProvider {
        override val layoutDirectory: File? by lazy {
            return@lazy etcDirectory(OplusBaseEnvironment.getMyStockDirectory())
        }
    },
    EngineeringLayoutProvider {
        override val layoutDirectory: File? by lazy {
            return@lazy etcDirectory(OplusBaseEnvironment.getMyEngineeringDirectory())
        }
    },
    ;

    abstract val layoutDirectory: File?

    fun etcDirectory(rootDir: File): File? {
        val file = File(rootDir, PATH_ETC)
        if (!file.isDirectory) {
            return null
        }
        return file
    }

    companion object {


        private const val TAG = "ComponentLayoutProvider"

        private const val PATH_ETC = "/etc/launcher/"


        private const val NORMAL_LAYOUT_FILENAME = "default_workspace.xml"
        private const val PACMAN_LAYOUT_FILENAME = "default_workspace_pacman.xml"
        private const val FACTORY_LAYOUT_FILENAME_PATTERN = "default_workspace_factory_%dx%d.xml"
        private const val SIMPLE_LAYOUT_FILENAME = "default_workspace_simple.xml"
        private const val SIMPLE_LAYOUT_FILENAME_SPEED_DIAL_WIDGET =
            "default_workspace_simple_speed_dial_widget.xml"
        private const val SALE_LAYOUT_FILENAME = "default_workspace_sale.xml"
        private const val NEW_LAYOUT_FILENAME = "default_workspace_new_layout.xml"

        // copy the layout xml after 30s
        private const val DELAY_COPY_LAYOUT_XML = 30 * 1000L

        @JvmStatic
        private fun findLayoutFile(fileName: String): File? {
            var file: File? = null
            for (provider in values()) {
                file = provider.layoutDirectory?.let {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "try getLayoutFile $it/$fileName")
                    }
                    File(it, fileName).takeIf {
                        it.exists()
                    }
                }

                if (file != null) {
                    break
                }
            }
            return file
        }

        @JvmStatic
        fun getLayoutLoader(
            context: Context,
            widgetHost: AppWidgetHost?,
            openHelper: LauncherProvider.DatabaseHelper
        ): AutoInstallsLayout? {

            val idp = LauncherAppState.getIDP(context)


            // The branches are tested top to bottom and the first match wins, so a 4-row, 3-column
            // grid gets a simple layout even on a factory or sell-mode build.
            val layoutFileName = when {
                idp.numRows == 4 && idp.numColumns == 3 -> {
                    if (LauncherModeManager.getInstance().isSupportSimpleModeSpeedDialWidget) {
                        SIMPLE_LAYOUT_FILENAME_SPEED_DIAL_WIDGET
                    } else
                        SIMPLE_LAYOUT_FILENAME
                }

                VersionInfo.isFactoryVersion() -> {
                    // Rows come first and columns second, so 5 rows and 4 columns gives
                    // default_workspace_factory_5x4.xml.
                    String.format(
                        FACTORY_LAYOUT_FILENAME_PATTERN, idp.numRows, idp.numColumns
                    )
                }

                FeatureOption.isSellMode -> SALE_LAYOUT_FILENAME
                AppFeatureUtils.isPacMan() -> {
                    PACMAN_LAYOUT_FILENAME
                }
                AppFeatureUtils.isFoldScreen() && AppFeatureUtils.isSurpportLayoutUpgrade() && !LayoutUpgradeSwitchManager.isUsingOldLayout() -> {
                    NEW_LAYOUT_FILENAME
                }
                else -> NORMAL_LAYOUT_FILENAME
            }

            var layoutFile = findLayoutFile(layoutFileName)
            // If the chosen name exists in no provider, the normal name is searched again across
            // all providers; this second search is skipped when the name was already the normal
            // one.
            if (layoutFile == null && NORMAL_LAYOUT_FILENAME != layoutFileName) {
                layoutFile = findLayoutFile(NORMAL_LAYOUT_FILENAME)
            }
            val mode = LauncherModeManager.getInstance().launcherMode.mode()
            LogUtils.dForever(TAG, "currentMode:$mode, component layout file:${layoutFile?.absoluteFile}")
            // The current launcher mode is used as a prefix so the copied file records which mode
            // chose it.
            LogUtils.copyFile(layoutFile?.absolutePath, "$mode-", DELAY_COPY_LAYOUT_XML)
            return layoutFile?.let {
                // The parser is built once here, and the lambda given to DefaultLayoutParser hands
                // back this same instance on every call.
                val parser = Xml.newPullParser().also { xmlParser ->
                    xmlParser.setInput(FileInputStream(it), null)
                }
                DefaultLayoutParser(context, widgetHost, openHelper, context.resources) { parser }
            }
        }
    }
}
