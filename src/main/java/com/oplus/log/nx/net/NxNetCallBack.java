/*
 * Default network check that always reports the network as available.
 */
package com.oplus.log.nx.net;

public class NxNetCallBack implements INxNetCallBack {

    @Override
    public boolean isNetworkAvailable(){
        boolean isNetwork = true;
        return isNetwork;
    }
}
