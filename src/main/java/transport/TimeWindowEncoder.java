/*
 * Serializes TimeWindow objects through the Firebase encoders API: each field descriptor carries
 * an f4.aux_2 annotation holding its field number, and encode writes both values through those
 * descriptors.
 */
package transport;

import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a TimeWindow as two fields: startMs under tag 1 and endMs under tag 2. The descriptors are
 * built once in the static block and shared through INSTANCE.
 */
public final class TimeWindowEncoder implements ObjectEncoder<TimeWindow> {
    public static final TimeWindowEncoder INSTANCE;
    public static final FieldDescriptor startMsDescriptor;
    public static final FieldDescriptor endMsDescriptor;

    static {
        // Both tags share the DEFAULT int encoding; only the field number differs between them.
        Protobuf.IntEncoding encoding = Protobuf.IntEncoding.DEFAULT;
        INSTANCE = new TimeWindowEncoder();
        Annotation startMsTag = new f4.aux_2(1, encoding);
        Map startMsProperties = new HashMap<>();
        // Keyed by annotation type, so the tag can be looked up by its class among a descriptor's
        // properties.
        startMsProperties.put(startMsTag.annotationType(), startMsTag);
        // The map is copied and wrapped as unmodifiable, so later changes to the local map cannot
        // reach the descriptor.
        startMsDescriptor = new FieldDescriptor("startMs", Collections.unmodifiableMap(new HashMap<>(startMsProperties)), null);
        Annotation endMsTag = new f4.aux_2(2, encoding);
        Map endMsProperties = new HashMap<>();
        endMsProperties.put(endMsTag.annotationType(), endMsTag);
        endMsDescriptor = new FieldDescriptor("endMs", Collections.unmodifiableMap(new HashMap<>(endMsProperties)), null);
    }

    @Override
    public void encode(TimeWindow info, ObjectEncoderContext objectEncoderContext) throws IOException {
        // startMs is added before endMs, each under its own descriptor's tag.
        objectEncoderContext.add(startMsDescriptor, info.getStartMs());
        objectEncoderContext.add(endMsDescriptor, info.getEndMs());
    }
}
