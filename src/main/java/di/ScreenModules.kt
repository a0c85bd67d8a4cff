package di

import alerts.DialogHelper
import androidx.appcompat.app.AppCompatActivity
import app.navigation.ScreenNavigator
import dialogs.DialogManager
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The services bound to one activity. Each activity loads its own module in onCreate, overriding
 * the previous activity's (the app starts Koin with overrides allowed).
 */
object ScreenModules {
    fun forActivity(activity: AppCompatActivity): Module = module {
        single { ScreenNavigator(activity.supportFragmentManager) }
        single { DialogHelper(activity) }
        single { DialogManager(activity) }
    }
}
