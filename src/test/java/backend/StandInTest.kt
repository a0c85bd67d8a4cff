package backend

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import resource.Resource
import resource.ResourceStatus

/**
 * Base of the tests that talk to the backend stand-in: a fresh server (on a free local port) per
 * test; the app (started by Robolectric) has Koin with the app's modules, which reach it through
 * the api.base.url property.
 */
abstract class StandInTest {
    lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        backend = BackendStandIn().start()
    }

    @After
    fun stopBackend() {
        // The test's windows go, so that no later test lays out (and fills) an earlier test's screens.
        val activities = ActivityLifecycleMonitorRegistry.getInstance()
        Stage.values().flatMap { activities.getActivitiesInStage(it) }.filter { it.window.peekDecorView()?.isAttachedToWindow == true }
            .forEach { it.windowManager.removeViewImmediate(it.window.decorView) }
        stopKoin()
        backend.stop()
    }

    /** Runs the main looper until condition holds (the server answers on another thread). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * The latest intent started from the activity that matches: the landing may start its own
     * (its location permission request) at any time, before or after the one a tap started.
     */
    fun started(activity: Activity, matches: (Intent) -> Boolean): Intent? =
        generateSequence { shadowOf(activity).nextStartedActivity }.lastOrNull(matches)

    /** Runs the main looper until the requests that these repositories have running are answered and handed on. */
    fun settled(vararg repositories: CoroutineLiveData) = waitFor { repositories.all { it.job.children.none() } }

    /** The first finished (not loading) state published on states after action runs. */
    fun finished(states: LiveData<Nothing>, action: () -> Unit): Resource<*> {
        var result: Resource<*>? = null
        val observer = androidx.lifecycle.Observer<Resource<*>> { if (it.status != ResourceStatus.LOADING) result = it }
        states.observeForever(observer)
        result = null
        action()
        waitFor { result != null }
        states.removeObserver(observer)
        return result!!
    }
}
