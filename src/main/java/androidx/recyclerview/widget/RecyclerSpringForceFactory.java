/*
 * Each call returns a new spring force, with its bounce set first and then its response, chained
 * on the setters' return values.
 */
package androidx.recyclerview.widget;

import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;

/** Makes the spring forces of the list and frame animations. */
public class RecyclerSpringForceFactory {
    /** A spring of the given bounce and response (seconds). */
    public static COUISpringForce a(float bounce, float response) {
        return new COUISpringForce().setBounce(bounce).setResponse(response);
    }
}
