package retrofit2.z.a;

import java.io.IOException;

import okhttp3.ResponseBody;

final class j_2 implements retrofit2.Converter<ResponseBody, String> {
  static final j_2 a = new j_2();

  @Override
  public String convert(ResponseBody value) throws IOException {
    // Reads the whole body into memory, so the body cannot be read again.
    return value.string();
  }
}
