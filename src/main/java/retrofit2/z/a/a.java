package retrofit2.z.a;

import okhttp3.MediaType;
import okhttp3.RequestBody;

final class a<T> implements retrofit2.Converter<T, RequestBody> {
  static final a<Object> a = new a<>();

  private static final MediaType b = MediaType.get("text/plain; charset=UTF-8");

  private a() {
  }

  @Override
  public RequestBody convert(T value) {
    // String.valueOf turns a null value into the text "null" rather than failing.
    return RequestBody.create(b, String.valueOf(value));
  }
}
