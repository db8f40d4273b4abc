/*
 * Holds scaleX and scaleY spring animations for one view; each is built on first access of its
 * Lazy and then reused.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.View
import androidx.recyclerview.widget.SpringForces
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

class CarouselItemScaleAnimation(view: View) {

    companion object {
        private const val DEFAULT_SCALE_FACTOR: Float = 0.25f

        /**
         * Every spring uses zero bounce and the constant DEFAULT_SCALE_FACTOR, not the mutable
         * scaleFactor field, so changing scaleFactor does not alter the springs.
         */
        private fun createSpringAnimation(
            scaleAnimation: CarouselItemScaleAnimation,
            view: View,
            viewProperty: COUIDynamicAnimation.ViewProperty
        ): COUISpringAnimation {
            return COUISpringAnimation(view, viewProperty).setSpring(
                SpringForces.withBounceAndResponse(
                    0f,
                    DEFAULT_SCALE_FACTOR
                )
            )
        }
    }

    /**
     * Not read anywhere in this class.
     */
    var scaleFactor = DEFAULT_SCALE_FACTOR

    /**
     * Exposed as Lazy so callers can check isInitialized() before forcing creation.
     */
    val scaleXSpring: Lazy<COUISpringAnimation> = lazy {
        createSpringAnimation(
            this, view,
            COUIDynamicAnimation.SCALE_X
        )
    }

    val scaleYSpring: Lazy<COUISpringAnimation> = lazy {
        createSpringAnimation(
            this, view,
            COUIDynamicAnimation.SCALE_Y
        )
    }
}
