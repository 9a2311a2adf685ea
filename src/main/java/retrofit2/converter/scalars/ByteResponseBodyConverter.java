/*
 * Parses a whole response body as a Byte through one shared, stateless instance.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class ByteResponseBodyConverter implements retrofit2.Converter<ResponseBody, Byte> {
  static final ByteResponseBodyConverter INSTANCE = new ByteResponseBodyConverter();

  @Override
  public Byte convert(ResponseBody value) throws IOException {
    // Throws NumberFormatException for text that is not a whole number in -128..127, such as "200"
    // or "5 ".
    return Byte.valueOf(value.string());
  }
}
