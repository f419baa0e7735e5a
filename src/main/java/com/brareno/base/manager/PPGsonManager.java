package com.brareno.base.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.model.JsonObjectWrapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.util.Date;

public final class PPGsonManager {
	// member
    private static volatile Gson gson;

    protected static PPLogger logger = PPLoggerManager.getLogger(PPGsonManager.class);

	public PPGsonManager() {
        GsonBuilder gb = new GsonBuilder();
        gb.serializeNulls()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .disableHtmlEscaping()
        .disableInnerClassSerialization()
		.setExclusionStrategies(new JsonExclusionStrategy(null));

        gb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
		    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		        return new Date(json.getAsJsonPrimitive().getAsLong());
		    }
		});

        gb.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
		    @Override
		    public JsonElement serialize(Date date, Type typeOfT, JsonSerializationContext context) {
		        return new JsonPrimitive(date.getTime());
		    }
		});

		gb.registerTypeAdapter(JsonObjectWrapper.class, new JsonDeserializer<JsonObjectWrapper>() {
		    @Override
		    public JsonObjectWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		    	JsonObjectWrapper wrapper = new JsonObjectWrapper();
		    	
		    	try {
			    	wrapper.setJsonObject(json.getAsJsonObject());
		    	} catch (Throwable t) {
			    	wrapper.setJsonObject(null);
		    	}
		    	return wrapper;
		    }
		});

        gson = gb.create();
	}

	/**
	 * Getting GSON instance.
	 *
	 * @return GSON
	 */
	public static Gson getInstance() {
		if (gson == null) {
            logger.d("Gson will be created.");
			synchronized (PPGsonManager.class) {
				if (gson == null) {
					new PPGsonManager();
				}
			}
		}

		return gson;
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	public static @interface JsonExclude {
		// Field tag only annotation
	}

	public static class JsonExclusionStrategy implements ExclusionStrategy {
		private final Class<?> typeToSkip;

		public JsonExclusionStrategy(Class<?> typeToSkip) {
			this.typeToSkip = typeToSkip;
		}

		public boolean shouldSkipClass(Class<?> clazz) {
			return (clazz == typeToSkip);
		}

		public boolean shouldSkipField(FieldAttributes f) {
			return f.getAnnotation(JsonExclude.class) != null;
		}
	}
}
