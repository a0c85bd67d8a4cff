package utils

import android.app.Activity
import android.os.Environment
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

/** Saves downloaded files where the user finds them: the device's Downloads folder. */
object ResponseWriter {
    /**
     * Writes the body under the name the URL ends with (an existing file of that name is
     * replaced) and returns the file; null when the response has no body.
     */
    fun saveResponseToDownloads(activity: Activity, response: Response<ResponseBody>): File? {
        val body = response.body() ?: return null
        val name = response.raw().request.url.pathSegments.lastOrNull { it.isNotEmpty() } ?: "download"
        @Suppress("DEPRECATION")
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        return File(folder, name).also { file -> body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
    }
}
