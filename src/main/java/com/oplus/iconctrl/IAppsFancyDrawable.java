/*
 * Contract for an animated app-icon drawable that reports and takes scale and translation, pauses,
 * resumes and cleans up its work, and inherits dark-effect control.
 */
package com.oplus.iconctrl;

public interface IAppsFancyDrawable extends IDarkEffectCtrl {
    float getScaleX();

    float getScaleY();

    int getTranslateX();

    int getTranslateY();

    void onCleanUp();

    void onPause();

    void onPauseThread();

    void onResume();

    void onResumeThread();

    void setDescribe(String describe);

    void setIsDisabled(boolean isDisabled, float alpha);

    void setScale(float scaleX, float scaleY, float pivotX, float pivotY);

    void setTranslate(int translateX, int translateY);

    void setWorkFlag(boolean isWork, int workFlag);
}
