/*
 * Supplies Retrofit with JSON converters built from one ObjectMapper. Each requested body type is
 * turned into a Jackson JavaType, and a reader or writer bound to that type is wrapped in the
 * matching converter class. Neither method returns null, so every type is claimed and the
 * annotations are ignored. create is the only entry point and rejects a null mapper.
 */
package retrofit2.jackson;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain Converter.Factory converter} which uses Jackson (JSON) to
 * deserialize instances of JSON into Java objects.
 */
public final class JacksonConverterFactory extends Converter.Factory {

	/**
	 * Create an instance using {@code mapper} for conversion.
	 */
	public static JacksonConverterFactory create(ObjectMapper mapper) {
		if (mapper == null) {
			throw new NullPointerException("mapper == null");
		}
		return new JacksonConverterFactory(mapper);
	}

	private final ObjectMapper mapper;

	private JacksonConverterFactory(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type,
												 Annotation[] annotations,
												 Retrofit retrofit) {
		// Building a JavaType keeps generic arguments, so a target of List<User> yields a reader
		// for User elements rather than a raw List.
		JavaType javaType = mapper.getTypeFactory().constructType(type);
		ObjectReader reader = mapper.readerFor(javaType);
		return new JacksonResponseBodyConverter<>(reader);
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type,
														   Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
														   Retrofit retrofit) {
		JavaType javaType = mapper.getTypeFactory().constructType(type);
		ObjectWriter writer = mapper.writerFor(javaType);
		return new JacksonRequestBodyConverter<>(writer);
	}
}
