package retrofit2.z.a;

import java.io.IOException;

import okhttp3.ResponseBody;

final class i_2 implements retrofit2.Converter<ResponseBody, Short> {
  static final i_2 a = new i_2();

  @Override
  public Short convert(ResponseBody value) throws IOException {
    // Only -32768 to 32767 is accepted; other values throw NumberFormatException.
    return Short.valueOf(value.string());
  }
}
