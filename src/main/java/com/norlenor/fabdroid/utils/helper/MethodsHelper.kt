/*
 * Loads a class whose name is built from fileName, looks up a no-argument method on it by name,
 * and invokes it without a receiver. It prints the result and returns the Method. Any failure in
 * loading, lookup or invocation is printed and gives null.
 */
package com.norlenor.fabdroid.utils.helper

import java.lang.reflect.Method

class MethodsHelper {

    companion object{

        fun checkIfMethodExist(fileName: String, methodName:String) : Method? {
            try {
                // Looks up a no-argument method on the matching extension class and calls it statically
               val method = this::class.java.classLoader
                    .loadClass("com.FabVille.extensions.${fileName}Extension")
                    .getMethod(methodName)
                method?.let {
                    // With a null receiver the call succeeds only for a static method. An instance
                    // method throws here and the function returns null.
                    val ret = it.invoke(null)
                    print(ret)
                    return it
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }


}
