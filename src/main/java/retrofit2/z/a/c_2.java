package retrofit2.z.a;

import java.io.IOException;

import okhttp3.ResponseBody;

final class c_2 implements retrofit2.Converter<ResponseBody, Byte> {
  static final c_2 a = new c_2();

  @Override
  public Byte convert(ResponseBody value) throws IOException {
    // Text outside -128 to 127, or non-numeric text, throws NumberFormatException; "128" fails.
    return Byte.valueOf(value.string());
  }
}
