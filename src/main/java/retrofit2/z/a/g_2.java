package retrofit2.z.a;

import java.io.IOException;

import okhttp3.ResponseBody;

final class g_2 implements retrofit2.Converter<ResponseBody, Integer> {
  static final g_2 a = new g_2();

  @Override
  public Integer convert(ResponseBody value) throws IOException {
    // Text outside the int range, such as "2147483648", throws NumberFormatException.
    return Integer.valueOf(value.string());
  }
}
