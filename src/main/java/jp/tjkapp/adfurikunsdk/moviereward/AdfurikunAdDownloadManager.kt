/*
 * Downloads ad files over HTTP into an app cache directory and keeps a list of files that are
 * ready to show. startDownload names the target file with the URL-safe Base64 of the URL plus the
 * URL's extension, then starts a DownloadImageTask thread. That thread trims the cache, skips the
 * network when the file already exists, or else streams the body into the file, and finally
 * reports a Response to the Listener. Cached or freshly written files go into prepareAdList, which
 * setupValidAdCache also fills from disk. init sets the listener before any download, and destroy
 * clears this shared state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Build
import android.util.Base64
import com.glossomadslib.log.GlossomAdsLibraryLogger
import com.glossomadslib.network.TLSSocketFactory
import org.json.JSONException
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class AdfurikunAdDownloadManager {

    private var url: String = ""
    private var cacheDirPath: String = ""
    /**
     * Target file of the latest startDownload; the download thread writes to it, and isDownloaded
     * tests it.
     */
    private var filePath: File? = null
    private var listener: Listener? = null
    private var downloadTask: DownloadImageTask? = null
    /**
     * Files confirmed present, in the order confirmed; filled by the download thread and
     * setupValidAdCache, emptied only by destroy.
     */
    val prepareAdList: ArrayList<File> = arrayListOf()

    /**
     * Makes sure the cache directory exists and records its absolute path for setupValidAdCache;
     * the result of mkdirs is ignored.
     */
    fun createAdDownloadPath() {
        val dir = getCacheDirectory()
        if (!dir.exists()) {
            dir.mkdirs()
        }
        cacheDirPath = dir.absolutePath
    }

    // キャッシュが上限を超えていれば先頭のファイルを1件削除
    fun deleteAdCache() {
        try {
            getCacheDirectory().listFiles()?.let {
                // With MAXIMUM_AD_CACHE at 20, a directory of 21 files loses one; each call
                // removes at most one file, and listFiles gives no ordering guarantee, so first()
                // is just whichever entry comes first.
                if (it.size > MAXIMUM_AD_CACHE) {
                    it.first()?.let { file ->
                        file.delete()
                    }
                }
            }
        } catch (e: Exception) {
            // no-op
        }
    }

    /**
     * Deletes the first listed cache file and checks again while FileUtil.dataFreeSpace is at most
     * contentsSize; it stops once space exceeds contentsSize, the directory is empty, or a delete
     * fails.
     */
    fun deleteAdCacheNotEnoughMemory(contentsSize: Long) {
        if (FileUtil.dataFreeSpace <= contentsSize) {
            try {
                getCacheDirectory().listFiles()?.let {
                    it.first()?.let { file ->
                        // Goes on only while a file could be deleted, so it can't recurse forever.
                        if (file.delete()) {
                            deleteAdCacheNotEnoughMemory(contentsSize)
                        }
                    }
                }
            } catch (e: Exception) {
                // no-op
            }
        }
    }

    /**
     * With the listener cleared, a download still running finishes without a callback; interrupt
     * only sets the thread's interrupt flag.
     */
    fun destroy() {
        prepareAdList.clear()
        filePath = null
        listener = null
        downloadTask?.interrupt()
        downloadTask = null
    }

    fun init(listener: Listener?) {
        this.listener = listener
        createAdDownloadPath()
    }

    /**
     * True only when filePath is set and names an existing regular file; download() uses this to
     * skip the network.
     */
    val isDownloaded: Boolean
        get() {
            filePath?.let {
                return it.isFile
            }
            return false
        }

    /**
     * Builds the same file name as startDownload, so a URL fetched before maps to the same file;
     * it only checks the disk and never starts a download.
     */
    fun setupValidAdCache(imageUrl: String) : Boolean {
        createAdDownloadPath()
        val extension = getFileExtensionSuffix(imageUrl)
        val base64SavePath = Base64.encodeToString(imageUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val cacheFile = File("$cacheDirPath/$base64SavePath.$extension")
        return if (cacheFile.isFile) {
            prepareAdList.add(cacheFile)
            true
        } else {
            false
        }
    }

    fun startDownload(url: String) {
        this.url = url
        val dir = getCacheDirectory()
        if (!dir.exists()) {
            dir.mkdirs()
        }
        createAdDownloadPath()
        cacheDirPath = dir.absolutePath
        val extension = getFileExtensionSuffix(url)
        val base64SavePath = Base64.encodeToString(url.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        // Same directory as cacheDirPath; a URL without an extension yields a name ending in a
        // dot.
        filePath = File("$dir/$base64SavePath.$extension")
        downloadTask = DownloadImageTask()
        // The thread reads the url and filePath fields when it runs, so they must be set before
        // start.
        downloadTask?.start()
    }

    inner class DownloadImageTask : Thread() {

        private var startTime: Long = 0

        private fun download() {
            startTime = System.currentTimeMillis()
            var inputStream: InputStream? = null
            var bufferReader: BufferedReader? = null
            var bufferedInputStream: BufferedInputStream? = null
            var bufferedOutputStream: BufferedOutputStream? = null
            val response = Response()
            response.contentsUrl = url
            var conn: HttpURLConnection? = null

            try {
                deleteAdCache()
                // An existing file counts as cached, and no request is made.
                if (!isDownloaded) {
                    if (AdfurikunSdk.isConnected()) {
                        val urlData = URL(url)

                        conn = urlData.openConnection() as HttpURLConnection
                        // Both timeouts are 1000 * 20, which HttpURLConnection takes as
                        // milliseconds, so 20 seconds each.
                        conn.readTimeout = READ_TIMEOUT_SEC
                        conn.connectTimeout = CONNECTION_TIMEOUT_SEC
                        conn.doInput = true
                        conn.instanceFollowRedirects = true

                        // Only for https on API levels below 22 does the connection get a
                        // TLSSocketFactory.
                        if ("https" == urlData.protocol && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            (conn as HttpsURLConnection).sslSocketFactory = TLSSocketFactory()
                        }
                        conn.connect()

                        response.responseCode = conn.responseCode
                        response.contentsSize = conn.contentLength
                        // Frees space before writing, using the length the server advertised.
                        deleteAdCacheNotEnoughMemory(response.contentsSize.toLong())

                        inputStream = conn.inputStream
                        bufferedInputStream = BufferedInputStream(inputStream)

                        // バッファサイズはコンテンツ1MBあたり1KB（最低1KB）
                        var downloadMB = conn.contentLength / (1024 * 1024)
                        // For example 3.5 MB gives 3 and a 3072-byte buffer, while 500 KB or an
                        // unknown length of -1 gives 0, raised to 1 for 1024 bytes.
                        if (downloadMB == 0) {
                            downloadMB = 1
                        }
                        bufferedOutputStream = BufferedOutputStream(FileOutputStream(filePath))
                        while (true) {
                            val buffer: ByteArray = ByteArray(downloadMB * 1024)
                            // read returns -1 at end of stream, which ends the loop.
                            val length = bufferedInputStream?.read(buffer) ?: 0
                            if (length > 0) {
                                bufferedOutputStream.write(buffer, 0, length)
                            } else {
                                break
                            }
                        }
                        bufferedOutputStream.flush()
                        // Taken from the header, not counted from bytes written; -1 for an unknown
                        // length is clamped to 0 below.
                        response.downloadedContentsSize = conn.contentLength
                        response.isSuccess = true
                    } else {
                        // Offline: reports 503 with NETWORK_OFFLINE and writes no file.
                        response.responseCode = HttpURLConnection.HTTP_UNAVAILABLE
                        response.errorMessage = NETWORK_OFFLINE
                    }
                } else {
                    response.isCached = true
                }
            } catch (e: SocketTimeoutException) {
                response.errorMessage = NETWORK_TIMEOUT
            } catch (e: StackOverflowError) {
                response.errorMessage = e.message ?: ""
            } catch (e: OutOfMemoryError) {
                response.errorMessage = e.message ?: ""
            } catch (e: Exception) {
                // The stack trace text is kept unless the server's error body can be read instead.
                response.errorMessage = GlossomAdsLibraryLogger.printStackTrace(e)
                conn?.apply {
                    try {
                        response.downloadedContentsSize = contentLength
                        response.responseCode = responseCode
                        val error = StringBuilder()
                        // errorStream can be null, and then InputStreamReader throws, which the
                        // inner catch records.
                        bufferReader = BufferedReader(
                            InputStreamReader(errorStream)
                        )
                        var line: String? = bufferReader?.readLine()
                        while (line != null) {
                            error.append(line)
                            line = bufferReader?.readLine()
                        }
                        response.errorMessage = error.toString()
                    } catch (e1: Exception) {
                        response.errorMessage = GlossomAdsLibraryLogger.printStackTrace(e1)
                    } finally {
                        bufferReader?.close()
                    }
                }
            } finally {
                // Runs on every path, so streams and the connection are released even after an
                // Error.
                inputStream?.close()
                bufferedInputStream?.close()
                bufferedOutputStream?.close()
                conn?.disconnect()
            }

            // Elapsed time is in seconds as a float.
            response.elapsedTime = (System.currentTimeMillis() - startTime) / 1000f
            if (response.downloadedContentsSize < 0) {
                response.downloadedContentsSize = 0
            }
            if (response.downloadedContentsSize > 0) {
                // Megabytes per second: 2,097,152 bytes in 0.5 s gives 2 / 0.5 = 4.0; with an
                // elapsed time of 0 the float division yields Infinity.
                val downloadedVolume = response.downloadedContentsSize / 1024f / 1024f
                response.downloadSpeed = downloadedVolume * (1 / response.elapsedTime)
            }

            if (response.isCached || response.isSuccess) {
                filePath?.let { prepareAdList.add(it) }
            } else {
                // A download that failed partway leaves a truncated file, which isDownloaded
                // would take for a cached ad.
                filePath?.delete()
            }
            // Called on the download thread; a JSONException from it leaves run after the finally
            // clears downloadTask.
            listener?.onDownloadFinish(response)
        }

        override fun run() {
            try {
                download()
            } finally {
                // Clears the reference whether download() returns or throws.
                downloadTask = null
            }
        }
    }

    interface Listener {
        @Throws(JSONException::class)
        fun onDownloadFinish(response: Response)
    }

    /**
     * responseCode stays -1 unless a code was read or the offline case set 503.
     */
    data class Response(
        var isSuccess: Boolean = false,
        var isCached: Boolean = false,
        var responseCode: Int = -1,
        var contentsUrl: String = "",
        var contentsSize: Int = 0,
        var downloadedContentsSize: Int = 0,
        var elapsedTime: Float = 0.0f,
        var downloadSpeed: Float = 0.0f,
        var errorMessage: String = ""
    )

    companion object {

        const val NETWORK_OFFLINE: String = "network is offline"
        const val NETWORK_TIMEOUT: String = "network is timeout"

        const val CONNECTION_TIMEOUT_SEC: Int = 1000 * 20
        const val READ_TIMEOUT_SEC: Int = 1000 * 20

        /**
         * deleteAdCache removes a file only when the count exceeds this.
         */
        const val MAXIMUM_AD_CACHE: Int = 20

        @JvmStatic
        private fun getCacheDirectory(): File {
            val filePath = StringBuilder()
            try {
                val appInfo = AdfurikunSdk.getAppInfo()

                filePath.append(appInfo?.cachePath)
                filePath.append("/")
                filePath.append("adfurikun")
                filePath.append("/")
                filePath.append("rewardad")
                filePath.append("/")
            } catch (e: Exception) {
                // no-op
            }
            return File(filePath.toString())
        }

        @JvmStatic
        fun deleteAdCacheAll() {
            try {
                getCacheDirectory().listFiles()?.let {
                    for (file in it) {
                        if (!file.delete()) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // no-op
            }
        }

        @JvmStatic
        fun getFileExtensionSuffix(fileName: String?): String {
            var extension = ""
            if (!fileName.isNullOrBlank()) {
                // Only the last path segment, without query or fragment, can hold the extension.
                val lastSegment = fileName.substringBefore('?').substringBefore('#').substringAfterLast('/')
                val dotPosition: Int = lastSegment.lastIndexOf(".")
                if (dotPosition != -1) {
                    extension = lastSegment.substring(dotPosition + 1)
                }
            }
            return extension
        }
    }
}
