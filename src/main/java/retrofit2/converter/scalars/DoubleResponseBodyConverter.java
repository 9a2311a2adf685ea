/*
 * Parses a whole response body as a Double through a single shared instance, using Double.valueOf.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class DoubleResponseBodyConverter implements retrofit2.Converter<ResponseBody, Double> {
  static final DoubleResponseBodyConverter INSTANCE = new DoubleResponseBodyConverter();

  @Override
  public Double convert(ResponseBody value) throws IOException {
    // Double.valueOf trims surrounding whitespace and accepts forms like "1e3" or "NaN". Other
    // text throws NumberFormatException.
    return Double.valueOf(value.string());
  }
}
