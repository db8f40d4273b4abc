/*
 * Base aggregate typed to one monitor kind; register and unregister do nothing unless overridden.
 */
package com.android.launcher.monitor.aggregate

import com.android.launcher.monitor.IMonitor

abstract class BaseMonitorAggregate<T: IMonitor> :  IMonitorAggregateState {


    open fun  register(monitor :T){

    }


    open fun  unregister(monitor :T){

    }

}
