package text

/** Password rules of the profile form. */
object PasswordValidator {
    /** True when the password holds a character that is neither a letter, a digit nor a space. */
    fun hasSpecialChar(password: String): Boolean = password.any { !it.isLetterOrDigit() && !it.isWhitespace() }
}
