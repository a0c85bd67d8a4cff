package utils

/**
 * What this build of the app offers.
 */
object FeatureFlags {
    /** This is the Play store build, not the Huawei AppGallery one. */
    fun isHuaweiBuild(): Boolean = false

    /** The tracker shows the time left until delivery rather than the delivery time itself. */
    fun useDeliveryTime(): Boolean = false

    fun showsLegalNotice(): Boolean = true

    fun showsTerms(): Boolean = true

    fun showsDataPrivacy(): Boolean = true

    fun showsAccountLinks(): Boolean = true

    fun showsAccount(): Boolean = true

    fun showsLoyalty(): Boolean = true

    fun showsTwitter(): Boolean = true

    /** The information tab links to the terms, privacy policy and legal notice. */
    fun isContactEnabled(): Boolean = true

    fun isLegalEnabled(): Boolean = true

    fun isDealsEnabled(): Boolean = true

    /** The profile can be shared. */
    fun isEnabled(): Boolean = true

    fun isAccountLinkingEnabled(): Boolean = false

    /** Social-only accounts: the profile hides the language switch. */
    fun isSocialEnabled(): Boolean = false

    fun isExternalLoginEnabled(): Boolean = false

    fun isOAuthEnabled(): Boolean = false

    /** Privacy and tax builds show the profile's consents without their title. */
    fun isPrivacyEnabled(): Boolean = false

    fun isTaxEnabled(): Boolean = false

    fun isSingleSignOnEnabled(): Boolean = false

    /** The tax settings of the payment calls; this build has none. */
    object TaxConfig {
        fun isEnabled(): Boolean = false

        /** VAT numbers here have a fixed length: 9 characters. */
        fun hasFixedVatLength(): Boolean = true

        /** Pizzas in the basket can be asked for cut in party pieces. */
        fun isPartyCutEnabled(): Boolean = true
    }

    // The market's ways to pay: this one takes cash and credit cards.
    fun isCreditCardMarket(): Boolean = true
    fun isAdyenMarket(): Boolean = false
    fun isEveryPayMarket(): Boolean = false
    fun isEveryPayPosMarket(): Boolean = false
    fun isLibraMarket(): Boolean = false
    fun isJccMarket(): Boolean = false
    fun isCashMarket(): Boolean = false
    fun isCashOnlyMarket(): Boolean = false
    fun isPosAdyenMarket(): Boolean = false
    fun isMposAdyenMarket(): Boolean = false

    /** Prices here are shown as the menu gives them: no tax mode applies. */
    fun isTaxIncluded(): Boolean = false

    fun isTaxExempt(): Boolean = false

    fun isTaxRounded(): Boolean = false

    /** Swapping a default topping does not make an extra one free in this build. */
    fun isAllowChangeEnabled(): Boolean = false

    /** The product sheet shows the product's large image (rather than the small one). */
    fun isImageVariantEnabled(): Boolean = false

    /** The product sheet opens on the size of the default spec. */
    fun isSizesEnabled(): Boolean = true

    fun isDoughEnabled(): Boolean = false

    fun isToppingsEnabled(): Boolean = false

    fun isPanEnabled(): Boolean = false

    /** The inline extra on the product sheet shows its description. */
    fun isInlineAddEnabled(): Boolean = true

    /** Products are placed in their categories by the menu, not by their origin category. */
    fun useCategoryOriginId(): Boolean = false

    /** Sign-up asks for a mobile number. */
    fun isMobileRequired(): Boolean = true

    fun isSocialLoginEnabled(): Boolean = true

    fun isFacebookLoginEnabled(): Boolean = true

    fun isGoogleLoginEnabled(): Boolean = true

    fun isAppleLoginEnabled(): Boolean = true

    /** The sign-up form's social buttons sit in a row (rather than a column). */
    fun shouldAlignSocialRow(): Boolean = true

    fun shouldAlignSocialColumn(): Boolean = false

    /** Addresses here have a postcode, and it is required. */
    fun isPostcodeOptional(): Boolean = false

    fun isPostcodeHidden(): Boolean = false

    fun isPostcodeUnsupported(): Boolean = false

    /** Addresses are a street, a number and a postcode (not a street alone). */
    fun isStreetOnlyAddressing(): Boolean = false
}
