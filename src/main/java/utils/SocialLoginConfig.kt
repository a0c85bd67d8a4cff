package utils

/**
 * The sign-in screen's row of three buttons: the first two sign in with a social provider, the
 * third opens the sign-up form. Row and column are the two ways the row can be laid out.
 */
object SocialLoginConfig {
    const val FIRST_PROVIDER = "facebook"
    const val SECOND_PROVIDER = "googleplus"

    fun isSocialLoginEnabled(): Boolean = true

    fun isFirstSocialEnabled(): Boolean = true

    fun isSecondSocialEnabled(): Boolean = true

    fun isThirdSocialEnabled(): Boolean = true

    fun isSocialRowEnabled(): Boolean = true

    fun isSocialColumnEnabled(): Boolean = false
}
