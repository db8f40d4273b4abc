/*
 * Naming contract for animators identified by scene and property name; setUniquePaintingName sets
 * both together.
 */
package com.oplus.painteranimation;

interface VeriableModeInterface {
    String getPaintingPropertyName();

    String getPaintingSceneName();

    void setPaintingPropertyName(String propertyName);

    void setPaintingSceneName(String sceneName);

    void setUniquePaintingName(String sccnename, String priopertyname);
}
