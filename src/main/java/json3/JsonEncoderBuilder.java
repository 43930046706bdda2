/*
 * Collects per-class encoders and an indent flag; build returns a DataEncoder that hands them to a
 * new JsonEncoderContext on each encode call. A class sits in at most one of the two maps, because
 * each register method removes the class from the other map, so the later registration wins.
 * String, Boolean and Date start with value encoders. A type with no encoder reaches the fallback,
 * which throws EncodingException with the class name.
 */
package json3;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import config.Configurator;
import config.EncoderConfig;

import encoders.DataEncoder;
import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

/**
 * Builder class to set runtime parameters and build the {@link DataEncoder} instance
 */
public final class JsonEncoderBuilder implements EncoderConfig<JsonEncoderBuilder> {

    private static final ObjectEncoder<Object> FALLBACK_ENCODER = (obj, encoderContext) -> throwNoEncoder(obj, encoderContext);

    private static final ValueEncoder<String> STRING_ENCODER = (str, valueEncoderContext) -> encodeString(str, valueEncoderContext);

    private static final ValueEncoder<Boolean> BOOLEAN_ENCODER = (bool, valueEncoderContext) -> encodeBoolean(bool, valueEncoderContext);

    private static final DateEncoder DATE_ENCODER = new DateEncoder();

    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;

    private ObjectEncoder<Object> fallbackEncoder = FALLBACK_ENCODER;
    private boolean indentOutput = false;

    public JsonEncoderBuilder() {
        objectEncoders = new HashMap<>();
        valueEncoders = new HashMap<>();

        registerValueEncoder(String.class, STRING_ENCODER);
        registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerValueEncoder(Date.class, DATE_ENCODER);
    }

    private static void throwNoEncoder(Object o, ObjectEncoderContext e) {
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }

    private static void encodeString(String str, ValueEncoderContext valueEncoderContext) throws IOException {
        valueEncoderContext.add(str);
    }

    private static void encodeBoolean(Boolean bool, ValueEncoderContext valueEncoderContext) throws IOException {
        valueEncoderContext.add(bool);
    }

    /**
     * Creates a fully configured {@link DataEncoder} instance
     */
    public @NonNull
    DataEncoder build() {
        return new DataEncoder() {
            @Override
            public void encode(@NonNull Object obj, @NonNull Writer writer) throws IOException {
                // Reads the builder's maps, fallback and indent flag at each call, so
                // registrations made after build still affect this encoder.
                JsonEncoderContext jsonEncoderContext = new JsonEncoderContext(writer, objectEncoders, valueEncoders, fallbackEncoder, indentOutput);
                jsonEncoderContext.add(obj, false);
                jsonEncoderContext.close();
            }

            @Override
            public @NonNull
            String encodeToString(@NonNull Object obj) {
                // Returns whatever the writer holds, even if encode stopped early.
                StringWriter stringWriter = new StringWriter();
                try {
                    encode(obj, stringWriter);
                } catch (IOException e) {
                    // Should never happen because StringWriter doesn't throw any IOException
                }
                return stringWriter.toString();
            }
        };
    }

    @NonNull
    public JsonEncoderBuilder configure(@NonNull Configurator configurator) {
        // Lets a Configurator register encoders on this builder, then returns the same builder for
        // chaining.
        configurator.configure(this);
        return this;
    }

    @NonNull
    public JsonEncoderBuilder setIndentOutput(boolean z) {
        indentOutput = z;
        return this;
    }

    @NonNull
    @Override
    public <T> JsonEncoderBuilder registerObjectEncoder(@NonNull Class<T> clazz, @NonNull ObjectEncoder<? super T> objectEncoder) {
        // For example, registerValueEncoder(Date.class, x) replaces DATE_ENCODER, and a later
        // registerObjectEncoder(Date.class, y) then drops x.
        objectEncoders.put(clazz, objectEncoder);
        valueEncoders.remove(clazz);
        return this;
    }

    @NonNull
    public <T> JsonEncoderBuilder registerValueEncoder(@NonNull Class<T> clazz, @NonNull ValueEncoder<? super T> valueEncoder) {
        valueEncoders.put(clazz, valueEncoder);
        objectEncoders.remove(clazz);
        return this;
    }

    /**
     * Implements the raw ValueEncoder; the Object overload casts its arguments and forwards to the
     * typed method.
     */
    private static final class DateEncoder implements ValueEncoder {
        /**
         * SimpleDateFormat is not thread-safe, so this shared instance is used only inside
         * synchronized. The quoted Z is a literal, which matches because the static block fixes
         * the zone to UTC.
         */
        private static final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(@NonNull Object date, @NonNull Object context) throws IOException {
            // A non-Date value throws ClassCastException here.
            encode((Date) date, (ValueEncoderContext) context);
        }

        public void encode(@NonNull Date dateToEncode, @NonNull ValueEncoderContext context) throws IOException {
            String formatted;
            synchronized (FORMATTER) {
                formatted = FORMATTER.format(dateToEncode);
            }
            context.add(formatted);
        }
    }
}
