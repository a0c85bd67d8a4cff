package location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import io.reactivex.subjects.PublishSubject

/**
 * The device's location through Android's LocationManager: [start] emits one position on
 * [locations] (the last known one, or the next fix), or a message on [messages] when location
 * is off.
 */
class LocationProvider {

    val locations: PublishSubject<LatLng> = PublishSubject.create()

    val messages: PublishSubject<String> = PublishSubject.create()

    private var manager: LocationManager? = null

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            stop()
            locations.onNext(location.toLatLng())
        }
    }

    @SuppressLint("MissingPermission")
    fun start(activity: Activity) {
        // Without the permission the user is asked for it; the screen starts again on the answer.
        if (!isPermitted(activity)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
            return
        }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.manager = manager
        val providers = PROVIDERS.filter { manager.isProviderEnabled(it) }
        if (providers.isEmpty()) {
            messages.onNext(LOCATION_OFF)
            return
        }
        val lastKnown = providers.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        if (lastKnown != null) {
            locations.onNext(lastKnown.toLatLng())
            return
        }
        manager.requestLocationUpdates(providers.first(), 0L, 0f, listener, Looper.getMainLooper())
    }

    /** Stops waiting for a fix, for a screen that closes before one arrives. */
    fun stop() {
        manager?.removeUpdates(listener)
    }

    /** Asks for the location permission when it is missing; otherwise starts at once. */
    fun requestPermissions(activity: Activity) = start(activity)

    private fun isPermitted(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun Location.toLatLng() = LatLng(latitude, longitude)

    companion object {
        const val REQUEST_CODE = 7
        private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        const val LOCATION_OFF = "location_off"
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    }
}
