package utils

import android.content.Context
import android.net.ConnectivityManager
import org.koin.core.context.GlobalContext

object ConnectivityChecker {
    /** Whether the device has a connected network; false before the app has started. */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val context = GlobalContext.getOrNull()?.getOrNull<Context>() ?: return false
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
