/*
 * Maps each subscriber tag to its display string and back. fromString and isVaild both scan
 * values() and compare exactly and case-sensitively. An unknown or null string gives null from
 * fromString and false from isVaild.
 */
package com.oplus.ocenter.util;

public class OplusCenterConstant {

    public enum  SubscriberTagEnum {
        GENERAL("General"),
        THEIA("Theia"),
        TEST("Test"),
        GAIA("Gaia");
        
        private String value;

        private SubscriberTagEnum(String value){
            this.value = value;
        }

        public static SubscriberTagEnum fromString(String value) {
            for (SubscriberTagEnum subscriberTagEnum : SubscriberTagEnum.values()) {
                if (subscriberTagEnum.value.equals(value)) {
                    return subscriberTagEnum;
                }
            }
            return null;

        }

        public static boolean isVaild (String value) {
           for (SubscriberTagEnum subscriberTagEnum : SubscriberTagEnum.values()) {
                if (subscriberTagEnum.value.equals(value)) {
                    return true;
                }
            }
            return false;
        }

        public String getValue() { 
            return value;
        }
    }

}
