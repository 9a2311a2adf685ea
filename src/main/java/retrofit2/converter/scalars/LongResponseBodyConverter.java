/*
 * Parses a whole response body as a Long through a single shared instance, using Long.valueOf.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class LongResponseBodyConverter implements retrofit2.Converter<ResponseBody, Long> {
  static final LongResponseBodyConverter INSTANCE = new LongResponseBodyConverter();

  @Override
  public Long convert(ResponseBody value) throws IOException {
    // Decimal text only: "12" parses, but "12.0" or "0x10" throws NumberFormatException.
    return Long.valueOf(value.string());
  }
}
