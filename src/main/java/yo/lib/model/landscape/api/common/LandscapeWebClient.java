/*
 * Wraps a Retrofit service for the landscape server, giving blocking calls that read one
 * landscape's info and post a like or dislike for it. The constructor builds the JSON converter,
 * base address and shared HTTP client once, and every call reuses the resulting service. Each
 * public method logs the request, runs the call on the calling thread and logs the status code.
 * Any failure becomes a null result rather than an exception: a non-2xx status, a
 * SecurityException or any other exception.
 */
package yo.lib.model.landscape.api.common;

import okhttp3.MediaType;

import rs.lib.mp.Logger;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;

import app.core.lib.model.server.auth.AuthTokens;

import rs.lib.mp.LibConfig;
import rs.lib.mp.network.HttpClients;
import rs.lib.mp.network.ServerSettings;

import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo;

public final class LandscapeWebClient {
    /**
     * Retrofit-generated proxy; created in the constructor and never replaced, so every request
     * goes to the base address chosen at construction.
     */
    private final LandscapeWebService webService;

    public LandscapeWebClient() {
        // Unknown keys are ignored so extra fields in a server reply do not make decoding fail.
        Json json = JsonKt.Json(Json.Default, builder -> {
            builder.setIgnoreUnknownKeys(true);
            return Unit.INSTANCE;
        });
        MediaType contentType = MediaType.get("application/json");
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        if (LibConfig.isDebug) {
            retrofitBuilder.baseUrl(ServerSettings.resolve("https://landscape.skyview.example/api/"));
        }
        else {
            retrofitBuilder.baseUrl(ServerSettings.resolve("https://landscape.skyview.example/api/"));
        }
        // Kotlin null check kept from the Kotlin source; MediaType.get throws on malformed input
        // rather than returning null.
        Intrinsics.checkNotNullExpressionValue(contentType, "mediaType");
        retrofitBuilder.addConverterFactory(KotlinSerializationConverterFactory.create(json, contentType));
        // Uses the HTTP client from HttpClients, so the client-level settings configured there
        // apply to these calls too.
        retrofitBuilder.client(HttpClients.getHttpClient());
        Retrofit retrofit = retrofitBuilder.build();
        LandscapeWebService service = retrofit.create(LandscapeWebService.class);
        Intrinsics.checkNotNullExpressionValue(service, "retrofit.create(LandscapeWebService::class.java)");
        this.webService = service;
    }

    /**
     * Posts a dislike for the landscape with the given short id, passing the current auth token,
     * and returns the server's updated info. Returns null on a non-2xx status or any exception.
     */
    public final ServerLandscapeInfo dislike(String shortId) {
        Intrinsics.checkNotNullParameter(shortId, "shortId");
        Logger.log("LandscapeWebClient", "dislike: " + shortId);
        // The token is read on each call, so a token refreshed between calls is picked up.
        String token = AuthTokens.getToken();
        Call<ServerLandscapeInfo> call = this.webService.postDislike(token, shortId);
        try {
            // Retrofit's execute is synchronous and blocks this thread until the reply or a
            // failure arrives.
            Response<ServerLandscapeInfo> resp = call.execute();
            Intrinsics.checkNotNullExpressionValue(resp, "call.execute()");
            Logger.logFormatted("LandscapeWebClient", "dislike: resp code=%d", resp.code());
            // A non-2xx reply gives null. A 2xx reply can also give null when the body is empty.
            if (!resp.isSuccessful()) {
                return null;
            }
            return resp.body();
        }
        catch (SecurityException e) {
            Logger.logException(e);
            return null;
        }
        catch (Exception e) {
            Logger.log("LandscapeWebClient", "getInfo: error " + e);
            return null;
        }
    }

    /**
     * Fetches a landscape's info by short id without an auth token. It has the same
     * null-on-failure contract as dislike.
     */
    public final ServerLandscapeInfo getInfo(String shortId) {
        Intrinsics.checkNotNullParameter(shortId, "shortId");
        Logger.log("LandscapeWebClient", "getInfo: " + shortId);
        Call<ServerLandscapeInfo> call = this.webService.getInfo(shortId);
        try {
            Response<ServerLandscapeInfo> resp = call.execute();
            Intrinsics.checkNotNullExpressionValue(resp, "call.execute()");
            Logger.logFormatted("LandscapeWebClient", "getInfo: resp code=%d", resp.code());
            if (!resp.isSuccessful()) {
                return null;
            }
            return resp.body();
        }
        catch (SecurityException e) {
            Logger.logException(e);
            return null;
        }
        catch (Exception e) {
            Logger.log("LandscapeWebClient", "getInfo: error " + e);
            return null;
        }
    }

    /**
     * Posts a like with the current auth token and returns the server's updated info, or null
     * under the same conditions as dislike.
     */
    public final ServerLandscapeInfo like(String shortId) {
        Intrinsics.checkNotNullParameter(shortId, "shortId");
        Logger.log("LandscapeWebClient", "like: " + shortId);
        String token = AuthTokens.getToken();
        Call<ServerLandscapeInfo> call = this.webService.postLike(token, shortId);
        try {
            Response<ServerLandscapeInfo> resp = call.execute();
            Intrinsics.checkNotNullExpressionValue(resp, "call.execute()");
            Logger.logFormatted("LandscapeWebClient", "like: resp code=%d", resp.code());
            if (!resp.isSuccessful()) {
                return null;
            }
            return resp.body();
        }
        catch (SecurityException e) {
            Logger.logException(e);
            return null;
        }
        catch (Exception e) {
            Logger.log("LandscapeWebClient", "getInfo: error " + e);
            return null;
        }
    }
}
