/*
 * Tests two things. First, MorphIconZipFileProvider shares one shape zip among bound
 * FancyDrawableResourceLoaders and drops it after the last one clears. Second,
 * BaseRendererController stays in step with its root when a pause and a resume overlap. The first
 * test writes a one-entry zip under a temporary product root, then binds and clears two loaders in
 * turn while checking the provider's zipFile identity and reopening after an outside close. The
 * second holds the root's monitor so that a pause on another thread blocks while this thread
 * resumes.
 */
package com.oplus.fancyicon.morphicon

import android.os.OplusBaseEnvironment
import com.oplus.fancyicon.BaseRendererController
import com.oplus.fancyicon.content.res.ResourceLoader
import com.oplus.fancyicon.content.res.loader.FancyDrawableResourceLoader
import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MorphIconZipFileProviderTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun loadersShareTheShapeZipUntilTheLastUnbinds() {
        val root = tmp.newFolder()
        // Points the product root at the temporary folder, so the zip written below sits where the
        // provider looks for it.
        OplusBaseEnvironment.setRoot(root)
        // The xxhdpi folder corresponds to the density 480 given to the provider.
        val zip = File(root, "my_product/media/theme/uxicons/xxhdpi/icons-rectangle")
        zip.parentFile!!.mkdirs()
        ZipOutputStream(zip.outputStream()).use {
            // The entry lives under the loader's name, a, so the loader finds it as manifest.xml.
            it.putNextEntry(ZipEntry("fancy_icons/a/manifest.xml"))
            it.write("<Icon/>".toByteArray())
        }
        val context = RuntimeEnvironment.getApplication()
        val provider = MorphIconZipFileProvider(2, 480)
        val first = FancyDrawableResourceLoader("a").apply { init("a") }
        val second = FancyDrawableResourceLoader("a").apply { init("a") }
        first.bindZipProvider(provider, context)
        val zipFile = provider.zipFile
        assertNotNull(zipFile)
        assertTrue(first.resourceExists("manifest.xml"))
        second.bindZipProvider(provider, context)
        assertSame(zipFile, provider.zipFile)
        // One loader is still bound, so the same zip stays open.
        first.clear()
        assertSame(zipFile, provider.zipFile)
        second.clear()
        assertNull(provider.zipFile)
        // A zip closed behind the provider's back is opened again on the next bind.
        first.bindZipProvider(provider, context)
        provider.zipFile.close()
        second.bindZipProvider(provider, context)
        // A closed ZipFile throws on size(), so reading 1 shows a reopened zip holding the single
        // entry written above.
        assertTrue(provider.zipFile.size() == 1)
        // Without a shape the theme's icons are used, and there are none here.
        assertNull(MorphIconZipFileProvider(-1, 480).bindResource(first, context))
    }

    @Test
    fun aResumeDuringAPauseOnAnotherThreadLeavesControllerAndRootPausedTogether() {
        val root = FancyDrawableRoot(RuntimeEnvironment.getApplication(), ResourceLoader("a"))
        val controller = object : BaseRendererController(null, root) {
            override fun getRenderThread() = null
            override fun recycleThread() {}
            override fun isGlobalThread() = false
        }
        controller.resumeSelf()
        assertFalse(controller.isPaused)
        val pauser = Thread { controller.pausedSelf() }
        // With the root's monitor held here, the pause thread blocks on it. The loop polls until
        // that thread is BLOCKED, so the resume runs in the middle of the pause.
        synchronized(root) {
            pauser.start()
            // The pause waits for the root while this thread resumes the controller.
            while (pauser.state != Thread.State.BLOCKED) Thread.sleep(1)
            controller.resumeSelf()
        }
        // Joining after the monitor is released lets the blocked pause finish first.
        pauser.join()
        // The root ended paused, so the controller must say so and let the next resume through.
        assertTrue(controller.isPaused)
    }
}
