/*
 * Picks one rounding plan for the device and uses it to answer three questions for the recents
 * task view: its corner radius, its weight, and whether its start and end are equal. The plan is
 * computed at construction and recomputed by every getter until a positive screen corner radius
 * has been read. Petrel, grid and fold devices never read that radius, so their plan is re-checked
 * on each call. The radius and weight values come from dimension and integer resources. They are
 * loaded lazily on first use, without thread synchronization.
 */
package com.android.launcher3.util

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.util.AnimationLogHelper
import com.android.common.util.AppFeatureUtils
import com.android.launcher.UiConfig
import com.android.launcher3.R
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.RoundCornerLoader

class SmoothRoundedProperties {
    /**
     * Pixel sizes are converted to Float once, on first read, and then cached for the life of this
     * instance.
     */
    private val mPetrelGridTaskViewRadius: Float by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.recent_task_view_radius_petrel_grid).toFloat()
    }
    private val mTaskViewRadius16: Float by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.recent_task_view_radius).toFloat()
    }
    private val mPetrelFoldTaskViewRadius: Float by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.recent_task_view_radius_petrel_fold).toFloat()
    }
    private val mTaskViewRadius20: Float by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.task_view_radius_20).toFloat()
    }
    private val mTaskViewRadius22: Float by lazy(LazyThreadSafetyMode.NONE) {
        LauncherApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.task_view_radius_22).toFloat()
    }


    /**
     * Becomes true only once checkType has read a positive screen radius, which is what stops
     * initialize from recomputing the plan.
     */
    private var initialized = false
    private var type: RoundPlan = RoundPlan.DEFAULT


    init {
        initialize()
    }

    /**
     * The checks run in order, so Petrel wins over grid and grid wins over fold. Only devices that
     * match none of these are classified by their screen corner radius.
     */
    private fun checkType(): RoundPlan {
        if (UiConfig.isPetrel()) {
            return RoundPlan.PETREL
        }
        if (OplusGridRecentsConfig.isEnable()) {
            return RoundPlan.GRID
        }
        if (AppFeatureUtils.isFoldScreen()) {
            return RoundPlan.DEFAULT
        }
        val appContext: Context = LauncherApplication.getAppContext()
        var screenRadius = RoundCornerLoader.get(appContext).readCornerRadiusFromProperty()
        if (screenRadius <= 0) {
            // Property not available, fall back to the loader's rounded corner value
            screenRadius = RoundCornerLoader.roundedCorner
        }
        // A radius of zero or less keeps initialized false, so the property is read again on the
        // next getter call.
        if (screenRadius > 0) {
            initialized = true
        }
        AnimationLogHelper.log("getRoundedProperties screenRadius=", screenRadius, " ", TAG)
        // For example, 100 gives SMALL, 130 gives MIDDLE and 150 gives LARGE. A radius of exactly
        // 120 matches no branch and returns DEFAULT.
        if (screenRadius < 120) {
            return RoundPlan.SMALL
        } else if (screenRadius in 121..<141) {
            return RoundPlan.MIDDLE
        } else if (screenRadius >= 141) {
            return RoundPlan.LARGE
        }
        return RoundPlan.DEFAULT
    }

    /**
     * Leaves the plan unchanged once it is fixed; otherwise checkType runs again, which may log
     * and read properties.
     */
    private fun initialize() {
        if (initialized) {
            return
        }
        type = checkType()
    }

    fun getTaskViewRadius(): Float {
        initialize()
        return when (type) {
            // Petrel still consults the grid setting here because the plan itself does not record
            // it.
            RoundPlan.PETREL -> if (OplusGridRecentsConfig.isEnable()) mPetrelGridTaskViewRadius else mPetrelFoldTaskViewRadius
            RoundPlan.SMALL -> mTaskViewRadius16
            RoundPlan.MIDDLE -> mTaskViewRadius20
            RoundPlan.LARGE -> mTaskViewRadius22
            RoundPlan.DEFAULT -> mTaskViewRadius16
            RoundPlan.GRID -> mTaskViewRadius16
        }
    }

    /**
     * Only SMALL uses the 120 weight; every other plan shares the 110 weight.
     */
    fun getTaskViewWeight(): Float {
        initialize()
        return when (type) {
            RoundPlan.SMALL -> mTaskViewWeight120
            RoundPlan.MIDDLE -> mTaskViewWeight110
            RoundPlan.LARGE -> mTaskViewWeight110
            RoundPlan.PETREL -> mTaskViewWeight110
            RoundPlan.DEFAULT -> mTaskViewWeight110
            RoundPlan.GRID -> mTaskViewWeight110
        }
    }

    /**
     * LARGE and GRID return false, as does Petrel when grid recents are enabled.
     */
    fun isStartAndEndEqual(): Boolean {
        initialize()
        return when (type) {
            RoundPlan.PETREL -> !OplusGridRecentsConfig.isEnable()
            RoundPlan.SMALL -> true
            RoundPlan.MIDDLE -> true
            RoundPlan.LARGE -> false
            RoundPlan.DEFAULT -> true
            RoundPlan.GRID -> false
        }
    }

    enum class RoundPlan {
        PETREL, SMALL, MIDDLE, LARGE, DEFAULT, GRID
    }

    companion object {
        const val TAG: String = "AbstractSmoothRoundedProperties"

        private const val ROUND_CORNER_PROPERTY = "ro.display.rc.size"
        private const val ROUND_CORNER_PROPERTY_OPLUS = "ro.oplus.display.rc.size"
        private const val ROUND_CORNER_PROPERTY_SPLITTER = ","

        private const val ANDROID = "android"
        private const val DIMEN = "dimen"
        private const val ROUNDED_CORNER_RADIUS = "rounded_corner_radius"
        private const val SECONDARY_ROUNDED_CORNER_RADIUS = "secondary_rounded_corner_radius"

        // Constant value to convert config value to float weight
        const val CONST_NUM_WEIGHT: Float = 100f
        /**
         * The resource integer is divided by 100, so a value of 110 would give 1.1f.
         */
        val mTaskViewWeight110: Float by lazy(LazyThreadSafetyMode.NONE) {
            LauncherApplication.getAppContext().getResources().getInteger(R.integer.recent_task_view_weight) / CONST_NUM_WEIGHT
        }
        val mTaskViewWeight120: Float by lazy(LazyThreadSafetyMode.NONE) {
            LauncherApplication.getAppContext().getResources().getInteger(R.integer.recent_task_view_weight_120) / CONST_NUM_WEIGHT
        }
    }
}
