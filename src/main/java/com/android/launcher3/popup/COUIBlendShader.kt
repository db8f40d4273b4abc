/*
 * Defines an AGSL runtime shader that samples the background shader at each pixel and tints its
 * RGB with two uniform colors. The caller chooses a recipe by setting the integer uniform
 * u_blendMode to one of the companion constants, and supplies u_color0 and u_color1, whose alpha
 * channels serve as mix weights. The background's alpha passes through unchanged.
 */
package com.android.launcher3.popup

import android.graphics.RuntimeShader

class COUIBlendShader: RuntimeShader(BLENDAGSL) {
        companion object{
        /**
         * This value, and any value outside 1 to 4, returns the sampled background untouched.
         */
        const val NONE = 0
        /**
         * Mixes u_color0 over the pixel, weighted by u_color0's alpha; for example, an alpha of
         * 0.25 keeps 75% of the background.
         */
        const val ONLY_MASK = 1
        /**
         * First moves the pixel to u_color0's luminance, using weights 0.3, 0.59 and 0.11 and
         * clipping the result into 0 to 1, blended by u_color0's alpha. Then it applies a color
         * dodge with u_color1, blended by u_color1's alpha.
         */
        const val LUM_DODGE = 2
        /**
         * Applies the same flat u_color0 mix as ONLY_MASK, then the u_color1 color dodge d / (1 -
         * s); a channel of 0.5 under s = 0.5 becomes 1.0.
         */
        const val MASK_DODGE = 3
        /**
         * Applies a flat u_color0 mix, then an overlay with u_color1 keyed on the pixel: channels
         * below 0.5 multiply as 2·s·d, and the rest are screened.
         */
        const val MASK_OVERLAY = 4
        const val BLENDAGSL = """
            uniform shader background;
            uniform vec2 viewDimensions;
            uniform int u_blendMode;//0:none,1:only mask,2:luminosity+dodge,3:mask+dodge,4:mask+overlay
            layout(color) uniform half4 u_color0;
            layout(color) uniform half4 u_color1;
        
            //叠加
            float overlay( float s, float d ) {
                return (d < 0.5) ? 2.0 * s * d : 1.0 - 2.0 * (1.0 - s) * (1.0 - d);
            }
            vec3 overlay( vec3 s, vec3 d ) {
                vec3 c;
                c.x = overlay(s.x,d.x);
                c.y = overlay(s.y,d.y);
                c.z = overlay(s.z,d.z);
                return c;
            }
            //颜色减淡
            float colorDodge(float s, float d) {
                return d / (1.0 - s);
            }
            vec3 colorDodge(vec3 s, vec3 d) {
                vec3 c;
                c.x = colorDodge(s.x,d.x);
                c.y = colorDodge(s.y,d.y);
                c.z = colorDodge(s.z,d.z);
                return c;
            }
            //发光
            vec3 luminosity( vec3 s, vec3 d ) {
                float dLum = dot(d, vec3(0.3, 0.59, 0.11));
                float sLum = dot(s, vec3(0.3, 0.59, 0.11));
                float lum = sLum - dLum;
                vec3 c = d + lum;
                float minC = min(min(c.x, c.y), c.z);
                float maxC = max(max(c.x, c.y), c.z);
                if(minC < 0.0) return sLum + ((c - sLum) * sLum) / (sLum - minC);
                else if(maxC > 1.0) return sLum + ((c - sLum) * (1.0 - sLum)) / (maxC - sLum);
                else return c;
            }
            vec2 dropsUV(vec2 fragCoord ) {
                 vec2 uv = fragCoord.xy / viewDimensions.xy; // 0 <> 1
                  vec2 offs = vec2(0.);
                  return (offs + uv).xy;
            }
            half4 main(float2 fragCoord) {
                half4 col = background.eval(fragCoord);
                //half4 col = background.eval(dropsUV(fragCoord)*viewDimensions.xy);
                if(u_blendMode == 1) {
                    col.xyz = mix(col.xyz, u_color0.xyz, u_color0.w);
                } else if(u_blendMode == 2) {
                    vec3 luminosityCol = luminosity(u_color0.xyz, col.xyz);
                    col.xyz = mix(col.xyz, luminosityCol, u_color0.w);
                    vec3 dodgeCol = colorDodge(u_color1.xyz, col.xyz);
                    col.xyz = mix(col.xyz, dodgeCol, u_color1.w);
                } else if(u_blendMode == 3) {
                    col.xyz = mix(col.xyz, u_color0.xyz, u_color0.w);
                    vec3 dodgeCol = colorDodge(u_color1.xyz, col.xyz);
                    col.xyz = mix(col.xyz, dodgeCol, u_color1.w);
                }else if(u_blendMode == 4) {
                    col.xyz = mix(col.xyz, u_color0.xyz, u_color0.w);
                    vec3 overlayCol = overlay(u_color1.xyz, col.xyz);
                    col.xyz = mix(col.xyz, overlayCol, u_color1.w);
                }
                return col;
            }
        """
    }
}
