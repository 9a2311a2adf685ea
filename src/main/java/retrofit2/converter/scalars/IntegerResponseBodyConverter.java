/*
 * Parses a whole response body as an Integer through a single shared, stateless converter
 * instance.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class IntegerResponseBodyConverter implements retrofit2.Converter<ResponseBody, Integer> {
  static final IntegerResponseBodyConverter INSTANCE = new IntegerResponseBodyConverter();

  @Override
  public Integer convert(ResponseBody value) throws IOException {
    // Surrounding whitespace or a decimal such as "1.0" makes Integer.valueOf throw
    // NumberFormatException.
    return Integer.valueOf(value.string());
  }
}
