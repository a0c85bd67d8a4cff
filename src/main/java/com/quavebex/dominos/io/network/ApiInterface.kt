/*
 * Describes the server calls as Retrofit methods: each annotation gives the HTTP verb and relative
 * path, while @Query, @Path, @Body and @Url fill in the URL and payload, and Retrofit builds the
 * implementation at runtime. Every call except checkout returns a Deferred, which relies on a
 * coroutine call adapter on the Retrofit instance and must be awaited; checkout is a suspend
 * function that returns its reply directly. Several calls share one path and differ only by verb,
 * such as profile, profile/addresses and invoices.
 */
package com.quavebex.dominos.io.network

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.address.MyAddressesResponse
import com.quavebex.dominos.io.models.address.stores.StoresResponse
import com.quavebex.dominos.io.models.address.stores.StoresTimeResponse
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.auth.SignInResponse
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.auth.SocialSignInRequest
import com.quavebex.dominos.io.models.auth.SocialSignResponse
import com.quavebex.dominos.io.models.auth.SocialSignUpRequest
import com.quavebex.dominos.io.models.auth.ValidateAuthRequest
import com.quavebex.dominos.io.models.auth.VerifyRequest
import com.quavebex.dominos.io.models.banners.BannersResponse
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.models.game.GameCodeRequest
import com.quavebex.dominos.io.models.game.GameResponse
import com.quavebex.dominos.io.models.google.GoogleResponse
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.io.models.history.ReorderRequest
import com.quavebex.dominos.io.models.history.ReorderResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyCountersResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyHistoryResponse
import com.quavebex.dominos.io.models.loyalty.LoyaltyReferralResponse
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.profile.AddEveryPayCardRequest
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.io.models.profile.ProfileAddCardResponse
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileAddressesListResponse
import com.quavebex.dominos.io.models.profile.ProfileCouponResponse
import com.quavebex.dominos.io.models.profile.ProfileDeleteAddressResponse
import com.quavebex.dominos.io.models.profile.ProfileDeleteResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateResponse
import com.quavebex.dominos.io.models.profile.ProfileStoreCoordRequest
import com.quavebex.dominos.io.models.profile.StoreByCoords
import com.quavebex.dominos.io.models.tracker.OrderResponse
import com.quavebex.dominos.io.models.web.WebLawsResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The app's server. Paths are relative to the base URL set in the network module; the session
 * travels as a cookie.
 */
interface ApiInterface {

    // Auth
    @POST("auth/auto-sign-in")
    fun autoSignInAsync(): Deferred<AutoSignInResponse>

    /**
     * Posts the ValidateAuthRequest; the reply is an AuthResponse, the type shared with
     * forgot-password, sign-up, resend and social sign-in.
     */
    @POST("auth/validate")
    fun validateAuthAsync(@Body request: ValidateAuthRequest): Deferred<AuthResponse>

    /**
     * Unlike the other password calls, sign-in replies with its own SignInResponse type.
     */
    @POST("auth/sign-in")
    fun signInAsync(@Body request: SignInRequest): Deferred<SignInResponse>

    /**
     * Posts the forgot-password body; the reply is a plain AuthResponse.
     */
    @POST("auth/forgot-password")
    fun forgotPasswordAsync(@Body request: ForgotPasswordRequest): Deferred<AuthResponse>

    /**
     * Posts the model SignUpRequest, not the repository class of the same simple name.
     */
    @POST("auth/sign-up")
    fun signUpAsync(@Body request: SignUpRequest): Deferred<AuthResponse>

    /**
     * Posts a VerifyRequest to resend-verification and parses an AuthResponse.
     */
    @POST("auth/resend-verification")
    fun resendVerificationAsync(@Body request: VerifyRequest): Deferred<AuthResponse>

    @GET("auth/consent")
    fun getConsentAsync(@Query("case") case: String?): Deferred<ConsentResponse>

    /**
     * provider replaces {provider} and is URL-encoded, so a provider of "x" gives
     * auth/social/x/sign-in.
     */
    @POST("auth/social/{provider}/sign-in")
    fun socialSignInAsync(@Path("provider") provider: String, @Body credentials: SocialSignInRequest): Deferred<AuthResponse>

    /**
     * Same path pattern as social sign-in, but the reply is a SocialSignResponse.
     */
    @POST("auth/social/{provider}/sign-up")
    fun socialSignUpAsync(@Path("provider") provider: String, @Body credentials: SocialSignUpRequest): Deferred<SocialSignResponse>

    // Menu and store times
    @GET("menu")
    fun getMenuAsync(@Query("storeId") storeId: String?, @Query("addressId") addressId: String?, @Query("serviceType") serviceType: String?): Deferred<Menu>

    /**
     * Delivery takes both ids; a null one is simply dropped from the query.
     */
    @GET("stores/times/delivery")
    fun getDeliveryStoreTimesAsync(@Query("addressId") addressId: String?, @Query("storeId") storeId: String?): Deferred<StoresTimeResponse>

    /**
     * Carry-out times take the store only, so no addressId is sent.
     */
    @GET("stores/times/carry-out")
    fun getCarryOutStoreTimesAsync(@Query("storeId") storeId: String?): Deferred<StoresTimeResponse>

    // Basket and orders
    @POST("basket/calculate")
    fun calculateAsync(@Body request: Basket): Deferred<CalculatedResponse>

    /**
     * Posts the same Basket model as calculate but replies with a CreatedOrder.
     */
    @POST("basket/checkout")
    fun checkoutAsync(@Body request: Basket): Deferred<CreatedOrder>

    /**
     * A third Basket post, this one replying with UpSellCheckOutResponse.
     */
    @POST("basket/checkout-upsell")
    fun checkoutUpSellAsync(@Body request: Basket): Deferred<UpSellCheckOutResponse>

    /**
     * Takes no parameters and parses the reply as OrderResponse.
     */
    @GET("orders/status")
    fun getOrderStatusAsync(): Deferred<OrderResponse>

    /**
     * Typed only as BaseResponse, so callers get just what BaseResponse declares.
     */
    @GET("orders/active")
    fun getActiveOrdersAsync(): Deferred<BaseResponse>

    /**
     * Lacks the Async suffix yet returns a Deferred like the rest, so it must still be awaited.
     */
    @GET("orders/history")
    fun getLastOrders(): Deferred<HistoryResponse>

    /**
     * Also unsuffixed and Deferred; posts the ReorderRequest and parses a ReorderResponse.
     */
    @POST("orders/reorder")
    fun reorder(@Body request: ReorderRequest): Deferred<ReorderResponse>

    // Profile
    @GET("profile")
    fun getProfileDetailAsync(): Deferred<ProfileDetailResponse>

    /**
     * PUT on the same path the profile GET reads, sending a ProfileDetailUpdateRequest.
     */
    @PUT("profile")
    fun profileDetailUpdateAsync(@Body request: ProfileDetailUpdateRequest): Deferred<ProfileDetailUpdateResponse>

    /**
     * DELETE on profile with no body and no parameters.
     */
    @DELETE("profile")
    fun deleteProfileAsync(): Deferred<ProfileDeleteResponse>

    /**
     * The reply's coupon list and its entries may each be null.
     */
    @GET("profile/coupons")
    fun getCouponsAsync(): Deferred<ProfileCouponResponse>

    /**
     * Lists pages; separate from the single legal page fetched by key.
     */
    @GET("pages")
    fun getPagesAsync(): Deferred<PagesResponse>

    /** A legal page by its key (legal_notice, data_privacy, t_c). */
    @GET("pages/laws")
    fun getWebLawsAsync(@Query("key") key: String): Deferred<WebLawsResponse>

    // Addresses and stores
    @GET("addresses")
    fun getMyAddressesAsync(): Deferred<MyAddressesResponse>

    /**
     * A null storeId drops the query parameter altogether.
     */
    @GET("stores")
    fun getStoresAsync(@Query("storeId") storeId: String?): Deferred<StoresResponse>

    /**
     * Messages path with no store segment and no parameters.
     */
    @GET("stores/messages")
    fun getStoreMessagesAsync(): Deferred<BaseResponse>

    @GET("stores/{storeId}/messages")
    fun getStoresMessagesAsync(@Path("storeId") storeId: String?): Deferred<BaseResponse>

    /**
     * GET on profile/addresses; the DELETE, POST and PUT below share this path.
     */
    @GET("profile/addresses")
    fun getProfileAddressesAsync(): Deferred<ProfileAddressesListResponse>

    @HTTP(method = "DELETE", path = "profile/addresses", hasBody = true)
    fun deleteProfileAddressesAsync(@Body request: ProfileAddress): Deferred<ProfileDeleteAddressResponse>

    /**
     * POST adds the address; the reply is only a ProfileResponse.
     */
    @POST("profile/addresses")
    fun addProfileAddressesAsync(@Body request: ProfileAddress): Deferred<ProfileResponse>

    /**
     * PUT sends the changed address, with the same reply type as add.
     */
    @PUT("profile/addresses")
    fun updateProfileAddressesAsync(@Body request: ProfileAddress): Deferred<ProfileResponse>

    /**
     * Posts coordinates; StoreByCoords.hasStore tells whether a store serves them.
     */
    @POST("stores/by-coordinates")
    fun getStoresByCoordinatesAsync(@Body request: ProfileStoreCoordRequest): Deferred<StoreByCoords>

    /**
     * Follows the form of Google's Geocoding API; latlng is "lat,lng" text and key the API key.
     */
    @GET("geocode/json")
    fun placeFromLatLngAsync(@Query("latlng") latlng: String?, @Query("key") key: String?, @Query("language") language: String?): Deferred<GoogleResponse>

    /**
     * Same endpoint, looked up by address text instead of coordinates.
     */
    @GET("geocode/json")
    fun placeFromAddressAsync(@Query("address") address: String?, @Query("key") key: String?, @Query("language") language: String?): Deferred<GoogleResponse>

    // Payments
    @POST("payments/adyen")
    suspend fun checkout(@Body request: Map<String, String>): BaseResponse

    /**
     * tax is a required, non-null query value here, unlike the nullable ones above.
     */
    @GET("payments/everypay")
    fun getEveryPayPaymentMethodsAsync(@Query("tax") tax: String): Deferred<EveryPayPaymentMethodsResponse>

    @DELETE("payments/everypay/{id}")
    fun deleteProfilePayPaymentMethodAsync(@Path("id") id: String?): Deferred<BaseResponse>

    /**
     * Sends tax in the query and the card in the body of one request.
     */
    @POST("payments/everypay")
    fun addEveryPayPaymentMethodsAsync(@Query("tax") tax: String, @Body request: AddEveryPayCardRequest): Deferred<ProfileAddCardResponse>

    /**
     * GET with tax; the reply is typed only as BaseResponse.
     */
    @GET("payments/braintree/token")
    fun generateBraintreeTokenAsync(@Query("tax") tax: String): Deferred<BaseResponse>

    // Invoices
    @GET("invoices")
    fun getCustomerInvoicesAsync(): Deferred<InvoiceResponse>

    /**
     * POST adds an invoice; all four invoice calls reply with InvoiceResponse.
     */
    @POST("invoices")
    fun addCustomerInvoiceAsync(@Body invoice: Invoice): Deferred<InvoiceResponse>

    /**
     * PUT edits an invoice using the same Invoice body.
     */
    @PUT("invoices")
    fun editCustomerInvoiceAsync(@Body invoice: Invoice): Deferred<InvoiceResponse>

    @HTTP(method = "DELETE", path = "invoices", hasBody = true)
    fun deleteCustomerInvoiceAsync(@Body invoice: Invoice): Deferred<InvoiceResponse>

    // Loyalty
    @GET("loyalty/counters")
    fun getLoyaltyCountersAsync(): Deferred<LoyaltyCountersResponse>

    /**
     * Takes no parameters and parses a LoyaltyHistoryResponse.
     */
    @GET("loyalty/history")
    fun getLoyaltyHistoryAsync(): Deferred<LoyaltyHistoryResponse>

    /**
     * Takes no parameters and parses a LoyaltyReferralResponse.
     */
    @GET("loyalty/referral-code")
    fun getLoyaltyReferralCodeAsync(): Deferred<LoyaltyReferralResponse>

    // Game, banners, push, downloads
    @POST("game/play")
    fun playGameAsync(@Body request: GameCodeRequest): Deferred<GameResponse>

    /**
     * Takes nothing and parses the reply as BannersResponse.
     */
    @GET("banners")
    fun getBannersAsync(): Deferred<BannersResponse>

    /**
     * The converter writes the string map as the request body.
     */
    @POST("push/register")
    fun registerDeviceAsync(@Body request: Map<String, String>): Deferred<BaseResponse>

    @Streaming
    @GET
    fun download(@Url url: String?): Deferred<Response<ResponseBody>>
}
