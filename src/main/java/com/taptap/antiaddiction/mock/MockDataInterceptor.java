/*
 * OkHttp interceptor that short-circuits a request. When the generator has JSON for it, the
 * interceptor returns a built 200 HTTP/1.1 response with that body; otherwise it passes the
 * request down the chain unchanged.
 */
package com.taptap.antiaddiction.mock;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers a request with the generator's local JSON; a request it has none for goes on to the
 * network.
 */
public class MockDataInterceptor implements Interceptor {
    public interface MockResponseGenerator {
        String getLocalResponse(Interceptor.Chain chain);
    }

    private final MockResponseGenerator generator;

    public MockDataInterceptor(MockResponseGenerator generator) {
        this.generator = generator;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The generator sees the whole chain, so it can choose its answer by the request.
        String json = generator.getLocalResponse(chain);
        // Null and empty both mean there is no local answer, so an empty body can never be served
        // locally.
        if (json == null || json.isEmpty()) {
            return chain.proceed(chain.request());
        }
        // The response carries the original request, so later steps see it as the answer to that
        // call.
        return new Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .build();
    }
}
