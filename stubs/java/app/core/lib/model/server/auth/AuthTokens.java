package app.core.lib.model.server.auth;

/**
 * Stand-in for the sign-in service: holds the token that signing in would give. Nobody signs in
 * here, so there is no token unless a test or an example sets one.
 */
public final class AuthTokens {
    private static volatile String token;

    private AuthTokens() {
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value;
    }
}
