/*
 * Parses a whole response body as a Float through a single shared instance, using Float.valueOf.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class FloatResponseBodyConverter implements retrofit2.Converter<ResponseBody, Float> {
  static final FloatResponseBodyConverter INSTANCE = new FloatResponseBodyConverter();

  @Override
  public Float convert(ResponseBody value) throws IOException {
    // Text such as "3.5" parses, while "abc" throws NumberFormatException rather than IOException.
    return Float.valueOf(value.string());
  }
}
