/*
 * Turns a response body into one Character through a shared instance, and only when the body
 * decodes to exactly one char.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class CharacterResponseBodyConverter implements retrofit2.Converter<ResponseBody, Character> {
    static final CharacterResponseBodyConverter INSTANCE = new CharacterResponseBodyConverter();

    @Override
    public Character convert(ResponseBody value) throws IOException {
        String s = value.string();
        // A body "ab" fails with length 2 and an empty body with length 0. Both are reported as
        // IOException rather than a parse error.
        if (s.length() == 1) {
            return s.charAt(0);
        } else {
            throw new IOException("Expected body of length 1 for Character conversion but was " + s.length());
        }
    }
}
