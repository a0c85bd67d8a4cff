/*
 * Calls a caller-supplied factory with the context and turns a missing-class failure into a null
 * result.
 */
package app.ads

import android.content.Context
import android.util.Log

object AdServicesLoader {
    fun invokeIfAvailable(context: Context, tag: String, manager: (Context) -> Any?): Any? {
        return try {
            manager(context)
        } catch (e: NoClassDefFoundError) {
            Log.d(tag, "Unable to find adservices code, check manifest for uses-library tag, versionS=${AdServicesVersion.version()}")
            null
        }
    }
}
