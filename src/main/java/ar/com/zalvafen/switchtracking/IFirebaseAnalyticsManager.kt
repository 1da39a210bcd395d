/*
 * The receiver contract for FirebaseAnalyticsManager, which passes each call on unchanged except
 * for the String values that trackEvent shortens.
 */
package ar.com.zalvafen.switchtracking

import android.os.Bundle

interface IFirebaseAnalyticsManager {

    fun trackEvent(name: String, params: Bundle)

    fun setUserIdentifier(identifier: String?)

    fun logParams(params: Bundle)

    fun logException(exception: Exception?)

    fun logMessage(priority: Int, tag: String?, message: String?)

}
