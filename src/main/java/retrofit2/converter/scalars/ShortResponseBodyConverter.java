/*
 * Parses a whole response body as a Short through a single shared, stateless converter instance.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class ShortResponseBodyConverter implements retrofit2.Converter<ResponseBody, Short> {
  static final ShortResponseBodyConverter INSTANCE = new ShortResponseBodyConverter();

  @Override
  public Short convert(ResponseBody value) throws IOException {
    // Values outside -32768..32767, such as "40000", throw NumberFormatException.
    return Short.valueOf(value.string());
  }
}
