/*
 * Starts profile, auto-sign-in and download requests on three repositories, and turns their
 * results into view callbacks. A profile response that needs auto-login triggers an auth request
 * carrying a reload callback. When the auth response comes back without an error, that callback
 * runs and fetches the profile again. A successful download response goes to the view for saving.
 * All three status pairs are cleared when the view model is cleared.
 */
package com.quavebex.dominos.ui.main.profile.information

import resource.Resource
import resource.ResourceStatus
import android.content.Context
import androidx.lifecycle.Observer
import livedata.LiveDataPair
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.download.DownloadAction
import com.quavebex.dominos.io.repositories.downloads.DownloadRepository
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.profile.info.PagesRequest
import com.quavebex.dominos.io.repositories.profile.info.ProfileRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import okhttp3.ResponseBody
import retrofit2.Response
import errors.toErrorMessage
import errors.tryHandle

/**
 * Results from each repository arrive through its LiveDataPair. Handlers reach the screen through
 * mvpView, and do nothing if it is null.
 */
class ProfileInformationViewModel(private val context: Context,
                                  private val profileRepo: ProfileRepository,
                                  private val authRepo: AuthRepository,
                                  private val downLoadRepo: DownloadRepository) : BaseViewModel<ProfileInformationView>() {

    /**
     * Each getter asks its repository on every access instead of caching a value.
     */
    val authStatus: LiveDataPair get() = authRepo.status()

    val downloadStatus: LiveDataPair get() = downLoadRepo.status()

    val profileStatus: LiveDataPair get() = profileRepo.status()

    /**
     * clear() returns a function, which is invoked at once for each repository before the base
     * cleanup runs.
     */
    override fun onCleared() {
        profileStatus.clear().invoke()
        authStatus.clear().invoke()
        downloadStatus.clear().invoke()
        super.onCleared()
    }

    /**
     * The callback is wrapped in an AuthAction. handleAuthResponse later runs the function carried
     * by the AutoSignInResponse.
     */
    fun autoSignIn(function: () -> Unit) {
        authRepo.execute(context, AuthAction(function))
    }

    fun downloadFile(url: String) {
        downLoadRepo.execute(context, DownloadAction(url))
    }

    /**
     * Fetch profile-related data.
     */
    fun fetchProfile() {
        profileRepo.execute(context, PagesRequest())
    }

    /**
     * Used as the retry hook for tryHandle, and only signals the view that loading has started.
     */
    private fun notifyRetry(view: ProfileInformationView) {
        view.onLoadingStarted()
    }

    /**
     * Passed to autoSignIn so the profile is fetched again after a successful auto sign-in.
     */
    private fun reloadProfile() {
        fetchProfile()
    }

    /**
     * Handle the response of file download request.
     */
    private fun handleDownloadResponse(response: Response<ResponseBody>) {
        // Retrofit counts a response as successful only for status codes 200 to 299. A successful
        // response goes to the view whole, so its body can be written out; any other code is
        // reported through onResponseFailed.
        val view = mvpView

        if (response.isSuccessful) {

            view?.handleResponse(response)

        } else {

            view?.onResponseFailed("")
        }
    }

    /**
     * Handle the state of the loading process.
     *
     * @param resource The current resource state.
     */
    private fun handleLoadState(resource: Resource<*>) {

        val view = mvpView

        when (resource.status()) {

            ResourceStatus.LOADING -> {

                view?.onLoadingFinished()
                view?.onSignUpSuccess()
            }

            // tryHandle returns true when it dealt with the error itself. Only an unhandled error
            // from a PagesRequest produces a message, falling back to unknown_error when
            // toErrorMessage gives null. Errors from other request types show nothing beyond the
            // two callbacks above.
            ResourceStatus.FAILED -> {

                view?.let {

                    it.onDataLoaded()
                    it.onSessionExpired()

                    resource.error()?.let { errorBody ->

                        if (!errorBody.tryHandle { notifyRetry(it) }) {

                            when (resource.request()) {

                                is PagesRequest -> {

                                    val error = errorBody.toErrorMessage(context) ?: context.resources.getString(R.string.unknown_error)

                                    it.showErrorMessage(error)
                                }
                            }
                        }
                    }
                }
            }

            else -> {

                // Covers every status other than LOADING and FAILED.
                view?.onDataLoaded()
                view?.onSessionExpired()
            }
        }
    }

    /**
     * Handle the response for the profile.
     *
     * @param response The profile response.
     */
    private fun handleProfileResponse(response: ProfileResponse) {

        // Only a PagesResponse is handled. The checks run in order: auto-login, then manual login,
        // then error, then success, so a response with several flags takes only the first match.
        // An error is shown only when its visible text is non-null.
        if (response is PagesResponse) {

            if (response.needsAutoLogin) {

                // The reload callback goes through the auth round trip, so the profile is fetched
                // a second time only if sign-in succeeds.
                autoSignIn { reloadProfile() }

            } else if (response.needsManualLogin) {

                mvpView?.onTermsAccepted()

            } else if (response.containsError) {

                response.error
                    ?.visible?.let { mvpView?.showError(it) }

            } else {

                mvpView?.onPagesLoaded(response)
            }
        }
    }

    /**
     * Handle the response for auto sign-in.
     *
     * @param response The authentication response.
     */
    private fun handleAuthResponse(response: AuthResponse) {

        // A response with an error and no manual-login flag runs nothing, so the profile is not
        // reloaded.
        if (response is AutoSignInResponse) {

            // A response that needs manual login triggers only the manual-login callback.
            if (response.needsManualLogin) {
                mvpView?.onTermsAccepted()
            } else if (!response.containsError) {
                response.function.invoke()
            }
        }
    }

    // Observers for LiveData

    val profileLiveData = Observer<ProfileResponse> { response ->
        handleProfileResponse(response)
    }

    val authLiveData = Observer<AuthResponse> { response ->
        handleAuthResponse(response)
    }

    /**
     * The fragment attaches this observer only to profileStatus.state(), so load states of auth
     * and download requests never reach handleLoadState.
     */
    val stateLiveData = Observer<Resource<*>> { resource ->
        handleLoadState(resource)
    }

    val responseLiveData = Observer<Response<ResponseBody>> { response ->
        handleDownloadResponse(response)
    }
}
