/*
 * Generic callback that delivers a ResultData together with the service instance it concerns.
 */
package garsatia.app

import garsatia.app.bean.ResultData

interface DataCallback<T> {
    fun onReceiveData(service: T, data: ResultData)
}
