package retrofit2.z.a;

import java.io.IOException;

import okhttp3.ResponseBody;

final class b_2 implements retrofit2.Converter<ResponseBody, Boolean> {
  static final b_2 a = new b_2();

  @Override
  public Boolean convert(ResponseBody value) throws IOException {
    // Boolean.valueOf never throws; any text other than "true", in any case, gives false.
    return Boolean.valueOf(value.string());
  }
}
