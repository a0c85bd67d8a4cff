/*
 * Registers the shared controllers and the data repositories. Koin builds each single lazily, at
 * its first resolution, and reuses it from then on, while a factory builds a new instance on every
 * resolution. Each get() argument is resolved by its constructor parameter's type, so every type a
 * repository needs must be registered in some loaded module.
 */
package di

import com.quavebex.dominos.io.repositories.addresses.AddressesRepository
import com.quavebex.dominos.io.repositories.addresses.stores.StoreRepository
import com.quavebex.dominos.io.repositories.adyen.cards.AdyenCardsRepo
import com.quavebex.dominos.io.repositories.adyen.payment.AdyenPaymentRepository
import com.quavebex.dominos.io.repositories.banners.BannersRepository
import com.quavebex.dominos.io.repositories.downloads.DownloadRepository
import com.quavebex.dominos.io.repositories.game.GameRepository
import com.quavebex.dominos.io.repositories.history.HistoryRepository
import com.quavebex.dominos.io.repositories.invoices.InvoiceRepository
import com.quavebex.dominos.io.repositories.jcc.JccRepository
import com.quavebex.dominos.io.repositories.libra.LibraRepository
import com.quavebex.dominos.io.repositories.loyalty.LoyaltyRepository
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.StoreTimesRepository
import com.quavebex.dominos.io.repositories.menu.MenuRepository
import com.quavebex.dominos.io.repositories.mypos.MyPosRepository
import com.quavebex.dominos.io.repositories.profile.address.ProfileAddressRepository
import com.quavebex.dominos.io.repositories.profile.address.google.GoogleAddressRepository
import com.quavebex.dominos.io.repositories.profile.card.CardRepository
import com.quavebex.dominos.io.repositories.profile.consent.ProfileConsentRepository
import com.quavebex.dominos.io.repositories.profile.coupon.CouponRepository
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import com.quavebex.dominos.io.repositories.profile.info.ProfileRepository
import com.quavebex.dominos.io.repositories.push.PushRepository
import com.quavebex.dominos.io.repositories.sbis.SbisRepository
import com.quavebex.dominos.io.repositories.tracker.TrackerRepository
import controller.UserController
import controllers.BasketController
import controllers.MenuController
import org.koin.dsl.module

/**
 * The shared controllers and every repository, one instance each: screens that read the same
 * repository share its state. The auth repository is one per view-model: each runs only the
 * requests that its own auto sign-in (AuthAction) was for.
 */
val repositoryModules = module {
    // Built with no arguments, so the controllers depend on nothing else in Koin.
    single { MenuController() }
    single { BasketController() }
    single { UserController() }

    // As a factory, every resolution of AuthRepository returns a fresh instance, so state held in
    // one is never seen through another.
    factory { AuthRepository(get()) }
    // Because singles are created lazily, a missing definition for a repository's argument shows
    // up only when that repository is first resolved, not at start.
    single { AddressesRepository(get()) }
    single { StoreRepository(get()) }
    single { AdyenCardsRepo(get()) }
    single { AdyenPaymentRepository(get()) }
    single { BannersRepository(get()) }
    single { DownloadRepository(get()) }
    single { GameRepository(get()) }
    single { HistoryRepository(get()) }
    // Two-argument repositories such as this one resolve both arguments by type; if two parameters
    // share a type, both receive the same instance.
    single { InvoiceRepository(get(), get()) }
    single { JccRepository(get()) }
    single { LibraRepository(get()) }
    single { LoyaltyRepository(get()) }
    single { StoreTimesRepository(get(), get()) }
    single { MenuRepository(get(), get()) }
    single { MyPosRepository(get()) }
    single { ProfileAddressRepository(get(), get()) }
    single { GoogleAddressRepository(get()) }
    single { CardRepository(get()) }
    single { ProfileConsentRepository(get()) }
    single { CouponRepository(get(), get()) }
    single { ProfileDetailRepository(get(), get()) }
    single { ProfileRepository(get()) }
    single { PushRepository(get()) }
    single { SbisRepository(get()) }
    single { TrackerRepository(get()) }
}
