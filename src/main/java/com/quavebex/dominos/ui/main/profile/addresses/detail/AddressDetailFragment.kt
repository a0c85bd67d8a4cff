/*
 * Shows a bottom sheet for entering or editing one delivery address, binding each text field to a
 * shared address object and deciding when it may be saved. renderAddress fills the fields from the
 * address and wires live validation, and the nine per-field results are ANDed into the
 * coordsResolved flag; geocode callbacks also set and clear that flag. Geocoding resolves
 * coordinates, and with editable fields a store lookup follows, whose found store triggers the
 * save. An address in edit mode is updated directly from the save button. Closing by cancel or
 * back reports RESULT_OK to the parent fragment, if there is one.
 */
package com.quavebex.dominos.ui.main.profile.addresses.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.countryCode.CountryCode
import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileStoreCoordRequest
import com.quavebex.dominos.io.models.profile.StoreByCoords
import com.quavebex.dominos.ui.main.profile.details.countryCode.CountryCodeFragment
import databinding.AddressDetailBinding
import extensions.ErrorLogging
import textinput.InputLayoutHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import locale.LocaleHelper
import org.koin.androidx.viewmodel.ext.android.viewModel
import reactive.Function9Adapter
import com.jakewharton.rxbinding2.widget.RxTextView
import utils.ClickUtils
import utils.ConnectivityChecker
import timber.log.Timber

/**
 * The on...Result and on...Error overrides below are this fragment's AddressDetailView callbacks;
 * each first runs the inherited implementation through super and then updates the flags or the
 * address.
 */
class AddressDetailFragment :
    BaseBottomSheetDialogFragment<AddressDetailBinding, AddressDetailView, AddressDetailPresenter>(),
    AddressDetailView {

    /**
     * Obtained through Koin's viewModel delegate and also returned from createPresenter, so the
     * base class and this fragment work with the same presenter instance.
     */
    private val viewModel: AddressDetailPresenter by viewModel()
    /**
     * Edited in place: text changes, geocode results, the country picker and the save button all
     * write into this object, and the save and update calls send it as it stands. When it is null,
     * the field writes are skipped and no save or update is started.
     */
    private var address: ProfileAddress? = null
    /**
     * Read once by renderAddress to lock or unlock number, street, postal code and area. It is
     * read again on each number change and each geocode result to choose the save path; false
     * means locked.
     */
    private var fieldsEnabled: Boolean = false
    /**
     * Gate for the save button in both edit and new mode; bindInputValidation explains who writes
     * it.
     */
    private var coordsResolved: Boolean = false
    /** True once geocoding gave the address its coordinates; its errors clear it. */
    private var geocoded: Boolean = false

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): AddressDetailBinding =
        AddressDetailBinding.inflate(inflater, container, false)

    override fun createPresenter(): AddressDetailPresenter = viewModel

    /**
     * Runs once the binding exists. renderAddress reads the address and fieldsEnabled, so
     * setAddress and setFieldsEnabled must be called before this point for the fields to reflect
     * them.
     */
    override fun onViewReady() {
        super.onViewReady()
        observeViewModel()
        renderAddress()
        bindButtons()
    }

    /**
     * Calls AddressDetailView's own onCancel, selected explicitly among the supertypes, and then
     * reports to the parent fragment.
     */
    override fun onCancel() {
        super<AddressDetailView>.onCancel()
        closeWithResult()
    }

    /**
     * Only reports the result to the parent fragment; no base onBackPressed is called here.
     */
    override fun onBackPressed() {
        closeWithResult()
    }

    /**
     * Stores the reference, not a copy; every later edit in this fragment changes this same
     * object.
     */
    fun setAddress(address: ProfileAddress?) {
        this.address = address
    }

    fun setFieldsEnabled(enabled: Boolean) {
        this.fieldsEnabled = enabled
    }

    /**
     * Copies only latitude, longitude and city from the geocoded result into the current address;
     * street, number and the other typed values are kept. With locked fields it stops after
     * setting both flags and leaves the save to the button. With editable fields it asks for the
     * store serving these coordinates, and onStoreFound saves.
     */
    override fun onGeocodeResult(googleResponse: GoogleResponse) {
        super.onGeocodeResult(googleResponse)
        googleResponse.setFromAddressComponents()
        val profileAddress = ProfileAddress(googleResponse)
        address?.latitude = profileAddress.latitude
        address?.longitude = profileAddress.longitude
        address?.city = profileAddress.city
        coordsResolved = true
        geocoded = true

        if (!fieldsEnabled) return
        // All three arguments are read from the address after the copy above.
        viewModel.requestStoreCoords(
            ProfileStoreCoordRequest().getStoreCoordRequest(
                address?.latitude,
                address?.longitude,
                address?.latlng
            )
        )
    }

    /**
     * Clears both flags and shows the message. A later field change can set coordsResolved again,
     * but a new address with locked fields still needs a fresh geocode before it is saved.
     */
    override fun onGeocodeError(error: String) {
        super.onGeocodeError(error)
        coordsResolved = false
        geocoded = false
        errorReporter?.showError(error)
    }

    /**
     * Clears the flags like onGeocodeError but shows no message here.
     */
    override fun onCoordsError(error: String) {
        super.onCoordsError(error)
        coordsResolved = false
        geocoded = false
    }

    /**
     * Only shows the message; both flags are left unchanged.
     */
    override fun onStoreError(error: String) {
        super.onStoreError(error)
        errorReporter?.showError(error)
    }

    /**
     * Saves only when the lookup found a store. When hasStore is false, nothing is saved and
     * nothing is shown from here.
     */
    override fun onStoreFound(storeByCoords: StoreByCoords) {
        super.onStoreFound(storeByCoords)
        if (storeByCoords.hasStore) {
            address?.let { viewModel.saveAddress(it) }
        }
    }

    override fun onSaveError(error: String) {
        super.onSaveError(error)
        errorReporter?.showError(error)
    }

    /**
     * Each state getter yields a pair. For fields, the first LiveData feeds both the fields
     * observer and the coords observer, and the second feeds the error observer. All observers are
     * tied to this fragment's lifecycle.
     */
    private fun observeViewModel() {
        val store = viewModel.storeState()
        store.first.observe(this, viewModel.storeObserver())

        val fields = viewModel.fieldsState()
        fields.first.observe(this, viewModel.fieldsObserver())
        fields.first.observe(this, viewModel.coordsObserver())
        fields.second.observe(this, viewModel.errorObserver())
    }

    /**
     * Public and can run more than once. Each call rebinds validation, which first drops the
     * previous subscriptions.
     */
    fun renderAddress() {
        val context = requireContext()
        // Looks up the country entry for the address's code, falling back to "GR" when the address
        // has none. A null result hides both the code label and the picker button, and the address
        // code is left unchanged.
        val code = ConnectivityChecker.getCountryCode(context, address?.countryCode ?: "GR")
        code?.let { updateCountryCode(it) }
        val isSelectorVisible = if (code != null) View.VISIBLE else View.GONE

        binding?.countryCodeText?.visibility = isSelectorVisible
        binding?.countryPickerButton?.visibility = isSelectorVisible
        // Only these four address parts follow fieldsEnabled; name, phone, floor, door bell and
        // comments are not touched here.
        binding?.numberInput?.let { it.isEnabled = fieldsEnabled }
        binding?.streetInput?.let { it.isEnabled = fieldsEnabled }
        binding?.poCodeInput?.let { it.isEnabled = fieldsEnabled }
        binding?.areaInput?.let { it.isEnabled = fieldsEnabled }

        // Edit mode checks blanks from the start, so empty required fields show errors at once. A
        // new address starts lenient and only checks blanks after save is tapped.
        if (address?.isEditMode == true) {
            bindInputValidation(true)
            binding?.saveButton?.text = resources.getString(R.string.sase_change)
            address?.friendlyName?.let { name ->
                binding?.nameInput?.let { layout -> InputLayoutHelper.setInputText(layout, name) }
            }
        } else {
            bindInputValidation(false)
            binding?.saveButton?.text = resources.getString(R.string.sase_save)
        }

        // Each value is written only when it is non-null; a null value leaves the field as the
        // layout had it.
        address?.phone?.let { phone ->
            binding?.phoneInput?.let { layout -> InputLayoutHelper.setInputText(layout, phone) }
        }
        address?.floor?.let { floor ->
            binding?.floorInput?.let { layout -> InputLayoutHelper.setInputText(layout, floor) }
        }
        address?.doorBell?.let { bell ->
            binding?.nameOfDoorBellInput?.let { layout -> InputLayoutHelper.setInputText(layout, bell) }
        }
        address?.deliveryComments?.let { comments ->
            binding?.deliveryInstructionsInput?.let { layout -> InputLayoutHelper.setInputText(layout, comments) }
        }
        address?.street?.let { street ->
            binding?.streetInput?.let { layout -> InputLayoutHelper.setInputText(layout, street) }
        }
        address?.number?.let { number ->
            binding?.numberInput?.let { layout -> InputLayoutHelper.setInputText(layout, number) }
        }
        address?.postalCode?.let { postal ->
            binding?.poCodeInput?.let { layout -> InputLayoutHelper.setInputText(layout, postal) }
        }

        // Area falls back to city: with area null and city set, for example by an earlier geocode,
        // the city text goes into the area field.
        if (address?.area != null) {
            address?.area?.let { area ->
                binding?.areaInput?.let { layout -> InputLayoutHelper.setInputText(layout, area) }
            }
        } else {
            address?.city?.let { city ->
                binding?.areaInput?.let { layout -> InputLayoutHelper.setInputText(layout, city) }
            }
        }
    }

    /**
     * The save handler branches on edit mode first and then on the two flags.
     */
    private fun bindButtons() {
        binding?.saveButton?.let { button ->
            ClickUtils.bindClick(button) {
                val current = address
                // Sets the type on the address before either the update or the save path reads it.
                current?.type = 3
                // Rebinding with blank checks on makes empty required fields show their errors,
                // even for a new address that started lenient.
                bindInputValidation(true)
                val editAddress = address

                // An existing address is updated only while coordsResolved is true; otherwise only
                // the rebinding above takes effect.
                if (editAddress?.isEditMode == true) {
                    if (coordsResolved) {
                        address?.let { viewModel.updateAddress(it) }
                    }
                    return@bindClick
                }

                // For a new address with locked fields, the address is saved directly once
                // geocoding has given it its coordinates. With editable fields the chain is
                // geocode, then onGeocodeResult, then the store lookup, then onStoreFound, which
                // saves. Nothing starts if number or street is null.
                if (coordsResolved) {
                    if (!fieldsEnabled) {
                        if (geocoded) address?.let { viewModel.saveAddress(it) }
                    } else {
                        address?.number?.let { number ->
                            showAddressLine(number)
                        }
                    }
                }
            }
        }

        // The picker reports its choice through the listener; a null country is ignored and the
        // current code is kept.
        binding?.countryPickerButton?.let { button ->
            ClickUtils.bindClick(button) {
                screenNavigator?.showCountryCodePicker(object : CountryCodeFragment.OnCountrySelectedListener {
                    override fun onCountrySelected(countryCode: CountryCode?) {
                        countryCode?.let { code -> updateCountryCode(code) }
                    }
                })
            }
        }
    }

    /**
     * Hides the keyboard, stores the code as text on the address and shows the label as emoji,
     * code and a down arrow. It is reached from renderAddress and from the picker.
     */
    private fun updateCountryCode(countryCode: CountryCode) {
        binding?.countryCodeText?.let { hideKeyboardFor(it) }
        address?.countryCode = countryCode.code.toString()
        binding?.countryCodeText?.text = "${countryCode.emoji} ${countryCode.code} ▼"
    }

    /**
     * Builds one free-text query of street, number, city and postal code joined by spaces, with a
     * missing city or postal code as an empty string. With street "Main", number "5", city null
     * and postal "12345", the query is "Main 5  12345", with two spaces. Nothing is sent when
     * street is null, and the language falls back to "el" when LocaleHelper gives none.
     */
    private fun showAddressLine(number: String) {
        address?.street?.let { street ->
            val context = requireContext()
            val language = LocaleHelper.getLanguage(context) ?: "el"
            viewModel.geocode(
                "$street $number ${address?.city ?: ""} ${address?.postalCode ?: ""}",
                getString(R.string.google_maps_key),
                language
            )
        }
    }

    /**
     * Sends RESULT_OK with an empty intent under targetRequestCode whether or not anything was
     * saved. With no parent fragment, nothing is sent.
     */
    private fun closeWithResult() {
        val intent = Intent()
        val parent = parentFragment
        parent?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
    }

    /**
     * Builds one reactive chain per text field. On every change, each chain writes the trimmed
     * text into the matching address field and maps it to a validity boolean. It then waits for
     * 100 ms without a further change and updates that field's error state on the main thread. The
     * same chain also feeds the combined validity, so it is subscribed twice and its map runs once
     * per subscription.
     */
    private fun bindInputValidation(shouldNotBeEmpty: Boolean) {
        // Without a binding, nothing is rebound and the earlier subscriptions are kept.
        val b = binding ?: return
        // A new binding replaces the subscriptions of the one before.
        pendingActions.clear()

        val nameLayout = b.nameInput
        val nameError = getString(R.string.error_message_field_required)
        val nameEditText = nameLayout.editText
        // A layout without an edit text counts as always valid through Flowable.just(true).
        val nameNotNullObservable = if (nameEditText != null) {
            val nameObservable = RxTextView.textChanges(nameEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.friendlyName = value
                    value.isNotEmpty()
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            // shouldNotBeEmpty decides whether a blank name is flagged as an error.
            val observer = NameValidator(nameEditText, shouldNotBeEmpty, nameLayout, nameError)
            pendingActions.add(nameObservable.subscribe(observer, ErrorLogging))
            // With DROP, values that the combiner is not ready to take are discarded.
            nameObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val phoneLayout = b.phoneInput
        val phoneError = getString(R.string.error_message_invalid_phone)
        val phoneEditText = phoneLayout.editText
        val phoneNotEmptyObservable = if (phoneEditText != null) {
            val phoneObservable = RxTextView.textChanges(phoneEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.phone = value
                    // Phone is the only field with a format check: it must be non-blank and also
                    // pass ConnectivityChecker.isValidPhone.
                    value.isNotEmpty() && ConnectivityChecker.isValidPhone(value)
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            val observer = PhoneValidator(phoneEditText, shouldNotBeEmpty, phoneLayout, phoneError)
            pendingActions.add(phoneObservable.subscribe(observer, ErrorLogging))
            phoneObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val floorLayout = b.floorInput
        val floorError = getString(R.string.error_message_field_required)
        val floorEditText = floorLayout.editText
        val floorNotEmptyObservable = if (floorEditText != null) {
            val floorObservable = RxTextView.textChanges(floorEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.floor = value
                    // Floor, door bell and delivery comments are optional. Their map always yields
                    // true and their validators get validateEmpty false, so they never block the
                    // save or show an error.
                    true
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            val observer = FloorValidator(floorEditText, false, floorLayout, floorError)
            pendingActions.add(floorObservable.subscribe(observer, ErrorLogging))
            floorObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val doorBellLayout = b.nameOfDoorBellInput
        val doorBellError = getString(R.string.error_message_field_required)
        val doorBellEditText = doorBellLayout.editText
        val doorBellNotNullObservable = if (doorBellEditText != null) {
            val doorBellObservable = RxTextView.textChanges(doorBellEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.doorBell = value
                    true
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            // Always built with validateEmpty false, whatever shouldNotBeEmpty is.
            val observer = DoorBellValidator(doorBellEditText, false, doorBellLayout, doorBellError)
            pendingActions.add(doorBellObservable.subscribe(observer, ErrorLogging))
            doorBellObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val deliveryLayout = b.deliveryInstructionsInput
        val deliveryError = getString(R.string.error_message_field_required)
        val deliveryEditText = deliveryLayout.editText
        val deliveryNotNullObservable = if (deliveryEditText != null) {
            val deliveryObservable = RxTextView.textChanges(deliveryEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.deliveryComments = value
                    true
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            val observer = DeliveryInstructionsValidator(deliveryEditText, false, deliveryLayout, deliveryError)
            pendingActions.add(deliveryObservable.subscribe(observer, ErrorLogging))
            deliveryObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val numberLayout = b.numberInput
        val numberError = getString(R.string.error_message_field_required)
        val numberEditText = numberLayout.editText
        val numberNotNullObservable = if (numberEditText != null) {
            val numberObservable = RxTextView.textChanges(numberEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.number = value
                    // With locked fields, each number emission starts a geocode of the whole
                    // address line, and this happens before the debounce. With editable fields,
                    // geocoding waits for the save tap. Because this chain has two subscriptions,
                    // each change reaches this call once per subscription.
                    if (!fieldsEnabled) {
                        showAddressLine(value)
                    }
                    value.isNotEmpty()
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            val observer = NumberValidator(numberEditText, shouldNotBeEmpty, numberLayout, numberError)
            pendingActions.add(numberObservable.subscribe(observer, ErrorLogging))
            numberObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val streetLayout = b.streetInput
        val streetError = getString(R.string.error_message_field_required)
        val streetEditText = streetLayout.editText
        val streetNotNullObservable = if (streetEditText != null) {
            val streetObservable = RxTextView.textChanges(streetEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.street = value
                    value.isNotEmpty()
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            // Street, number, postal code and area all receive shouldNotBeEmpty, so they become
            // required once blank checking is on.
            val observer = StreetValidator(streetEditText, shouldNotBeEmpty, streetLayout, streetError)
            pendingActions.add(streetObservable.subscribe(observer, ErrorLogging))
            streetObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val poCodeLayout = b.poCodeInput
        val poCodeError = getString(R.string.error_message_field_required)
        val poCodeEditText = poCodeLayout.editText
        val poCodeNotNullObservable = if (poCodeEditText != null) {
            val codeObservable = RxTextView.textChanges(poCodeEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.postalCode = value
                    value.isNotEmpty()
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            val observer = PostalCodeValidator(poCodeEditText, shouldNotBeEmpty, poCodeLayout, poCodeError)
            pendingActions.add(codeObservable.subscribe(observer, ErrorLogging))
            codeObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        val areaLayout = b.areaInput
        val areaError = getString(R.string.error_message_field_required)
        val areaEditText = areaLayout.editText
        val areaNotNullObservable = if (areaEditText != null) {
            val areaObservable = RxTextView.textChanges(areaEditText)
                .map { text ->
                    val value = text.toString().trim()
                    address?.area = value
                    value.isNotEmpty()
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
            val observer = AreaValidator(areaEditText, shouldNotBeEmpty, areaLayout, areaError)
            pendingActions.add(areaObservable.subscribe(observer, ErrorLogging))
            areaObservable.toFlowable(BackpressureStrategy.DROP) ?: Flowable.just(true)
        } else {
            Flowable.just(true)
        }

        // The address may be saved only while every field reports a valid value
        val validObservable = Flowable.combineLatest(
            nameNotNullObservable,
            phoneNotEmptyObservable,
            floorNotEmptyObservable,
            doorBellNotNullObservable,
            deliveryNotNullObservable,
            numberNotNullObservable,
            streetNotNullObservable,
            poCodeNotNullObservable,
            areaNotNullObservable,
            Function9Adapter(ValidityCombiner())
        ).observeOn(AndroidSchedulers.mainThread())

        // This flag is shared: a geocode success sets it true, each field change overwrites it
        // with the combined validity below, and geocode or coords errors clear it. The save button
        // only acts while it is true; a new address with locked fields also needs geocoded.
        pendingActions.add(validObservable.subscribe({ coordsResolved = it }, { Timber.e(it) }))
    }

    /**
     * ANDs the nine field results in the order given to combineLatest: name, phone, floor, door
     * bell, comments, number, street, postal code, area. If every field is filled except an empty
     * postal code, p7 is false, so the result and then coordsResolved are false. combineLatest
     * emits only after each source has emitted once.
     */
    class ValidityCombiner : Function9<Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean> {
        override fun invoke(
            s: Boolean,
            p1: Boolean,
            p2: Boolean,
            p3: Boolean,
            p4: Boolean,
            p5: Boolean,
            p6: Boolean,
            p7: Boolean,
            p8: Boolean
        ): Boolean {
            return s && p1 && p2 && p3 && p4 && p5 && p6 && p7 && p8
        }
    }

    /**
     * Shows name errors. With validateEmpty false, a blank name is shown as valid with an empty
     * message; otherwise p1 from the chain decides, using errorMessage. The typeface is reset to
     * the default after each update.
     */
    class NameValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            // The blank test reads the view's current text, not p1.
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Applies the same rule to the phone field, where p1 also carries the isValidPhone result. A
     * non-blank malformed number shows the invalid-phone message even when validateEmpty is false.
     */
    class PhoneValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Used for floor with validateEmpty false and p1 always true, so either branch marks the field
     * valid.
     */
    class FloorValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Used for door bell with validateEmpty false and p1 always true, so the field is always shown
     * as valid.
     */
    class DoorBellValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Used for delivery comments with the same fixed inputs as floor and door bell, so no error is
     * ever shown.
     */
    class DeliveryInstructionsValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Used for street. With validateEmpty true, a blank street gets the required-field message,
     * because p1 is false for empty text.
     */
    class StreetValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Used for the house number, with shouldNotBeEmpty passed as validateEmpty; its chain may also
     * have started a geocode before this runs.
     */
    class NumberValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Used for postal code; the rule matches the street field.
     */
    class PostalCodeValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Used for area, which may hold the city text from renderAddress's fallback; a blank area is
     * flagged only while validateEmpty is true.
     */
    class AreaValidator(
        private val view: TextView,
        private val validateEmpty: Boolean,
        private val layout: TextInputLayout,
        private val errorMessage: String
    ) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            if (view.text.toString().trim().isBlank() && !validateEmpty) {
                InputLayoutHelper.applyValidity(layout, true, "")
            } else {
                InputLayoutHelper.applyValidity(layout, p1, errorMessage)
            }
            view.typeface = Typeface.DEFAULT
        }
    }
}
