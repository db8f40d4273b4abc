/*
 * Spring-animation property that reads and writes a COUIChipGroup's animated height through the
 * group's static bridge methods, so a spring animation can drive that value.
 */
package com.garberex.appcompat.chip;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

class AnimatingHeightProperty extends FloatPropertyCompat {

   @Override
   public final float getValue(Object object) {
      return COUIChipGroup.readAnimatingHeight((COUIChipGroup) object);
   }

   @Override
   public final void setValue(Object object, float value) {
      COUIChipGroup.writeAnimatingHeight((COUIChipGroup) object, value);
   }

   public AnimatingHeightProperty(String name) {
      super(name);
   }
}
