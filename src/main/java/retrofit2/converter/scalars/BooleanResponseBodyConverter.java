/*
 * Converts a whole response body into a Boolean through one shared instance. Boolean.valueOf gives
 * true only for "true" in any letter case; any other text gives false.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

final class BooleanResponseBodyConverter implements retrofit2.Converter<ResponseBody, Boolean> {
  static final BooleanResponseBodyConverter INSTANCE = new BooleanResponseBodyConverter();

  @Override
  public Boolean convert(ResponseBody value) throws IOException {
    // This never throws on bad text: "yes" and an empty body both give false.
    return Boolean.valueOf(value.string());
  }
}
