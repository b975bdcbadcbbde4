package com.renridex.pop

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric that starts the app as Android starts a new process, with the stand-in server up
 * before it (the app reads the server's address once): the content providers the manifest declares
 * (ProcessLifecycleOwner's, which the manifest merger would bring) are created before the
 * Application's onCreate, and the process lifecycle and FileProvider's paths (read with the first
 * test's folders), singletons Robolectric does not reset between tests, begin anew. Its test
 * classes are @LazyApplication(ON), so that the Application is made after the server starts (the
 * server's TLS needs the security providers Robolectric sets up). As a new process starts only
 * once the old one has ended, the work the previous test left running (syncs, requests, the
 * server's answers) ends before Robolectric sets up the next test.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        awaitQuiet()
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)

        val loader = sandbox.robolectricClassLoader
        val type = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner")
        val owner = type.getMethod("get").invoke(null)
        val registry = loader.loadClass("androidx.lifecycle.LifecycleRegistry")
            .getConstructor(loader.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(owner)
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true, "mRegistry" to registry)
            .forEach { (name, value) -> type.getDeclaredField(name).apply { isAccessible = true }.set(owner, value) }
        (loader.loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

        super.beforeTest(sandbox, method, bootstrappedMethod)
        loader.loadClass("standin.server.BackendServer").getMethod("forApp").invoke(null)
    }

    /**
     * Waits, 15 s at most, until no thread but the pub/sub listener (which never ends) runs the
     * code of the app, of the server or of the libraries they work through.
     */
    private fun awaitQuiet() {
        val end = System.currentTimeMillis() + 15_000
        var quiet = 0
        while (quiet < 3 && System.currentTimeMillis() < end) {
            quiet = if (Thread.getAllStackTraces().any { (thread, stack) -> busy(thread, stack) }) 0 else quiet + 1
            Thread.sleep(20)
        }
    }

    private fun busy(thread: Thread, stack: Array<StackTraceElement>) =
        thread != Thread.currentThread() && thread.name != "pubsub" && thread.state == Thread.State.RUNNABLE &&
            stack.any { frame -> APP_WORK.any { frame.className.startsWith(it) } }

    private companion object {
        val APP_WORK = listOf("com.renridex.", "standin.", "okhttp3.", "org.jsoup.", "io.reactivex.", "kotlinx.coroutines.")
    }
}
