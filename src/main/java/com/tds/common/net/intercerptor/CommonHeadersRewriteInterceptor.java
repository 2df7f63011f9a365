/*
 * Adds an XUA header to each request passed through, using a value read once from the loader at
 * construction; a null or empty value leaves requests untouched.
 */
package com.tds.common.net.intercerptor;

import android.text.TextUtils;

import com.tds.common.net.CommonHeadersLoader;
import com.tds.common.net.TdsHttp;

import java.io.IOException;

/**
 * 加入特定的Header,如:XUA
 */
public class CommonHeadersRewriteInterceptor implements TdsHttp.Interceptor {
    private final String xuaVal;

    public CommonHeadersRewriteInterceptor(CommonHeadersLoader loader) {
        xuaVal = loader.getXUAValue();
    }

    @Override
    public TdsHttp.Response intercept(Chain chain) throws IOException {
        TdsHttp.Request request = chain.request();
        if (!TextUtils.isEmpty(xuaVal)) {
            // Writes into the request's own header map before handing it on.
            request.headers().put("XUA", xuaVal);
        }
        return chain.proceed(request);
    }
}
