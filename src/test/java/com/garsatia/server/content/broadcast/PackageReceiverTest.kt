/*
 * Checks that PackageReceiver refreshes the cached support answers of SceneSupportUtil and
 * MultiInstanceSupportUtil when the package named by PackageSupportUtil.STATIC_SERVICE_PACKAGE is
 * added. installUms installs that package in Robolectric's package manager with a scene-ability
 * metadata flag. broadcast hands an intent straight to the registrar's receiver instance. Because
 * answers are cached, installing alone changes nothing until a matching broadcast arrives.
 * tearDown unregisters the receiver and clears both caches, so no state carries into the next
 * test.
 */
package com.garsatia.server.content.broadcast

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.garsatia.server.content.utils.MultiInstanceSupportUtil
import com.garsatia.server.content.utils.PackageSupportUtil
import com.garsatia.server.content.utils.SceneSupportUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageReceiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val ums = PackageSupportUtil.STATIC_SERVICE_PACKAGE

    @After
    fun tearDown() {
        PackageReceiver.registrar.unregister()
        // Drop the cached answers for the next test.
        SceneSupportUtil.observePkgChange(ums, null)
        MultiInstanceSupportUtil.observePkgChange(ums, null)
    }

    private fun installUms(scene: Boolean) {
        // Only the scene-ability key is written, so the multi-instance answer has nothing to read
        // and stays false.
        val app = ApplicationInfo().apply {
            packageName = ums
            metaData = Bundle().apply { putBoolean("com.oplus.garsatia.ums.support.isSupportSceneAbility", scene) }
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = ums; applicationInfo = app })
    }

    private fun broadcast(action: String, data: String) =
        PackageReceiver.registrar.getInstance().onReceive(context, Intent(action, Uri.parse(data)))

    @Test
    fun updateOfTheCardServicePackageRefreshesItsSupport() {
        // The package is not installed yet, so this first query caches false.
        assertFalse(SceneSupportUtil.isSupport(context, false))
        installUms(scene = true)
        assertFalse("cached until the package broadcast", SceneSupportUtil.isSupport(context, false))

        // An added broadcast with package: data naming this package clears both caches, so the
        // next queries read the new metadata.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "package:$ums")

        assertTrue(SceneSupportUtil.isSupport(context, false))
        assertFalse(MultiInstanceSupportUtil.isSupport(context, false))
    }

    @Test
    fun otherActionsPackagesAndDataAreIgnored() {
        assertFalse(SceneSupportUtil.isSupport(context, false))
        installUms(scene = true)
        // Each of these is ignored: a replaced action, another package, a file: scheme and a null
        // intent. The cached false therefore stands.
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "package:$ums")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "package:com.other")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "file:$ums")
        PackageReceiver.registrar.getInstance().onReceive(context, null)
        assertFalse(SceneSupportUtil.isSupport(context, false))
    }

    @Test
    fun registersOnceAndUnregistersWithTheCachedContext() {
        // Counts only registrations whose receiver is the registrar's own instance.
        val receivers = { shadowOf(context as android.app.Application).registeredReceivers.count { it.broadcastReceiver === PackageReceiver.registrar.getInstance() } }
        // A null context registers nothing and leaves the flag false.
        PackageReceiver.registrar.registerReceiver(null)
        assertFalse(PackageReceiver.receiverRegistered)

        PackageReceiver.registrar.registerReceiver(context)
        // The second call while registered adds no second registration.
        PackageReceiver.registrar.registerReceiver(context)
        assertEquals(1, receivers())

        // No context is passed here, so unregistering relies on the context cached at
        // registration.
        PackageReceiver.registrar.unregister()
        assertFalse(PackageReceiver.receiverRegistered)
        assertEquals(0, receivers())
    }
}
