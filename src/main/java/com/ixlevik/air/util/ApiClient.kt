/*
 * Checks whether the internet can be reached in two stages. First it looks for an active Wi-Fi,
 * Ethernet or cellular transport. Then, on a new thread, it sends GET requests to five public
 * hosts one after another and stops at the first good reply. The answer comes through
 * Callback.onResult: with no network it is called at once on the caller's thread, and otherwise
 * from Retrofit's response callbacks.
 */
package com.ixlevik.air.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.transmit.Logger
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import java.util.concurrent.TimeUnit

class ApiClient {

    companion object {

        /**
         * Each timeout is 5 seconds, and callTimeout limits each whole call to 5 seconds. Five
         * unanswered hosts can therefore take about 25 seconds. The snake_case Gson policy has no
         * effect on the raw ResponseBody pings.
         */
        private fun createRetrofit(): Retrofit {
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()

            val okHttpBuilder = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .callTimeout(5, TimeUnit.SECONDS)

            // Retrofit needs a base URL, but the absolute URLs on PingService replace it.
            return Retrofit.Builder()
                .baseUrl("https://api.airmonitor.example/v1/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpBuilder.build())
                .build()
        }

        fun checkConnection(context: Context, callback: Callback) {
            if (isNetworkAvailable(context)) {
                // A new Retrofit instance and new calls are built on every check. A Retrofit Call
                // can run only once, so the list cannot be reused.
                Thread(Runnable {
                    val retrofit = createRetrofit()
                    // The hosts are tried in this list's order, not in the order declared in the
                    // interface.
                    val calls = listOf(
                        retrofit.create(PingService::class.java).bing(),
                        retrofit.create(PingService::class.java).google(),
                        retrofit.create(PingService::class.java).baidu(),
                        retrofit.create(PingService::class.java).apple(),
                        retrofit.create(PingService::class.java).yahoo(),
                    )
                    var index = 0
                    // Try each host in turn until one answers or the list runs out
                    pingCall(calls[index], object : Callback {
                        // Trace: when host 0 fails, index becomes 1 and the same callback pings
                        // the next host. If the first two fail and the third answers, the result
                        // is true after three requests. The last host's result is passed on as it
                        // is, so all five failing gives false.
                        override fun onResult(isResponsesFound: Boolean) {
                            if (index == calls.size - 1) {
                                callback.onResult(isResponsesFound)
                            } else if (isResponsesFound) {
                                callback.onResult(isResponsesFound)
                            } else {
                                // Passing this reuses the same anonymous callback, so every step
                                // shares one index counter.
                                index++
                                pingCall(calls[index], this)
                            }
                        }
                    })
                }).start()
            } else {
                callback.onResult(false)
            }
        }

        /**
         * Reports true only for a 2xx status with a non-null body. Other statuses, a null body, a
         * network error or a timeout report false.
         */
        fun pingCall(call: Call<ResponseBody>, callback: Callback) {
            call.enqueue(object : retrofit2.Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        if (responseBody != null) {
                            // Logs the body object's toString, not the content it holds.
                            Logger.log(this, responseBody.toString())
                            callback.onResult(true)
                            return
                        }
                    }
                    callback.onResult(false)
                }

                override fun onFailure(call: Call<ResponseBody>, exception: Throwable) {
                    callback.onResult(false)
                }
            })
        }

        /**
         * Each method targets an absolute URL and ignores the base URL.
         */
        interface PingService {

            @GET("https://google.com")
            fun google(): Call<ResponseBody>

            @GET("https://apple.com")
            fun apple(): Call<ResponseBody>

            @GET("https://bing.com")
            fun bing(): Call<ResponseBody>

            @GET("https://baidu.com")
            fun baidu(): Call<ResponseBody>

            @GET("https://yahoo.com")
            fun yahoo(): Call<ResponseBody>

        }

        /**
         * Having a transport only shows that a link exists. checkConnection adds real requests to
         * confirm that hosts answer.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // With no active network the capabilities are null, and the method falls through
                // to false.
                val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                }
            } else {
                // Before Android Q, the check uses the older NetworkInfo connected-or-connecting
                // state.
                return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnectedOrConnecting
            }

            return false
        }

        /**
         * isResponsesFound is true only when some host answered with a 2xx status and a body.
         */
        interface Callback {
            fun onResult(isResponsesFound: Boolean)
        }
    }
}
