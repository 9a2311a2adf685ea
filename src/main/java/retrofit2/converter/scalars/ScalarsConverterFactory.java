/*
 * Tells Retrofit which converter handles a String, primitive or boxed scalar type. Request bodies
 * of all these types share one ScalarRequestBodyConverter. Response bodies get a converter per
 * type, chosen by an exact type match. Any other type gets null, which Retrofit takes as a sign to
 * ask the next registered factory. The converters it hands out are shared singletons, so each
 * factory instance returns the same objects.
 */
package retrofit2.converter.scalars;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Converter factory for {@code String}, the primitive types and their boxed types.
 */
public final class ScalarsConverterFactory extends retrofit2.Converter.Factory {
  /**
   * The constructor is private, so create is the only way to obtain a factory.
   */
  private ScalarsConverterFactory() {
  }

  /**
   * Builds a new factory on each call, though the converters it returns are shared static
   * instances.
   */
  public static ScalarsConverterFactory create() {
    return new ScalarsConverterFactory();
  }

  @Override
  @Nullable
  public retrofit2.Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, Retrofit retrofit) {
    // Matching uses identity on Type. A generic or wildcard Type never matches, even when its raw
    // class is one of these.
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
      // Every one of the seventeen listed types maps to this one converter instance.
      return ScalarRequestBodyConverter.INSTANCE;
    }
    // Returning null leaves the parameter to other converter factories.
    return null;
  }

  @Nullable
  @Override
  public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    // Each check accepts both the boxed and primitive class, so int and Integer both get the
    // Integer converter.
    if (type == String.class) {
      return StringResponseBodyConverter.INSTANCE;
    }

    if (type == Boolean.class || type == boolean.class) {
      return BooleanResponseBodyConverter.INSTANCE;
    }

    if (type == Byte.class || type == byte.class) {
      return ByteResponseBodyConverter.INSTANCE;
    }

    if (type == Character.class || type == char.class) {
      return CharacterResponseBodyConverter.INSTANCE;
    }

    if (type == Double.class || type == double.class) {
      return DoubleResponseBodyConverter.INSTANCE;
    }

    if (type == Float.class || type == float.class) {
      return FloatResponseBodyConverter.INSTANCE;
    }

    if (type == Integer.class || type == int.class) {
      return IntegerResponseBodyConverter.INSTANCE;
    }

    if (type == Long.class || type == long.class) {
      return LongResponseBodyConverter.INSTANCE;
    }

    if (type == Short.class || type == short.class) {
      return ShortResponseBodyConverter.INSTANCE;
    }

    // Types such as List<String> or a custom class fall through to here and are declined.
    return null;
  }

}
