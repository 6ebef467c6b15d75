/*
 * Converter factory that lets Retrofit send and receive String and the eight primitive types,
 * unboxed or boxed, as plain bodies. For any other type both methods return null, which makes
 * Retrofit try the next registered factory.
 */
package com.ellelix.zcgamesdk.api.converter;

import android.support.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ScalarsConverterFactory extends Converter.Factory {
	
	/**
	 * The constructor is private, so this is the only way to get an instance; each call makes a
	 * new one.
	 */
	public static ScalarsConverterFactory create() {
		return new ScalarsConverterFactory();
	}

	private ScalarsConverterFactory() {
	}

	@Override
	@Nullable
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		// Seventeen types pass, String plus each primitive and its wrapper, and all share one
		// request converter.
		if  (type != String.class && type != boolean.class && type != Boolean.class && type != byte.class && type != Byte.class && type != char.class && type != Character.class && type != double.class && type != Double.class && type != float.class && type != Float.class && type != int.class && type != Integer.class && type != long.class && type != Long.class && type != short.class && type != Short.class) {
			return null;
		}
		return ScalarRequestBodyConverter.INSTANCE;
	}

	@Override
	@Nullable
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Picks a converter per type from ScalarResponseBodyConverters, treating a primitive and
		// its wrapper alike; for example int.class and Integer.class both get
		// IntegerResponseBodyConverter.
		return ((type == String.class) ? ScalarResponseBodyConverters.StringResponseBodyConverter.INSTANCE : ((type == Boolean.class || type == Boolean.TYPE) ? ScalarResponseBodyConverters.BooleanResponseBodyConverter.INSTANCE : ((type == Byte.class || type == Byte.TYPE) ? ScalarResponseBodyConverters.ByteResponseBodyConverter.INSTANCE : ((type == Character.class || type == Character.TYPE) ? ScalarResponseBodyConverters.CharacterResponseBodyConverter.INSTANCE : ((type == Double.class || type == Double.TYPE) ? ScalarResponseBodyConverters.DoubleResponseBodyConverter.INSTANCE : ((type == Float.class || type == Float.TYPE) ? ScalarResponseBodyConverters.FloatResponseBodyConverter.INSTANCE : ((type == Integer.class || type == Integer.TYPE) ? ScalarResponseBodyConverters.IntegerResponseBodyConverter.INSTANCE : ((type == Long.class || type == Long.TYPE) ? ScalarResponseBodyConverters.LongResponseBodyConverter.INSTANCE : ((type == Short.class || type == Short.TYPE) ? ScalarResponseBodyConverters.ShortResponseBodyConverter.INSTANCE : null)))))))));
	}
}
