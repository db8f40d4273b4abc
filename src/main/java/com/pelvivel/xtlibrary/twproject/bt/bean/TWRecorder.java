/*
 * Plain holder for one record entry: name, number, date, time and an int type, filled through its
 * constructors and setters. Unlike TWContact it is not Parcelable. recordDate and recordTime have
 * no accessors here, so they can only be set through the five-argument constructor and read by
 * subclasses or same-package code.
 */
package com.pelvivel.xtlibrary.twproject.bt.bean;

/**
 * Description :   bt recorder
 */

public class TWRecorder {

    protected String recorderName;

    protected String recorderNumber;

    protected String recordDate;

    protected String recordTime;

    protected int recorderType;

    public TWRecorder() {

    }

    /**
     * recorderType stays at its default of 0 when this constructor or the no-argument one is used.
     */
    public TWRecorder(String recorderName,String recorderNumber){
        this.recorderName = recorderName;
        this.recorderNumber = recorderNumber;
    }

    public TWRecorder(String recorderName,String recorderNumber,int recorderType){
        this.recorderName = recorderName;
        this.recorderNumber = recorderNumber;
        this.recorderType = recorderType;
    }

    public TWRecorder(String recorderName,String recorderNumber,String recordDate,String recordTime,int recorderType){
        this.recorderName = recorderName;
        this.recorderNumber = recorderNumber;
        this.recordDate = recordDate;
        this.recordTime = recordTime;
        this.recorderType = recorderType;
    }

    public String getRecorderName() {
        return recorderName;
    }

    public void setRecorderName(String recorderName) {
        this.recorderName = recorderName;
    }

    public String getRecorderNumber() {
        return recorderNumber;
    }

    public void setRecorderNumber(String recorderNumber) {
        this.recorderNumber = recorderNumber;
    }

    public int getRecorderType() {
        return recorderType;
    }

    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

}
