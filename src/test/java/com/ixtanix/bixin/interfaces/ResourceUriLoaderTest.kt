/*
 * Checks ResourceUriLoader's three Glide model loaders, which turn a resource id into an
 * InputStream, an AssetFileDescriptor or a Drawable. load builds a loader from its factory as
 * Glide would, checks that it handles the id, and runs its fetcher with a Result callback. The
 * tests read the data or failure that was recorded. They expect cleanup to close what was opened,
 * and a missing id to fail with Resources.NotFoundException.
 */
package com.ixtanix.bixin.interfaces

import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import androidx.core.util.Pools
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.example.dengxiaoqing.hydrologyweather.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class ResourceUriLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Keeps whichever callback came: data stays null after a failure, and failure stays null after
     * success.
     */
    private class Result<T> : DataFetcher.DataCallback<T> {
        var data: T? = null
        var failure: Exception? = null
        override fun onDataReady(data: T?) {
            this.data = data
        }

        override fun onLoadFailed(e: Exception) {
            failure = e
        }
    }

    /** Builds the loader as Glide does, then loads id through its fetcher. */
    private fun <T> load(factory: ModelLoaderFactory<Int, T>, id: Int): Pair<DataFetcher<T>, Result<T>> {
        val loader = factory.build(MultiModelLoaderFactory(Pools.SimplePool(1)))
        assertTrue(loader.handles(id))
        // The 10 by 10 size is not what the drawable test checks; that test expects width 48 from
        // the resource.
        val fetcher = loader.buildLoadData(id, 10, 10, Options())!!.fetcher
        val result = Result<T>()
        // Result is read straight after this returns, so each fetcher is expected to call back
        // before loadData returns.
        fetcher.loadData(Priority.NORMAL, result)
        return fetcher to result
    }

    @Test
    fun streamIsDeliveredAndClosedOnCleanup() {
        val (fetcher, result) = load(ResourceUriLoader.asStreamLoader(context), R.drawable.tongzhoulogo)
        val stream: InputStream = result.data!!
        assertEquals(InputStream::class.java, fetcher.dataClass)
        val png = context.resources.openRawResource(R.drawable.tongzhoulogo).readBytes()
        // The first eight bytes are compared with the raw resource, which shows the stream reads
        // that file.
        assertArrayEquals(png.copyOf(8), ByteArray(8).also { stream.read(it) })
        fetcher.cleanup()
        // Reading after cleanup is expected to throw, which shows that cleanup closed the stream.
        assertThrows(IllegalStateException::class.java) { stream.read() }
    }

    @Test
    fun fileDescriptorAndDrawable() {
        val (fdFetcher, fd) = load(ResourceUriLoader.asFileDescriptorLoader(context), R.drawable.tongzhoulogo)
        val descriptor: AssetFileDescriptor = fd.data!!
        assertTrue(descriptor.length > 0)
        fdFetcher.cleanup()
        // The descriptor's file is closed by cleanup, so reading it throws IOException.
        assertThrows(IOException::class.java) { FileInputStream(descriptor.fileDescriptor).read() }
        val (_, drawable) = load(ResourceUriLoader.asDrawableLoader(context), R.drawable.tongzhoulogo)
        assertEquals(48, (drawable.data as BitmapDrawable).bitmap.width)
    }

    @Test
    fun missingIdFails() {
        // An id the test expects no resource to have.
        val (streamFetcher, stream) = load(ResourceUriLoader.asStreamLoader(context), 0x7f0fffff)
        assertTrue(stream.failure is Resources.NotFoundException)
        // cleanup after a failed load must not throw, though nothing was opened.
        streamFetcher.cleanup()
        val (_, drawable) = load(ResourceUriLoader.asDrawableLoader(context), 0x7f0fffff)
        assertTrue(drawable.failure is Resources.NotFoundException)
    }
}
