/*
 * Uploads one local file as a multipart POST to the URL fixed at construction, in a coroutine
 * started on the given context. The response body is expected as a name, a colon, then a path, and
 * the text after the first colon goes to onUploadOK. A body without a colon, an HTTP failure or an
 * exception ends in onUploadNG. Temporary DocShare files are cleared afterwards whatever the
 * outcome.
 */
package jp.ne.melriro.mobile

import android.text.TextUtils
import java.io.File
import java.util.concurrent.TimeUnit
import jp.ne.melriro.data.repository.DocShareFileManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class ImageUploader(private val m_url: String, private val m_listener: ImageUploaderListener?,
                    override val coroutineContext: CoroutineContext) : CoroutineScope {

    companion object {
        private val TAG = "ImageUploader"
    }

    interface ImageUploaderListener {
        fun onUploadOK(url: String)
        fun onUploadNG()
    }

    /**
     * args[0] is a file system path and is the only argument read.
     */
    fun execute(vararg args: String) {
        async(coroutineContext) {
            val fileName = args[0]
            val file: File = File(fileName)
            val body = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file[]",
                            file.name,
                            RequestBody.create(MediaType.parse("image/*"), file))
                    .build()
            val client: OkHttpClient.Builder = OkHttpClient()
                    .newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
            val proxy = AppModule.getProxy()
            if (proxy != null) {
                client.proxy(proxy)
            }
            val builder: Request.Builder = Request.Builder()
            var response: Response? = null
            // Set once the response has been accepted; failures after that point are not reported as NG
            var ret = false
            try {
                builder.url(m_url)
                        .post(body)
                        .addHeader("User-Agent", MainActivity.s_userAgent)
                var locale = AppModule.getAcceptLanguage()
                if (!TextUtils.isEmpty(locale)) {
                    builder.addHeader("Accept-Language", locale!!)
                }
                val request: Request = builder.build()
                if (request.isHttps) {
                    client.sslSocketFactory(AppModule.getSocketFactory(), AppModule.getTrustManager())
                    client.hostnameVerifier(AppModule.getHostnameVerifier())
                }
                response = client.build().newCall(request).execute()
                if (response.isSuccessful) {
                    // img_name:path
                    val res = response.body()!!.string()
                    // Example: the body img1.png:/up/a.png has its colon at index 8, so onUploadOK
                    // gets /up/a.png; since indexOf finds the first colon, any later colons stay
                    // in the path.
                    val pos = res.indexOf(":")
                    if (pos > -1) {
                        ret = true
                        m_listener?.onUploadOK(res.substring(pos + 1))
                    }
                }
            }catch (ex: Exception) {
                Logger.e(TAG, "It failed to ImageUpload. e = " + ex.message)
            }finally {
                //終了処理
                if (!ret) {
                    //Upload NG
                    m_listener?.onUploadNG()
                }
                // This cleanup runs on success and failure alike, but only for paths containing
                // /DocShare, so files elsewhere are left in place.
                if (fileName.contains("/DocShare")) {
                    DocShareFileManager.deleteTmpFileAll()
                }
                builder.delete()
                response?.close()
            }
        }
    }
}
