/*
 * Collects instant-card settings through a fluent Builder and turns them into an
 * InstantConfiguration when build() is called. The configuration reads each builder field once, at
 * construction, so later builder changes do not reach it. The exception is interceptors, which
 * holds a reference to the builder's own mutable map.
 */
package garsatia.app.instant

import garsatia.app.OnEngineCallback

/**
 * As a data class, its equals, hashCode and copy depend only on builder, the sole constructor
 * property.
 */
data class InstantConfiguration(var builder: Builder) {
    val interceptors: Map<String, IInstantCardInterceptor> = builder.interceptors
    var supportHotReload = builder.supportHotReload
    val instantAppLocationProvider = builder.instantAppLocationProvider
    val instantEngineCallback = builder.instantEngineCallback
    val instantMemCallback = builder.instantMemCallback

    override fun toString(): String {
        return "InstantConfiguration(interceptors=$interceptors, instantAppLocationProvider=$instantAppLocationProvider" +
            ",instantEngineCallback=$instantEngineCallback, instantMemCallback=$instantMemCallback" +
            ", supportHotReload=$supportHotReload)"
    }

    class Builder {
        internal var interceptors = mutableMapOf<String, IInstantCardInterceptor>()
        /**
         * Hot reload stays enabled unless setSupportHotReload(false) is called, while the other
         * settings default to null.
         */
        internal var supportHotReload = true
        internal var instantAppLocationProvider: IInstantAppLocationProvider? = null
        internal var instantEngineCallback:OnEngineCallback? = null
        internal var instantMemCallback:IInstantCardMemCallback? = null

        fun addInstantEngineCallback(cb:OnEngineCallback):Builder{
            instantEngineCallback = cb
            return this
        }
        fun addInstantMemInfoCallback(cb:IInstantCardMemCallback):Builder{
            instantMemCallback = cb
            return this
        }

        fun addInterceptor(key: String, interceptor: IInstantCardInterceptor): Builder {
            // Adding a key that already exists replaces the earlier interceptor.
            interceptors[key] = interceptor
            return this
        }

        fun setSupportHotReload(supportHotReload: Boolean): Builder {
            this.supportHotReload = supportHotReload
            return this
        }

        fun locationProvider(providerInstantApp: IInstantAppLocationProvider): Builder {
            instantAppLocationProvider = providerInstantApp
            return this
        }

        fun build(): InstantConfiguration {
            return InstantConfiguration(this)
        }
    }
}
