/*
 * Binds one shared OrderStatusManager and builds the tracker and history view models from the Koin
 * graph.
 */
package di

import com.quavebex.dominos.ui.main.profile.history.HistoryViewModel
import com.quavebex.dominos.ui.main.tracker.TrackerViewModel
import managers.OrderStatusManager
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The order tracker and the order history. */
val trackerModules = module {
    single { OrderStatusManager() }
    // Each get() is resolved by the constructor parameter's type, so those bindings must be
    // loaded.
    viewModel { TrackerViewModel(androidContext(), get(), get(), get()) }
    viewModel { HistoryViewModel(androidContext(), get(), get(), get()) }
}
