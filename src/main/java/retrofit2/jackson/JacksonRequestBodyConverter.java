/*
 * Serializes an outgoing value to JSON bytes with a preconfigured ObjectWriter and wraps them in
 * an OkHttp request body tagged as UTF-8 JSON.
 */
package retrofit2.jackson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import retrofit2.Converter;

final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {
	private static final MediaType MEDIA_TYPE =
			MediaType.parse("application/json; charset=UTF-8");

	private final ObjectWriter writer;

	JacksonRequestBodyConverter(ObjectWriter writer) {
		this.writer = writer;
	}

	@Override
	public RequestBody convert(T value)
			throws IOException {
		// The whole body is built in memory before it is sent.
		byte[] bytes = writer.writeValueAsBytes(value);
		return RequestBody.create(MEDIA_TYPE, bytes);
	}
}
