// Stands in for the machine's system configuration resource that its monitor service sends.
package jp.co.ricoh.advop.cats.resources;

import java.io.Serializable;

public class Sysconfig implements Serializable {

    private Integer mHddConnect;

    public Integer getHddConnect() {
        return mHddConnect;
    }

    public void setHddConnect(Integer hddConnect) {
        mHddConnect = hddConnect;
    }
}
