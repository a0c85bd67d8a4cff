package app.ads

import android.os.Build
import android.os.ext.SdkExtensions

object AdServicesVersion {
    /** The device's S extension version, which carries the ad services; 0 before API 30. */
    fun version(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) else 0
}
