/*
 * Fetches a legal page through the API in viewModelScope and publishes it on LiveData; the two
 * observers forward each value to the attached MvpView, if there is one. For a screen to see
 * results, contentData is observed with contentObserver and errorData with errorObserver.
 */
package web

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.web.WebLawsResponse
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.ui.base.BaseViewModel
import kotlinx.coroutines.launch

/**
 * Loads a legal page by its key (legal_notice, data_privacy, t_c). The page goes out on
 * contentData, the text of a failure on errorData.
 */
class WebViewModel(private val context: Context, private val api: ApiInterface) : BaseViewModel<WebLawsView>() {

    class WebLawsData {
        val contentData: LiveData<WebLawsResponse> = MutableLiveData()
        val errorData: LiveData<String> = MutableLiveData()
    }

    val liveDataPair = WebLawsData()

    val contentObserver = Observer<WebLawsResponse> { mvpView?.showWebLaws(it) }

    val errorObserver = Observer<String> { mvpView?.showPageError(it) }

    fun loadText(text: String) {
        viewModelScope.launch {
            // failure holds the message to publish, or null after a success. A reply that is not a
            // success uses its visible error text, or error_general when there is none, and any
            // exception from the call also maps to error_general.
            val failure = try {
                val response = api.getWebLawsAsync(text).await()
                if (response.isSuccess) {
                    (liveDataPair.contentData as MutableLiveData).value = response
                    null
                } else response.error?.visible ?: context.getString(R.string.error_general)
            } catch (error: Exception) {
                context.getString(R.string.error_general)
            }
            failure?.let { (liveDataPair.errorData as MutableLiveData).value = it }
        }
    }
}
