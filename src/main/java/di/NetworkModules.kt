package di

import android.content.Context
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.quavebex.dominos.R
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.network.SessionCookieJar
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** System property that overrides the server address of R.string.api_base_url. */
const val API_BASE_URL_PROPERTY = "api.base.url"

/**
 * The server address: the system property [API_BASE_URL_PROPERTY] when set (tests and the start
 * command set it to the stand-in's port), otherwise R.string.api_base_url.
 */
fun apiBaseUrl(context: Context): String =
    System.getProperty(API_BASE_URL_PROPERTY) ?: context.getString(R.string.api_base_url)

val networkModules = module {
    single<CookieJar> { SessionCookieJar() }
    single { OkHttpClient.Builder().cookieJar(get()).build() }
    single { Gson() }
    single {
        Retrofit.Builder()
            .baseUrl(apiBaseUrl(androidContext()))
            .client(get())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }
    single<ApiInterface> { get<Retrofit>().create(ApiInterface::class.java) }
}
