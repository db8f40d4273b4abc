/*
 * Contract for asking whether the network can currently be used.
 */
package com.oplus.log.nx.net;

public interface INxNetCallBack {


    /**
     * 判断当前网络是否可用
     */
    boolean isNetworkAvailable();

}
