package com.android.launcher3.taskbar;

public class TaskbarTranslationController {
    public interface ITransitionCallback {
    }

}
