/*
 * Fetches a URL with OkHttp and returns the response body as bytes, or null on any failure. Each
 * request carries the shared user agent and cookie store, plus the proxy, Accept-Language and TLS
 * settings that AppModule supplies. A redirect response is handled by calling getByteArray again
 * on its Location header. That Location is stored so getRedirectUrl can report it afterwards.
 */
package jp.ne.melriro.mobile;

import android.text.TextUtils;

import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
	private static final String TAG = "HttpClient";

	/**
	 * Set only when a redirect is followed; a later call without a redirect leaves the earlier
	 * value in place.
	 */
	private URI m_redirectUrl = null;

	public byte[] getByteArray(String url)
	{
		byte[] resByteArray = null;

		// 新しいリクエストの作成
		Response response = null;
		Request.Builder reqBuilder = null;

		// An IllegalArgumentException or NullPointerException while building the request is
		// logged, and null is returned before any client is built.
		try
		{
			reqBuilder = new Request.Builder()
					.url(url)
					.addHeader("User-Agent", MainActivity.s_userAgent);
		}
		catch (IllegalArgumentException e)
		{
			Logger.e(TAG, e.getMessage());
			return null;
		}
		catch (NullPointerException e)
		{
			Logger.e(TAG, e.getMessage());
			return null;
		}
		// OkHttpClientのビルダーを作成
		OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder()
				.cookieJar(CookieStore.getInstance())
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(15, TimeUnit.SECONDS);

		Proxy proxy = AppModule.getProxy();
		if (proxy != null)
		{
			// プロキシ中
			httpBuilder.proxy(proxy);
		}
		String acceptLang = AppModule.getAcceptLanguage();
		if(!TextUtils.isEmpty(acceptLang))
		{
			reqBuilder.addHeader("Accept-Language", acceptLang);
		}
		Request request = reqBuilder.build();
		try
		{
			// The TLS factory, trust manager and hostname verifier apply only to https requests;
			// these AppModule getters are the source of the NoSuchAlgorithm and KeyManagement
			// exceptions caught below.
			if(request.isHttps())
			{
				// HTTPSの場合はSSLSocketFactoryを設定
				httpBuilder.sslSocketFactory(AppModule.getSocketFactory(), AppModule.getTrustManager());
				httpBuilder.hostnameVerifier(AppModule.getHostnameVerifier());
			}
			// 通信開始
			response = httpBuilder.build().newCall(request).execute();
			// リダイレクトの場合
			if (response.isRedirect())
			{
				String redUrl = response.header("Location");
				if(TextUtils.isEmpty(redUrl))
				{
					Logger.e(TAG,"Redirect NG");
					return resByteArray;
				}
				// The URI is parsed before the follow-up fetch, so a malformed Location ends in
				// URISyntaxException and no second request is made.
				m_redirectUrl = new URI(redUrl);
				resByteArray = getByteArray(redUrl);
			}
			else if (response.isSuccessful())
			{
				// A 2xx body is read as text and turned back into bytes with the platform default
				// charset.
				String str = response.body().string();
				resByteArray = str.getBytes();
			}
			else
			{
				Logger.e(TAG, "response NG");
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger.e(TAG, e.getMessage());
		}
		catch (KeyManagementException e)
		{
			Logger.e(TAG, e.getMessage());
		}
		catch (URISyntaxException e)
		{
			Logger.e(TAG, e.getMessage());
		}
		catch (IOException e)
		{
			Logger.e(TAG, e.getMessage());
		}
		catch (Exception e)
		{
			Logger.e(TAG, e.getMessage());
		}
		finally
		{
			reqBuilder.delete();
			if(response != null){
				response.close();
			}
		}
		return resByteArray;
	}

	URI getRedirectUrl(){
		return m_redirectUrl;
	}
}
