package di

import analytics.AnalyticsTracker
import app.prefs.AppPreferences
import app.prefs.loggedInStream
import events.EventBus
import io.reactivex.Observable
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import tracking.RequestTracker

/** The app-wide services of the start and the base classes. */
val baseModule = module {
    single { AppPreferences(androidContext()) }
    single<Observable<Boolean>> { get<AppPreferences>().loggedInStream() }
    single { EventBus() }
    single { RequestTracker() }
    single { AnalyticsTracker() }
}

/**
 * Every app-wide Koin module, started by the Application. Each area adds its module here; the
 * per-activity services are in [ScreenModules].
 */
val appModules = listOf(baseModule, networkModules, repositoryModules, authModules, landingModules, menuModules, profileModules, checkoutModules, trackerModules, miscModules)
