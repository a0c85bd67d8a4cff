package com.quavebex.dominos.ui.base

import android.Manifest
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

/**
 * A ViewModel that is also its screen's presenter. The view is held only while attached, and is
 * dropped when the lifecycle it was attached with is destroyed.
 */
abstract class BaseViewModel<V : MvpView> : ViewModel(), BasePresenter<V> {
    var mvpView: V? = null

    val view: V?
        get() = mvpView

    private var lifecycle: Lifecycle? = null

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            detachView()
        }
    }

    override fun attachView(view: V, lifecycle: Lifecycle) {
        this.lifecycle?.removeObserver(lifecycleObserver)
        mvpView = view
        this.lifecycle = lifecycle
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun detachView() {
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        mvpView = null
    }

    override fun onCleared() {
        detachView()
        super.onCleared()
    }

    /** Asks for the location permission; the answer (fine or coarse granted) goes to the view. */
    fun requestLocationPermissions(activity: Activity) =
        requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mvpView?.onLocationPermissionResult(it)
        }

    /** Asks for writing to the device's storage; the answer goes to the view. */
    fun requestStoragePermissions(activity: Activity) =
        requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { mvpView?.onStoragePermissionResult(it) }

    /** Permissions already granted are answered at once, without asking. */
    private fun requestPermissions(activity: Activity, permissions: Array<String>, answer: (Boolean) -> Unit) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permissions#${requests++}", ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            launcher?.unregister()
            answer(granted.values.any { it })
        }
        launcher.launch(permissions)
    }

    private companion object {
        var requests = 0
    }
}
