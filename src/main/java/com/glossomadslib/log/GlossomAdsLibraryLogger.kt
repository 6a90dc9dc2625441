package com.glossomadslib.log

import java.io.PrintWriter
import java.io.StringWriter

object GlossomAdsLibraryLogger {
    /**
     * Returns the stack trace of the throwable as text.
     */
    @JvmStatic
    fun printStackTrace(throwable: Throwable): String {
        // Holds the whole trace as printStackTrace writes it, causes included.
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
