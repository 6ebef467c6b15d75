package com.ellelix.zcgamesdk.api.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Request side of {@link ScalarsConverterFactory}: sends a String or primitive value as a plain
 * text body.
 */
final class ScalarRequestBodyConverter<T> implements Converter<T, RequestBody> {

	/**
	 * The converter is stateless, so one instance serves every scalar type.
	 */
	static final ScalarRequestBodyConverter<Object> INSTANCE = new ScalarRequestBodyConverter<>();

	private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

	private ScalarRequestBodyConverter() {
	}

	@Override
	public RequestBody convert(T value) throws IOException {
		// String.valueOf turns a null value into the text "null".
		return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
	}
}
