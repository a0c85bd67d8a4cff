/*
 * Full-screen dialog for entering a new phone number. It validates the phone field as the user
 * types, enables the accept button only while both inputs pass, and on accept emits the trimmed
 * number on phoneSubject after calling dismiss(). Each input feeds a debounced Rx stream that is
 * subscribed once to show the field error and once, through combineLatest, to drive the button.
 * The country-code title starts from a lookup with a default and can be replaced by a choice from
 * the picker opened through the navigator.
 */
package com.quavebex.dominos.ui.main.dialog

import databinding.UpdateProfilePhoneDialogBinding
import app.navigation.ScreenNavigator
import validation.StreamErrorHandler
import extensions.setValidation as updateInputError
import utils.ConnectivityChecker
import utils.onClick as setClick
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.countryCode.CountryCode
import com.quavebex.dominos.ui.main.profile.details.countryCode.CountryCodeFragment
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class UpdateProfilePhoneDialog : DialogFragment() {

    companion object {
        fun dialogTag() = "UpdateProfilePhoneDialog"
    }

    private lateinit var binding: UpdateProfilePhoneDialogBinding
    private val disposables = CompositeDisposable()
    val phoneSubject = PublishSubject.create<String>()
    /**
     * Returns the same subject as phoneSubject, for callers that want the accepted number.
     */
    fun phoneUpdates(): PublishSubject<String> = phoneSubject
    private val dismissSubject = PublishSubject.create<Boolean>()

    /**
     * Holds the last trimmed phone text written by the validation map, whether that text is valid
     * or not; accept emits it whenever it is non-null.
     */
    private var phoneNumber: String ?= null
    val navigator: ScreenNavigator by inject()

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        binding =UpdateProfilePhoneDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    // Releases the subscriptions held for this view
    override fun onDestroyView() {
        super.onDestroyView()
        if (!disposables.isDisposed) disposables.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPhoneValidation()
        setupCountryCode()
        binding.headerCancelButton.setClick {
            dismiss()
            dismissSubject.onNext(true)
        }
        binding.cancelButton.setClick {
            dismiss()
            dismissSubject.onNext(true)
        }
        binding.acceptButton.setClick {
            // dismiss() runs before the number is emitted, so subscribers get the number after the
            // dialog has started closing.
            dismiss()
            phoneNumber ?.let {
                phoneSubject.onNext(it)
            }
        }
        binding.countryCodeButton.setClick { onCountryCodeClicked() }
    }

    private fun setupPhoneValidation() {
        val phoneLayout = binding.phoneInput
        val phoneError = getString(R.string.login_phone_error)
        val phoneRequired = true
        // If the layout has no EditText, the stream falls back to Flowable.just(true), so
        // combineLatest still receives a value.
        val isPhoneValid = phoneLayout.getEditText() ?.let {
            val source = RxTextView.textChanges(it)
                .map { text ->
                    val phone = text.trim().toString()
                    phoneNumber = phone
                    phone.isNotEmpty() && ConnectivityChecker.isValidPhone(phone)
                }
                .debounce(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            source.subscribe({ valid: Boolean ->
                // A blank optional field shows no error
                if (it.text.toString().trim().isBlank() && !phoneRequired) {
                    phoneLayout.updateInputError(true, "")
                } else {
                    phoneLayout.updateInputError(valid, phoneError)
                }
                it.typeface = Typeface.DEFAULT
            }, StreamErrorHandler)
            // This second subscription to source runs the map again, so phoneNumber is written
            // twice per change, each time with the same text.
            source.toFlowable(BackpressureStrategy.DROP)
        } ?: Flowable.just(true)

        val codeLayout = binding.emptyInput
        val codeError = getString(R.string.login_phone_error)
        val codeRequired = false
        // The map returns true for any text, so this field never disables the button. Blank text
        // shows no error, and other text calls updateInputError with valid set to true.
        val isCodeValid = codeLayout.getEditText() ?.let {
            val source = RxTextView.textChanges(it)
                .map { text ->
                    val code = text.trim().toString()
                    // Any input is accepted
                    true
                }
                .debounce(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            source.subscribe({ valid: Boolean ->
                // A blank optional field shows no error
                if (it.text.toString().trim().isBlank() && !codeRequired) {
                    codeLayout.updateInputError(true, "")
                } else {
                    codeLayout.updateInputError(valid, codeError)
                }
                it.typeface = Typeface.DEFAULT
            }, StreamErrorHandler)
            source.toFlowable(BackpressureStrategy.DROP)
        } ?: Flowable.just(true)

        // combineLatest waits for one value from each stream. RxTextView emits the current text on
        // subscribe, so the button state is first set about 100 ms after the view is created.
        disposables.add(Flowable.combineLatest(
            isPhoneValid,
            isCodeValid,
            BiFunction { inputsAreValid: Boolean, codeIsValid: Boolean -> inputsAreValid && codeIsValid }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { enabled: Boolean -> binding.acceptButton.isEnabled = enabled },
                { throwable: Throwable -> Timber.e(throwable) }
            ))
    }

    private fun onCountryCodeClicked() {
        // A null selection from the picker is ignored, and the current title stays.
        navigator.showCountryCodePicker(object : CountryCodeFragment.OnCountrySelectedListener {
            override fun onCountrySelected(country: CountryCode?) {
                country ?. let {
                    showCountryCode(it)
                }
            }
        })
    }

    private fun showCountryCode(code : CountryCode) {
        binding.apply {
            // Shows the emoji, a space, the code, a space and a down-pointing triangle as the
            // dropdown marker.
            countryCodeTitle.text = code.emoji + " " +  code.code + " \u25BC"
        }
    }

    private fun setupCountryCode() {
        val code = ConnectivityChecker.getCountryCode(requireContext(),"GR") //Default: GR
        code ?.let {
            showCountryCode(code = it)
        }
        // When the lookup returns null, both the title and the picker button are hidden, so no
        // other code can be chosen.
        binding.apply {
            countryCodeTitle.visibility = if (code != null) View.VISIBLE else View.GONE
            countryCodeButton.visibility =if (code == null) View.GONE else View.VISIBLE
        }
    }
}
