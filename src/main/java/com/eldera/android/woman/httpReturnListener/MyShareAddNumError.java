/*
 * Volley error listener whose handler does nothing, so every request failure is dropped without
 * logging or retry.
 */
package com.eldera.android.woman.httpReturnListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MyShareAddNumError implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
