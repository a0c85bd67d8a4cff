package resource

/**
 * The state of one repository request: request is the args it was sent with; data is the accepted
 * reply on success and the args otherwise; error is what made it fail.
 */
class Resource<T>(
    val status: ResourceStatus,
    val request: T?,
    val data: Any? = null,
    val error: Throwable? = null
) {
    fun status(): ResourceStatus = status

    fun request(): T? = request

    fun error(): Throwable? = error
}
