package com.quavebex.dominos.io.models._base

/**
 * Flags every server reply carries. The JSON keys are the field names.
 */
open class BaseResponse {
    var isSuccess: Boolean = false
    var needsManualLogin: Boolean = false
    var needsAutoLogin: Boolean = false
    var showError: Boolean = false
    var showWarning: Boolean = false
    var mustCall: Boolean = false
    var noOrder: Boolean = false
    var visible: String? = null
    var action: String? = null
    var error: ResponseMessage? = null
    var warning: ResponseMessage? = null

    /** True when the reply names an error. */
    val containsError: Boolean
        get() = error != null
}
