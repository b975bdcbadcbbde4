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
 * server's TLS needs the security providers Robolectric sets up).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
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
}
