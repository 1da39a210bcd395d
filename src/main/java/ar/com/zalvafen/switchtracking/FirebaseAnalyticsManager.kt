/*
 * Forwards analytics events, user identifiers, parameter bundles, exceptions and log messages
 * through one shared instance to whatever IFirebaseAnalyticsManager is set as listener. While
 * listener is null, every call does nothing. Only trackEvent changes its input before forwarding,
 * shortening long String values.
 */
package ar.com.zalvafen.switchtracking

import android.os.Bundle

class FirebaseAnalyticsManager  {

    companion object {
        val instance = FirebaseAnalyticsManager()
        private const val PARAM_LIMIT = 99
    }


    fun trackEvent(name: String, params: Bundle){

        /*
        Los valores String de los parametros que superan PARAM_LIMIT caracteres se recortan
        antes de enviarse
         */
        for (key in params.keySet()) {
            val value = params[key]
            if (value is String) {
                if (value.length > PARAM_LIMIT) {
                    // Example: a 150-character value is replaced by its first 99 characters, and
                    // the caller's Bundle is changed in place.
                    params.putString(key, value.substring(0, PARAM_LIMIT))
                }
            }
        }

        listener?.trackEvent(name, params)

    }

    fun setUserIdentifier(identifier: String?){
        listener?.setUserIdentifier(identifier)
    }

    fun logParams(params: Bundle){
        listener?.logParams(params)
    }

    fun logException(exception: Exception?){
        listener?.logException(exception)
    }

    fun logMessage(priority: Int, tag: String?, message: String?){
        listener?.logMessage(priority, tag, message)
    }

    var listener: IFirebaseAnalyticsManager? = null

}
