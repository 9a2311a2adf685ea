package retrofit2.z.a;

import java.io.IOException;

import okhttp3.ResponseBody;

final class f_2 implements retrofit2.Converter<ResponseBody, Float> {
  static final f_2 a = new f_2();

  @Override
  public Float convert(ResponseBody value) throws IOException {
    // Values beyond float range become Infinity instead of failing; "1e40" gives Infinity.
    return Float.valueOf(value.string());
  }
}
