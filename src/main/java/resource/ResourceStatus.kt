/*
 * The three states a repository request can be in.
 */
package resource

enum class ResourceStatus {
    LOADING, SUCCESS, FAILED
}
