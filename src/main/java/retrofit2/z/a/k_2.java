package retrofit2.z.a;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Converter factory for {@code String}, the primitive types and their boxed types.
 */
public final class k_2 extends retrofit2.Converter.Factory {
  private k_2() {
  }

  /**
   * Each call returns a new instance; the factory holds no state.
   */
  public static k_2 f() {
    return new k_2();
  }

  @Override
  @Nullable
  public retrofit2.Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, Retrofit retrofit) {
    // Primitive and boxed types share the one String.valueOf converter, since each is sent as
    // text.
    if (type == String.class
        || type == boolean.class
        || type == Boolean.class
        || type == byte.class
        || type == Byte.class
        || type == char.class
        || type == Character.class
        || type == double.class
        || type == Double.class
        || type == float.class
        || type == Float.class
        || type == int.class
        || type == Integer.class
        || type == long.class
        || type == Long.class
        || type == short.class
        || type == Short.class) {
      return a.a;
    }
    // Returning null lets Retrofit try the next factory for any other type.
    return null;
  }

  @Nullable
  @Override
  public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // Matching uses exact Class identity, so subclasses and parameterized types fall through to
    // null.
    if (type == String.class) {
      return j_2.a;
    }

    if (type == Boolean.class || type == boolean.class) {
      return b_2.a;
    }

    if (type == Byte.class || type == byte.class) {
      return c_2.a;
    }

    if (type == Character.class || type == char.class) {
      return d_2.a;
    }

    if (type == Double.class || type == double.class) {
      return e_2.a;
    }

    if (type == Float.class || type == float.class) {
      return f_2.a;
    }

    if (type == Integer.class || type == int.class) {
      return g_2.a;
    }

    if (type == Long.class || type == long.class) {
      return h_2.a;
    }

    if (type == Short.class || type == short.class) {
      return i_2.a;
    }

    // Unsupported types are left to later factories.
    return null;
  }

}
