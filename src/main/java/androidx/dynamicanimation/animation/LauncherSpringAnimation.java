/*
 * Wraps one SpringAnimation and keeps the target in Spring.i, apart from the androidx spring. Each
 * constructor builds the androidx animation first and then the Spring wrapper, which installs a
 * SpringForce if none exists; the damping and stiffness setters write straight to that force. The
 * target reaches the androidx spring only in start() or animateToFinalPosition, so set it there
 * rather than on the spring directly.
 */
package androidx.dynamicanimation.animation;

/**
 * The launcher's spring animation of a float value or an object's property, in the short form
 * its callers use. It drives an androidx {@link SpringAnimation} (a final class, so it is held,
 * not extended).
 */
public class LauncherSpringAnimation {

    private final SpringAnimation mAnimation;
    /** The spring of this animation. */
    public final Spring x;

    public LauncherSpringAnimation(FloatValueHolder floatValueHolder) {
        mAnimation = new SpringAnimation(floatValueHolder);
        x = new Spring(mAnimation);
    }

    public LauncherSpringAnimation(FloatValueHolder floatValueHolder, float finalPosition) {
        mAnimation = new SpringAnimation(floatValueHolder, finalPosition);
        x = new Spring(mAnimation);
        // Records the target so start() can reapply it; the constructors without a final position
        // leave i at 0.0, so start() then moves toward 0.
        x.i = finalPosition;
    }

    public <K> LauncherSpringAnimation(K object, FloatPropertyCompat<K> property) {
        mAnimation = new SpringAnimation(object, property);
        x = new Spring(mAnimation);
    }

    public <K> LauncherSpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        mAnimation = new SpringAnimation(object, property, finalPosition);
        x = new Spring(mAnimation);
        x.i = finalPosition;
    }

    /** The androidx animation this one drives. */
    public SpringAnimation getSpringAnimation() {
        return mAnimation;
    }

    /** Adds an end listener. */
    public LauncherSpringAnimation addEndListener(DynamicAnimation.OnAnimationEndListener listener) {
        // Returns this so calls can be chained.
        mAnimation.addEndListener(listener);
        return this;
    }

    /** Cancels the animation where it is. */
    public void cancel() {
        mAnimation.cancel();
    }

    /** Starts the animation. */
    public void start() {
        // Copies i into the spring just before starting, narrowing it to float, so i always
        // overrides a final position set on the spring directly.
        mAnimation.getSpring().setFinalPosition((float) x.i);
        mAnimation.start();
    }

    /** Whether the animation can jump to its end. */
    public boolean canSkipToEnd() {
        // Check this before skipToEnd, which androidx rejects for a spring it cannot end early.
        return mAnimation.canSkipToEnd();
    }

    /** Jumps to the end of the animation. */
    public void skipToEnd() {
        mAnimation.skipToEnd();
    }

    /** Animates towards a new final position. */
    public void animateToFinalPosition(float finalPosition) {
        // Keeping i in step means a later start() reuses this target instead of an older one.
        x.i = finalPosition;
        mAnimation.animateToFinalPosition(finalPosition);
    }

    /** The spring force of a {@link LauncherSpringAnimation}: its final position, damping and stiffness. */
    public static final class Spring {
        private final SpringAnimation mAnimation;
        /** The final position the spring moves to. */
        public double i;

        Spring(SpringAnimation animation) {
            mAnimation = animation;
            // Creates a spring when none exists yet, so the setters and start() never see null.
            if (animation.getSpring() == null) {
                animation.setSpring(new SpringForce());
            }
        }

        /** Sets the damping ratio. */
        public Spring setDampingRatio(float dampingRatio) {
            // Returns this for chaining, e.g. x.setDampingRatio(0.8f).setStiffness(400f).
            mAnimation.getSpring().setDampingRatio(dampingRatio);
            return this;
        }

        /** Sets the stiffness. */
        public Spring setStiffness(float stiffness) {
            mAnimation.getSpring().setStiffness(stiffness);
            return this;
        }
    }
}
