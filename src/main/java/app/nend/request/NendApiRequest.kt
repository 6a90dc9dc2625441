/*
 * Builds and sends JSON API requests. Subclasses supply createRequest. requestJson adds an API
 * key, turns the request into JSON through executeRequest on the main thread, and passes the
 * result to an Http.Request handler for parsing. The shared NetworkChecker is initialized by the
 * first instance that finds it uninitialized, and later supplies the connection type and network
 * state. JsonResponseHandler is a handler base that rejects non-success status codes and hands the
 * body to parseJson.
 */
package app.nend.request

import android.content.Context
import client.RequestClient
import exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ApiResponse
import net.nend.android.NendAdUserFeature
import net.nend.android.internal.utilities.c_2
import net.nend.android.internal.utilities.video.NendVideoAdClientError
import org.json.JSONException
import org.json.JSONObject
import util.EventLogger
import util.Http
import java.lang.ref.WeakReference

abstract class NendApiRequest(context: Context) {

    @JvmField
    protected var requestClient: RequestClient = RequestClient.getInstance(context)
    @JvmField
    protected var contextRef: WeakReference<Context> = WeakReference(context)
    private val networkChecker: NetworkChecker = NetworkChecker.getInstance()
    private var userFeature: NendAdUserFeature? = null

    @JvmField
    protected var lastRequestTime: Long = 0

    init {
        // The singleton is initialized only once, so later instances reuse it without passing
        // their own context.
        if (!networkChecker.isInitialized()) {
            networkChecker.initialize(context)
        }
    }

    fun setUserFeature(feature: NendAdUserFeature?) {
        userFeature = feature
    }

    abstract class JsonResponseHandler<V> : Http.Request<V> {

        override fun getRequestUrl(): String = Nend2EndpointFlavors.API_NEND2

        override fun parseResponse(response: HttpResponse): V {
            val code = response.getStatusCode()
            val rawResponse = response.getBody().stringValue

            // NOTE: レスポンスコードが SUCCESS 以外は Exception 処理
            if (c_2.SUCCESS.a() != code) {
                // The exception carries both the status code and the raw body text.
                throw ApiException(code, rawResponse)
            }

            try {
                return parseJson(JSONObject(rawResponse))
            } catch (e: JSONException) {
                // Malformed JSON surfaces as IllegalArgumentException, not as ApiException.
                throw IllegalArgumentException(e.cause)
            }
        }

        /**
         * A null or empty body becomes "", which JSONObject rejects, and so ends in the
         * IllegalArgumentException above.
         */
        private val ByteArray?.stringValue: String get() = if (this == null || this.isEmpty()) "" else String(this)

        override fun makeResponse(entity: ByteArray): V? {
            // Always returns null, so parsing for this handler goes through parseResponse.
            return null
        }

        protected abstract fun parseJson(json: JSONObject?): V
    }

    protected abstract fun createRequest(type: Int, key: String?, value: String?): RequestBody.Params<*>

    @Throws(ApiException::class)
    protected suspend fun <V : ApiResponse> requestJson(type: Int, key: String?, value: String?, tag: String?, responseHandler: Http.Request<V>): V {
        val context = contextRef.get() ?: throw IllegalStateException("Context is null")
        EventLogger.log("ApiKeyEvent", key)
        val request = createRequest(type, key, value)
        // The !! throws NullPointerException if the key task returns null.
        val apiKey = Http.ApiKeyTask(context).call()!!
        request.commonParams.setApiKey(apiKey)

        // The request JSON is built on the main thread.
        val response = withContext(Dispatchers.Main) {
            executeRequest(context, request, tag)
        }
        EventLogger.log("JsonRequestEvent", response)
        // If the network is inactive, this throws ApiException and lastRequestTime keeps its old
        // value.
        if (!networkChecker.isNetworkActive()) {
            throw ApiException(NendVideoAdClientError.NETWORK_IS_NOT_ACTIVE)
        }
        lastRequestTime = System.currentTimeMillis()
        // The !! throws NullPointerException if the handler task returns null.
        return Http.ResponseTask.create(responseHandler, response).call()!!
    }

    fun executeRequest(context: Context?, request: RequestBody.Params<*>?, tag: String?): JSONObject? {
        // userFeature is null here until setUserFeature has been called.
        return RequestBodyFactory.create(context, request, userFeature, networkChecker.getConnectionType(), tag).toJson()
    }
}
