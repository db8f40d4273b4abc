/*
 * Spring-animation property that reads and writes a COUIChipGroup's animated width through the
 * group's static bridge methods, so a spring animation can drive that value.
 */
package com.garberex.appcompat.chip;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

class AnimatingWidthProperty extends FloatPropertyCompat {

   @Override
   public final float getValue(Object object) {
      return COUIChipGroup.readAnimatingWidth((COUIChipGroup) object);
   }

   @Override
   public final void setValue(Object object, float value) {
      COUIChipGroup.writeAnimatingWidth((COUIChipGroup) object, value);
   }

   public AnimatingWidthProperty(String name) {
      super(name);
   }
}
