/*
 * Groups material-effect settings: blur and stroke configs whose builders hold nothing, and an
 * inner-shadow config copying radius and color from a builder in which both start at -1.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

class MaterialEffectConfig {

    public MaterialEffectConfig() {
    }

    public static class BlurConfig {
        public static class Builder {
        }

    }

    public static class StrokeConfig {
        public static class Builder {
        }
    }

    public static class InnerShadowConfig {
        public final int radius;

        public final int color;

        public InnerShadowConfig(MaterialEffectConfig.InnerShadowConfig.Builder builder) {
            this.radius = builder.radius;
            this.color = builder.color;
        }

        public static class Builder {
            public int radius = -1;
            public int color = -1;
        }
    }
}
