/*
 * Each call builds a new spring force, setting bounce and then response, so no two callers get the
 * same object.
 */
package androidx.recyclerview.widget;

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;

/**
 * Spring force helper.
 */
public class SpringForces {
    /**
     * A spring force of the given bounce and response (seconds).
     */
    public static COUISpringForce withBounceAndResponse(float bounce, float response) {
        return new COUISpringForce().setBounce(bounce).setResponse(response);
    }
}
