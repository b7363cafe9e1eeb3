package android.izy.util.parse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

	private static final Gson GSON = new Gson();

	public static String jsonSerializer(Object object) {
		return GSON.toJson(object);
	}

	/** Null for null, empty or malformed JSON. */
	public static <T> T jsonDeserializer(String json, Class<T> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/** Null for null, empty or malformed JSON. */
	public static <T> T jsonDeserializerCollection(String json, TypeToken<T> typeToken) {
		try {
			return GSON.fromJson(json, typeToken.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}
}
