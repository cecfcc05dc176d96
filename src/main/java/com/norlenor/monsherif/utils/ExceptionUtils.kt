/*
 * Reports an exception as soon as an instance is constructed: init prints the exception's class
 * and message, dumps its stack trace, then forwards it to Crashlytics, and any failure along the
 * way is swallowed.
 */
package com.norlenor.monsherif.utils

import com.crashlytics.android.Crashlytics

class ExceptionUtils(exceptionArgument: Exception) { //appelé quand une exception est détectée pour générer un certain nombre d'informations
    init {
        try {
            val s = "\"Une erreur est apparue\n" +
                    "                                       dans la classe ${exceptionArgument.javaClass}\n" +
                    "                                       avec la description : ${exceptionArgument.message}"
            println(s)
            exceptionArgument.printStackTrace()
            // Runs last, so the console output appears even when the Crashlytics call fails.
            sendExceptionToCrashlytics(exceptionArgument)
        } catch (ignored: Exception) {
        }
    }

    private fun sendExceptionToCrashlytics(exceptionElement: Exception){
        try{
            Crashlytics.logException(exceptionElement)
        }
        catch (ignored: Exception) {
        }
    }
}
