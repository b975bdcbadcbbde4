/*
 * A Robolectric test that POPSchedulers.realmSch() delivers an Observable chain's items in order,
 * all on one thread named "POPHandler". The latch makes the test thread wait for completion, since
 * the items arrive on another thread.
 */
package com.renridex.poplib.helpers

import android.app.Application
import io.reactivex.Observable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPSchedulersTest {

    @Test
    fun realmSchedulerRunsTheChainOnItsOwnThreadInOrder() {
        // The sync chains hand their results to the realm scheduler the same way.
        val seen = mutableListOf<Int>()
        // The collected thread names form a set, so a single entry proves every item ran on the
        // same thread.
        val threads = mutableSetOf<String>()
        // onComplete counts the latch down; await returns false if that does not happen within 5
        // seconds.
        val done = CountDownLatch(1)
        Observable.just(1, 2, 3)
            .observeOn(POPSchedulers.realmSch())
            .doOnNext { threads.add(Thread.currentThread().name) }
            .subscribe({ seen.add(it) }, { }, { done.countDown() })

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 3), seen)
        assertEquals(setOf("POPHandler"), threads)
    }
}
