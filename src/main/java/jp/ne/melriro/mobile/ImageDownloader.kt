/*
 * Downloads one URL with OkHttp in a coroutine started on the given context, then passes the body
 * bytes to DocShareFileManager as a PDF or an image, chosen by a request code. The client uses the
 * shared cookie store, an optional proxy and 15-second timeouts. TLS settings are added only after
 * the built request proves to be HTTPS. Once the try block is entered, a non-null listener hears
 * either OK or NG from the finally block, and the response is closed there.
 */
package jp.ne.melriro.mobile

import android.text.TextUtils
import java.io.IOException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import jp.ne.melriro.data.repository.DocShareFileManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ImageDownloader(private val m_listener: ImageDownloaderListener?,
                      override val coroutineContext: CoroutineContext) : CoroutineScope {

    companion object {
        private val TAG = ImageDownloader::class.simpleName
    }

    /**
     * Both callbacks receive the requestCode given as the second execute argument.
     */
    interface ImageDownloaderListener {
        fun onDownloadOK(requestCode: String, uri: String?)
        fun onDownloadNG(requestCode: String)
    }

    /**
     * Expects args as url, requestCode and an optional target path; with fewer than two arguments
     * the indexing throws before the try block, so no callback fires.
     */
    fun execute(vararg args: String) {
        async(coroutineContext) {
            val url = args[0]
            val requestCode = args[1]
            // Only the PDF branch writes to this path, yet onDownloadOK reports it for images too,
            // so there it is whatever the caller passed, possibly null.
            var reqPath: String? =
                    if (args.size >= 3) {
                        args[2]
                    }else {
                        null
                    }
            var ret: Boolean = false //Download ok = true, ng = false
            val client: OkHttpClient.Builder = OkHttpClient()
                    .newBuilder()
                    .cookieJar(CookieStore.getInstance() as CookieJar)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
            val proxy = AppModule.getProxy()
            if (proxy != null) {
                client.proxy(proxy)
            }
            val builder: Request.Builder = Request.Builder()
            var response: Response? = null
            try {
                builder.url(url)
                        .addHeader("User-Agent", MainActivity.s_userAgent)
                var locale = AppModule.getAcceptLanguage()
                if (!TextUtils.isEmpty(locale)) {
                    builder.addHeader("Accept-Language", locale!!)
                }
                val request: Request = builder.build()
                // The HTTPS check needs the finished request, so the socket factory and hostname
                // verifier go onto the client builder after builder.build() and before
                // client.build() on the call line.
                if (request.isHttps) {
                    client.sslSocketFactory(AppModule.getSocketFactory(), AppModule.getTrustManager())
                    client.hostnameVerifier(AppModule.getHostnameVerifier())
                }
                response = client.build().newCall(request).execute()
                if (response.isSuccessful) {
                    // Any other request code leaves ret false, so even a successful HTTP response
                    // ends in onDownloadNG.
                    when (requestCode) {
                        "requestCodePdf" -> {
                            ret = DocShareFileManager.writePdfFile(reqPath, response.body()!!.bytes())
                        }
                        "requestCodeImage" -> {
                            ret = DocShareFileManager.writeImageFile(response.body()!!.bytes())
                        }
                    }
                }else {
                    Logger.e(TAG, "response NG")
                }
            }catch (en: NoSuchAlgorithmException) {
                Logger.e(TAG, "It failed to ImageDownload. e = " + en.message)
            }catch (ek: KeyManagementException) {
                Logger.e(TAG, "It failed to ImageDownload. e = " + ek.message)
            }catch (ei: IOException) {
                Logger.e(TAG, "It failed to ImageDownload. e = " + ei.message)
            }catch (e: Exception) {
                Logger.e(TAG, "It failed to ImageDownload. e = " + e.message)
            }finally {
                //終了処理
                if (m_listener != null) {
                    // ret is true only when a write helper reported success; HTTP errors, any
                    // caught exception and an unknown request code all end on the NG path.
                    if (ret) {
                        //Download OK
                        m_listener.onDownloadOK(requestCode, reqPath)
                    }else {
                        //Download NG
                        m_listener.onDownloadNG(requestCode)
                    }
                }
                builder.delete()
                response?.close()
            }
        }
    }
}
