/*
 * Holds no state and its constructor does nothing, so subclasses such as LauncherModel supply
 * everything.
 */
package com.pelvivel.xtlibrary.twproject.model;

/**
 * 数据层Model基类
 */

public class BaseModel {

    public BaseModel(){

    }
}
