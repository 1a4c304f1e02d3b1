/*
 * Chooses the image transition for a loaded resource. For the MEMORY_CACHE source it returns what
 * c_2.b() gives. Every other source gets one CrossFadeTransition, created on first use and reused
 * afterwards, with Builder supplying the duration, 300 by default.
 */
package app.transition;

import app.transition.c_2;
import app.transition.e_2;
import cachekey.a_2;

public class ResourceTransitionFactory implements e_2 {

    private final boolean crossFadeEnabled;
    private final int duration;
    private CrossFadeTransition transition;


    protected ResourceTransitionFactory(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    /**
     * The transition is built once per factory and the same instance is returned on later calls,
     * since duration and crossFadeEnabled never change.
     */
    private ImageTransition getTransition() {
        if (transition == null) {
            transition = new CrossFadeTransition(duration, crossFadeEnabled);
        }
        return transition;
    }

    @Override
    public ImageTransition a(a_2 dataSource, boolean isFirstResource) {
        return dataSource == a_2.MEMORY_CACHE
                ? c_2.b()
                : getTransition();
    }

    public static class Builder {

        /**
         * Nothing in Builder assigns this field, so build always passes false.
         */
        private boolean crossFadeEnabled;
        private final int duration;

        public Builder() {
            this(300);
        }

        public Builder(int duration) {
            this.duration = duration;
        }

        public ResourceTransitionFactory build() {
            return new ResourceTransitionFactory(duration, crossFadeEnabled);
        }

    }
}
