package androidx.recyclerview.widget;

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;

/**
 * Spring force helper.
 */
public class g_2 {
    /**
     * A spring force of the given bounce and response (seconds).
     */
    public static COUISpringForce a(float bounce, float response) {
        return new COUISpringForce().setBounce(bounce).setResponse(response);
    }
}
