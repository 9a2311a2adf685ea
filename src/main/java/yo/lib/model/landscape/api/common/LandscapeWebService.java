/*
 * Declares the landscape server's calls as a Retrofit interface. Each method returns a Call that
 * runs when executed, and the short id fills the {shortId} segment of the path.
 */
package yo.lib.model.landscape.api.common;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo;

/**
 * The landscape server's API; like and dislike need the signed-in user's token.
 */
public interface LandscapeWebService {
    @GET("landscape/{shortId}")
    Call<ServerLandscapeInfo> getInfo(@Path("shortId") String shortId);

    /**
     * The token goes into the Authorization header as given; no prefix is added here.
     */
    @POST("landscape/{shortId}/like")
    Call<ServerLandscapeInfo> postLike(@Header("Authorization") String token, @Path("shortId") String shortId);

    @POST("landscape/{shortId}/dislike")
    Call<ServerLandscapeInfo> postDislike(@Header("Authorization") String token, @Path("shortId") String shortId);
}
