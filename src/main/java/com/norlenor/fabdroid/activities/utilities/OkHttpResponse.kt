/*
 * Holds an HTTP response body, which may be null, together with its status code.
 */
package com.norlenor.fabdroid.activities.utilities

class OkHttpResponse(val bodyResponse: String?,val statusCode: Int)
