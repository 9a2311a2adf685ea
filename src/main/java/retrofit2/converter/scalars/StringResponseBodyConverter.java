/*
 * Returns a response body's full decoded text as the String result, through one shared instance.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class StringResponseBodyConverter implements retrofit2.Converter<ResponseBody, String> {
  static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

  @Override
  public String convert(ResponseBody value) throws IOException {
    // Reading the body consumes it, so this converter can run only once per body.
    return value.string();
  }
}
