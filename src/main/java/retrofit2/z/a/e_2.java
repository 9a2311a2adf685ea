package retrofit2.z.a;

import java.io.IOException;

import okhttp3.ResponseBody;

final class e_2 implements retrofit2.Converter<ResponseBody, Double> {
  static final e_2 a = new e_2();

  @Override
  public Double convert(ResponseBody value) throws IOException {
    // Surrounding whitespace is allowed, but malformed text throws NumberFormatException.
    return Double.valueOf(value.string());
  }
}
