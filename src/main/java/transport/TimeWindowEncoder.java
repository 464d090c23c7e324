package transport;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a q.AUF_2 as two fields: startMs under tag 1 and endMs under tag 2. The descriptors are
 * built once in the static block and shared through INSTANCE.
 */
public final class TimeWindowEncoder implements c4.AUK_2 {
    public static final TimeWindowEncoder INSTANCE;
    public static final c4.aUM_2 startMsDescriptor;
    public static final c4.aUM_2 endMsDescriptor;

    static {
        f4.aUM_2.aux_2 encoding = f4.aUM_2.aux_2.DEFAULT;
        INSTANCE = new TimeWindowEncoder();
        Annotation startMsTag = new f4.aux_2(1, encoding);
        Map startMsProperties = new HashMap<>();
        startMsProperties.put(startMsTag.annotationType(), startMsTag);
        // The map is copied before it is wrapped unmodifiable, so later puts into
        // startMsProperties never reach the descriptor.
        startMsDescriptor = new c4.aUM_2("startMs", Collections.unmodifiableMap(new HashMap<>(startMsProperties)), null);
        Annotation endMsTag = new f4.aux_2(2, encoding);
        Map endMsProperties = new HashMap<>();
        endMsProperties.put(endMsTag.annotationType(), endMsTag);
        endMsDescriptor = new c4.aUM_2("endMs", Collections.unmodifiableMap(new HashMap<>(endMsProperties)), null);
    }

    @Override
    public void aux(Object eventInfo, Object objectEncoderContext) throws IOException {
        q.AUF_2 info = (q.AUF_2) eventInfo;
        c4.AUF_2 objectEncoderContext2 = (c4.AUF_2) objectEncoderContext;
        objectEncoderContext2.AUZ(startMsDescriptor, info.aux);
        objectEncoderContext2.AUZ(endMsDescriptor, info.Aux);
    }
}
