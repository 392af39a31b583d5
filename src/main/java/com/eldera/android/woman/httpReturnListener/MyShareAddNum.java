/*
 * Volley success listener that only prints the raw response body to standard output.
 */
package com.eldera.android.woman.httpReturnListener;

import com.android.volley.Response;

public class MyShareAddNum implements Response.Listener<String> {
    @Override
    public void onResponse(String s) {
        System.out.println(s);
    }
}
