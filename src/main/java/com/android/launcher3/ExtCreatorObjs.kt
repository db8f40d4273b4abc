/*
 * Provides nine stateless getter classes, one for each pair of extension interface and device
 * variant (default or phone, fold screen, tablet). Each get() returns the creator for that pair.
 * Every getter keeps its implementation in a private companion object behind a lazy delegate. That
 * object is built on the first get(), and every later call from any instance of the getter returns
 * the same object.
 */
package com.android.launcher3

import com.oplus.ext.core.IExtCreator
import com.oplus.ext.registry.IExtCreatorObjGetter

/*
 * Object getters of the device-specific extensions: each hands out one shared implementation,
 * created on first use.
 */

class PhoneLauncherExtObj : IExtCreatorObjGetter<ILauncherExt> {
    /**
     * The implementation must itself be an IExtCreator of ILauncherExt for this return type to
     * compile.
     */
    override fun get(): IExtCreator<ILauncherExt> = INSTANCE

    private companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still construct only
         * one implementation.
         */
        val INSTANCE by lazy { LauncherExtOplusImpl() }
    }
}

class FoldScreenLauncherExtObj : IExtCreatorObjGetter<ILauncherExt> {
    override fun get(): IExtCreator<ILauncherExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { LauncherExtFoldScreenImpl() }
    }
}

class TabletLauncherExtObj : IExtCreatorObjGetter<ILauncherExt> {
    override fun get(): IExtCreator<ILauncherExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { LauncherExtTabletImpl() }
    }
}

class DefaultProfileExtCreator : IExtCreatorObjGetter<IDeviceProfileExt> {
    override fun get(): IExtCreator<IDeviceProfileExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { DeviceProfileExtOplusImpl() }
    }
}

class FoldScreenProfileExtCreator : IExtCreatorObjGetter<IDeviceProfileExt> {
    override fun get(): IExtCreator<IDeviceProfileExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { DeviceProfileExtFoldScreenImpl() }
    }
}

class TabletProfileExtCreator : IExtCreatorObjGetter<IDeviceProfileExt> {
    override fun get(): IExtCreator<IDeviceProfileExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { DeviceProfileExtTabletImpl() }
    }
}

class AppWidgetResizeFrameExtDefaultObj : IExtCreatorObjGetter<IAppWidgetResizeFrameExt> {
    override fun get(): IExtCreator<IAppWidgetResizeFrameExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { AppWidgetResizeFrameExtOplusImpl() }
    }
}

class AppWidgetResizeFrameExtFoldScreenObj : IExtCreatorObjGetter<IAppWidgetResizeFrameExt> {
    override fun get(): IExtCreator<IAppWidgetResizeFrameExt> = INSTANCE

    private companion object {
        val INSTANCE by lazy { AppWidgetResizeFrameExtFoldScreenImpl() }
    }
}

class AppWidgetResizeFrameExtTabletObj : IExtCreatorObjGetter<IAppWidgetResizeFrameExt> {
    override fun get(): IExtCreator<IAppWidgetResizeFrameExt> = INSTANCE

    private companion object {
        /**
         * Like its siblings, this getter keeps no per-instance state, so creating one per lookup
         * is cheap and still yields the shared object.
         */
        val INSTANCE by lazy { AppWidgetResizeFrameExtTabletImpl() }
    }
}
