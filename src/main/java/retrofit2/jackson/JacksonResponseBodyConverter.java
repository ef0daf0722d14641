/*
 * Reads a response body's character stream into the target type with a preconfigured ObjectReader.
 */
package retrofit2.jackson;

import okhttp3.ResponseBody;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import retrofit2.Converter;

final class JacksonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
	private final ObjectReader reader;

	JacksonResponseBodyConverter(ObjectReader reader) {
		this.reader = reader;
	}

	@Override
	public T convert(ResponseBody value)
			throws IOException {
		try {
			return reader.readValue(value.charStream());
		} finally {
			// The body is closed even when parsing throws, so the connection is freed on both
			// success and failure.
			value.close();
		}
	}
}
