/*
 * Converts analytics data between Android Bundles, plain Maps and builder-based message types
 * (events, params, user properties), and renders batches, audience data and filters as indented
 * text for logging. Every instance method reaches feature flags, name mapping, the clock and the
 * logger through this.controller, which it gets from the base class. The builder code uses one
 * copy-on-write pattern throughout: before writing directly to builder.message, it checks the
 * immutable flag and calls makeMutable. The static bit helpers share one layout for storing bit
 * sets as lists of 64-bit words: bit i lives in word i / 64 at position i % 64.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import app.client.AppMeasurementClient;
import app.common.ParcelHelper;
import app.model.AudienceData;
import app.model.AudienceMembership;
import app.model.BatchBuilder;
import app.model.Block;
import app.model.Bundle2;
import app.model.BundleBuilder;
import app.model.DynamicTimestamp;
import app.model.EventBuilder;
import app.model.FeatureFlagHolder;
import app.model.Header;
import app.model.LongList;
import app.model.MessageLite;
import app.model.Param;
import app.model.ParamBuilder;
import app.model.ParserFactory;
import app.model.ParserHolder;
import app.model.ProtoEvent;
import app.model.PropertyFilter;
import app.model.RawEvent;
import app.model.SequenceTimestamp;
import app.model.Settings;
import app.model.UserProperty;
import app.model.UserPropertyBuilder;
import app.model.GeneratedMessage;
import app.model.ParseException;
import app.text.TextFormat;

public final class AnalyticsHelper extends AbstractAnalyzer {
    /**
     * Hands the controller to the base class; the instance methods below reach flags, name
     * mapping, logging and the clock through it.
     */
    public AnalyticsHelper(AnalyticsUploadController analyticsUploadController) {
        super(analyticsUploadController);
    }

    @Override
    public final boolean isEnabled() {
        // Reports the analyzer as disabled unconditionally; none of the helpers in this class
        // consult this value.
        return false;
    }

    /**
     * Returns the value of the first param named str as a String, an int value, a double, or a
     * Bundle array for nested params; returns null when the param is missing or carries none of
     * these. For the nested case it reverses the Bundle[] branch of setParamValue.
     */
    public static final Object getParamValue(ProtoEvent event, String str) {
        Param param = findParam(event, str);
        if (param != null) {
            // The checks run in a fixed order (string, int, double, nested), so a param that has
            // more than one value set yields the first one found.
            if (param.hasStringValue()) {
                return param.getStringValue();
            }
            if (param.hasIntValue()) {
                return param.getIntValue();
            }
            if (param.hasDoubleValue()) {
                return param.getDoubleValue();
            }
            // Each nested param becomes one Bundle built from its own nested entries. Only those
            // two levels are read, and entries with no scalar value are skipped.
            if (param.getNestedCount() > 0) {
                List nestedList = param.getNestedList();
                List arrayList = new ArrayList();
                for (Param nestedParam : (List<Param>) nestedList) {
                    if (nestedParam != null) {
                        Bundle bundle = new Bundle();
                        for (Param entry : (List<Param>) nestedParam.getNestedList()) {
                            if (entry.hasStringValue()) {
                                bundle.putString(entry.getName(), entry.getStringValue());
                            } else if (entry.hasIntValue()) {
                                bundle.putLong(entry.getName(), entry.getIntValue());
                            } else if (entry.hasDoubleValue()) {
                                bundle.putDouble(entry.getName(), entry.getDoubleValue());
                            }
                        }
                        // Nested params with no usable entries are dropped instead of producing
                        // empty Bundles, so the array can be shorter than the nested list.
                        if (!bundle.isEmpty()) {
                            arrayList.add(bundle);
                        }
                    }
                }
                // When every nested element is null or empty, the result is a zero-length array
                // rather than null.
                return (Bundle[]) arrayList.toArray(new Bundle[arrayList.size()]);
            }
        }
        return null;
    }

    /**
     * Linear search that returns the first param whose name equals str exactly. It returns null
     * when none matches, including when str is null, because equals(null) is false.
     */
    public static final Param findParam(ProtoEvent event, String str) {
        for (Param param : (List<Param>) event.getParamsList()) {
            if (param.getName().equals(str)) {
                return param;
            }
        }
        return null;
    }

    /**
     * Sets a param on the event under construction. An existing param with the same name is
     * replaced at its position, so param order is kept; otherwise the new param is appended.
     */
    public static final void putParam(EventBuilder eventBuilder, String name, Object value) {
        List list = eventBuilder.getParamsList();
        int index = -1;
        // Only the first matching index is recorded, so any later duplicates of the name are left
        // untouched.
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(((Param) list.get(i)).getName())) {
                index = i;
                break;
            }
        }
        ParamBuilder paramBuilder = Param.newBuilder();
        paramBuilder.setName(name);
        // Only a Long value is stored; for any other type the built param carries just its name.
        if (value instanceof Long) {
            paramBuilder.setIntValue((Long) value);
        }
        // The builder's message has to be mutable before it is written through the static setter,
        // so a frozen message is copied first.
        if (index >= 0) {
            // replace the existing param with the same name
            if (eventBuilder.immutable) {
                eventBuilder.makeMutable();
                eventBuilder.immutable = false;
            }
            ProtoEvent.setParam((ProtoEvent) eventBuilder.message, index, (Param) paramBuilder.build());
            return;
        }
        eventBuilder.addParams(paramBuilder);
    }

    /**
     * Writes each non-null param as an indented "param { ... }" block, one level deeper than n.
     * Nested params recurse with the new depth, so nesting shows up as extra indentation. A null
     * list writes nothing.
     */
    public final void appendParams(StringBuilder stringBuilder, int n, List list) {
        if (list == null) {
            return;
        }
        // With n = 2 the block opens at depth 3 (six spaces), and appendField indents its fields
        // one level further, at depth 4.
        int i = n + 1;
        for (Param param : (List<Param>) list) {
            if (param != null) {
                appendIndent(stringBuilder, i);
                stringBuilder.append("param {\n");
                // Names go through the controller's param-name mapping before printing. Values
                // that are absent become null, and appendField skips null, so only the fields that
                // are set appear.
                appendField(stringBuilder, i, "name", param.hasName() ? this.controller.names.paramName(param.getName()) : null);
                appendField(stringBuilder, i, "string_value", param.hasStringValue() ? param.getStringValue() : null);
                appendField(stringBuilder, i, "int_value", param.hasIntValue() ? param.getIntValue() : null);
                appendField(stringBuilder, i, "double_value", param.hasDoubleValue() ? param.getDoubleValue() : null);
                if (param.getNestedCount() > 0) {
                    appendParams(stringBuilder, i, param.getNestedList());
                }
                appendIndent(stringBuilder, i);
                stringBuilder.append("}\n");
            }
        }
    }

    /**
     * Builds an Event from a raw event. Params are converted with nesting allowed, the origin is
     * taken from the "_o" param, and the name is mapped through NameMapper.
     */
    public final Event toEventData(RawEvent rawEvent) {
        boolean bl = true;
        Bundle bundle = this.mapToBundle(rawEvent.params, bl);
        String string = "app";
        // The origin defaults to "app" and is replaced only when "_o" is present and non-null. For
        // example, "_o" = "auto" gives the origin "auto".
        if (bundle.containsKey("_o")) {
            Object object = bundle.get("_o");
            if (object != null) {
                string = object.toString();
            }
        }
        // When NameMapper has no mapping for the raw name, the raw name is used unchanged.
        String string2 = NameMapper.mapName(rawEvent.name);
        if (string2 == null) {
            string2 = rawEvent.name;
        }
        return new Event(string2, new BundleParams(bundle), string, rawEvent.origin);
    }

    /**
     * Builds a ProtoEvent whose timestamp is the record's timestamp and which has one param per
     * key in the record's bundle. Values are converted by setParamValue.
     */
    public final ProtoEvent toProtoEvent(EventRecord record) {
        EventBuilder eventBuilder = ProtoEvent.newBuilder();
        long l = record.timestamp;
        // The timestamp is written through a static setter on builder.message, so the builder must
        // be made mutable first.
        if (eventBuilder.immutable) {
            eventBuilder.makeMutable();
            eventBuilder.immutable = false;
        }
        ProtoEvent.setTimestampMillis((ProtoEvent)eventBuilder.message, l);
        for (String string : record.params.bundle.keySet()) {
            ParamBuilder paramBuilder = Param.newBuilder();
            Object object = record.params.bundle.get(string);
            // A null bundle value throws a NullPointerException with the message "null reference",
            // so the whole conversion fails instead of skipping that key.
            Objects.requireNonNull(object, "null reference");
            // setParamValue clears the name, so the name must be set after it. Swapping these two
            // calls would produce nameless params.
            this.setParamValue(paramBuilder, object);
            paramBuilder.setName(string);
            eventBuilder.addParams(paramBuilder);
        }
        return (ProtoEvent) eventBuilder.build();
    }

    /**
     * Copies a Map into a Bundle. Null values are kept as null strings. Long and Double keep their
     * types. ArrayLists become arrays or lists of Bundles. Anything else is stored as its
     * toString() form.
     */
    public final Bundle mapToBundle(Map map, boolean bl) {
        Bundle bundle = new Bundle();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String string = (String)iterator.next();
            Object p1 = map.get(string);
            if (p1 == null) {
                bundle.putString(string, null);
                continue;
            }
            if (p1 instanceof Long) {
                bundle.putLong(string, (Long)p1);
                continue;
            }
            if (p1 instanceof Double) {
                bundle.putDouble(string, (Double)p1);
                continue;
            }
            // List values are kept only when bl is true. Nested calls pass false, so only one
            // level of list nesting survives, and lists inside list elements are dropped silently.
            if (p1 instanceof ArrayList) {
                if (bl) {
                    List list = (ArrayList)p1;
                    FeatureFlagHolder.supplier.get().load();
                    // The PARCELABLE_ARRAY_PARAMS flag chooses the container: a Parcelable[] when
                    // it is set, a Parcelable ArrayList otherwise. bundleToMap checks the same
                    // flag to read the value back.
                    if (this.controller.flags.hasFlag(null, Flags.PARCELABLE_ARRAY_PARAMS)) {
                        List list2 = new ArrayList();
                        int n = list.size();
                        int n2 = 0;
                        while (n2 < n) {
                            Object object = list.get(n2);
                            // Each list element is cast to Map, so a list holding anything else
                            // fails with a ClassCastException.
                            list2.add(this.mapToBundle((Map)object, false));
                            ++n2;
                        }
                        bundle.putParcelableArray(string, (Parcelable[])list2.toArray(new Parcelable[0]));
                        continue;
                    }
                    List list3 = new ArrayList();
                    int n = list.size();
                    int n3 = 0;
                    while (n3 < n) {
                        Object object = list.get(n3);
                        list3.add(this.mapToBundle((Map)object, false));
                        ++n3;
                    }
                    bundle.putParcelableArrayList(string, (ArrayList)list3);
                    continue;
                } else continue;
            } else {
                bundle.putString(string, p1.toString());
            }
        }
        return bundle;
    }

    /**
     * Reverses mapToBundle. Plain non-null values are copied as they are. Container values (Bundle
     * arrays, ArrayLists or single Bundles) become lists of Maps, but only when bl is true, one
     * level deep.
     */
    public final Map bundleToMap(Bundle bundle, boolean bl) {
        HashMap hashMap = new HashMap();
        for (String string : bundle.keySet()) {
            Object object = bundle.get(string);
            FeatureFlagHolder.supplier.get().load();
            // The flag decides which array type counts as a container: Parcelable[] when it is
            // set, Bundle[] when it is not. ArrayList and Bundle values count as containers in
            // both cases.
            if (this.controller.flags.hasFlag(null, Flags.PARCELABLE_ARRAY_PARAMS) ? !(object instanceof Parcelable[]) && !(object instanceof ArrayList<?>) && !(object instanceof Bundle) : !(object instanceof Bundle[]) && !(object instanceof ArrayList<?>) && !(object instanceof Bundle)) {
                // Null values are left out of the map entirely, unlike mapToBundle, which keeps
                // them as null strings.
                if (object != null) {
                    hashMap.put(string, object);
                }
                continue;
            }
            // With bl false, container values are dropped, so nested calls cannot go deeper than
            // one level.
            if (bl) {
                ArrayList arrayList = new ArrayList();
                // Array and list elements that are not Bundles are skipped silently.
                if (object instanceof Parcelable[]) {
                    for (Parcelable parcelable : (Parcelable[]) object) {
                        if (parcelable instanceof Bundle) {
                            arrayList.add(this.bundleToMap((Bundle) parcelable, false));
                        }
                    }
                } else if (object instanceof ArrayList) {
                    List arrayList2 = (ArrayList<?>)object;
                    int n = arrayList2.size();
                    for (int i = 0; i < n; ++i) {
                        Object object2 = arrayList2.get(i);
                        if (!(object2 instanceof Bundle)) continue;
                        arrayList.add(this.bundleToMap((Bundle)object2, false));
                    }
                } else if (object instanceof Bundle) {
                    arrayList.add(this.bundleToMap((Bundle)object, false));
                }
                hashMap.put(string, arrayList);
            }
        }
        return hashMap;
    }

    /**
     * Tests bit n in a list of 64-bit words, where bit n sits in word n / 64 at position n % 64.
     * For example, n = 70 reads bit 6 of word 1. Indexes past size * 64 return false instead of
     * throwing.
     */
    public static boolean isBitSet(List list, int n) {
        if (n < ((LongList) list).size * 64) {
            int index = n / 64;
            long l = (Long) ((LongList) list).get(index);
            if (((1L << n % 64) & l) != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy of the word list with the given bit indexes cleared and trailing zero words
     * removed; the input list is not modified. Negative indexes and indexes beyond the last word
     * are logged and ignored.
     */
    public final List clearBits(List list, List iterator) {
        int n;
        ArrayList<Long> arrayList = new ArrayList<Long>(list);
        for (Integer n2 : (List<Integer>) iterator) {
            if (n2 < 0) {
                this.controller.getLogger().debug.warn("Ignoring negative bit index to be cleared", n2);
                continue;
            }
            // n2 >>> 6 equals n2 / 64 for non-negative indexes. For example, bit 130 maps to word
            // 2, bit 2.
            n = n2 >>> 6;
            if (n >= arrayList.size()) {
                this.controller.getLogger().debug.warnWithCount("Ignoring bit index greater than bitSet size", n2, arrayList.size());
                continue;
            }
            arrayList.set(n, arrayList.get(n) & ~(1L << n2 % 64));
        }
        // drop trailing words that are all zero
        for (n = arrayList.size() - 1; n >= 0 && arrayList.get(n) == 0L; --n) {
        }
        // Trailing words that became zero are trimmed. If every word is zero, the loop ends at -1
        // and an empty list is returned. The result is a subList view of the working copy.
        return arrayList.subList(0, n + 1);
    }

    /**
     * Clears the user property's timestamp, name and values, then stores exactly one value of type
     * String, Long or Double. Any other type is logged, and the property is left with no value.
     */
    public final void setUserAttribute(UserPropertyBuilder builder, Object object) {
        Objects.requireNonNull(object, "null reference");
        // Each direct write to builder.message is preceded by the mutability check, because the
        // static clear and set helpers work on the message, not on the builder.
        if (builder.immutable) {
            builder.makeMutable();
            builder.immutable = false;
        }
        UserProperty.clearSetTimestampMillis((UserProperty)builder.message);
        if (builder.immutable) {
            builder.makeMutable();
            builder.immutable = false;
        }
        UserProperty.clearName((UserProperty)builder.message);
        if (builder.immutable) {
            builder.makeMutable();
            builder.immutable = false;
        }
        UserProperty.clearValues((UserProperty)builder.message);
        if (object instanceof String) {
            String string = (String)object;
            if (builder.immutable) {
                builder.makeMutable();
                builder.immutable = false;
            }
            UserProperty.setStringValue((UserProperty)builder.message, string);
            return;
        }
        // The Long case uses the builder's own setter, which needs no explicit mutability check
        // here.
        if (object instanceof Long) {
            builder.setIntValue((Long)object);
            return;
        }
        if (object instanceof Double) {
            double d = (Double)object;
            if (builder.immutable) {
                builder.makeMutable();
                builder.immutable = false;
            }
            UserProperty.setDoubleValue((UserProperty)builder.message, d);
            return;
        }
        // On an invalid type the earlier clears have already happened, so the name and timestamp
        // are gone even though no value is set.
        this.controller.getLogger().errors.warn("Ignoring invalid (type) user attribute value", object);
    }

    /**
     * Joins the labels of the flags that are set, each followed by a space. For example, (true,
     * false, true) gives "Dynamic Session-Scoped ". When all three are false the result is the
     * empty string, which propertyFilterToString uses to leave out the filter_type line.
     */
    public static final String describeFilterType(boolean bl, boolean bl2, boolean bl3) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bl) {
            stringBuilder.append("Dynamic ");
        }
        if (bl2) {
            stringBuilder.append("Sequence ");
        }
        if (bl3) {
            stringBuilder.append("Session-Scoped ");
        }
        return stringBuilder.toString();
    }

    /**
     * Linear search of the bundle's user properties by exact name; returns the first matching
     * index, or -1 when none matches.
     */
    public static int indexOfName(BundleBuilder builder, String string) {
        int n = 0;
        while (n < ((Bundle2)builder.message).getUserPropertiesCount()) {
            if (string.equals(((Bundle2)builder.message).getUserProperties(n).getName())) {
                return n;
            }
            ++n;
        }
        return -1;
    }

    /**
     * All fields, including the name, are cleared first, so exactly one value type is set
     * afterwards. Callers that need a name must set it after this call, as toProtoEvent does
     * before adding the param.
     */
    public final void setParamValue(ParamBuilder builder, Object object) {
        if (builder.immutable) {
            builder.makeMutable();
            builder.immutable = false;
        }
        Param.clearName((Param)builder.message);
        if (builder.immutable) {
            builder.makeMutable();
            builder.immutable = false;
        }
        Param.clearStringValue((Param)builder.message);
        if (builder.immutable) {
            builder.makeMutable();
            builder.immutable = false;
        }
        Param.clearIntValue((Param)builder.message);
        if (builder.immutable) {
            builder.makeMutable();
            builder.immutable = false;
        }
        Param.clearDoubleValue((Param)builder.message);
        // After the clears, at most one of the branches below sets a value.
        if (object instanceof String) {
            builder.setStringValue((String)object);
            return;
        }
        if (object instanceof Long) {
            builder.setIntValue((Long)object);
            return;
        }
        if (object instanceof Double) {
            double d = (Double)object;
            if (builder.immutable) {
                builder.makeMutable();
                builder.immutable = false;
            }
            Param.setDoubleValue((Param)builder.message, d);
            return;
        }
        // Each non-null Bundle becomes one Param whose nested entries are that Bundle's Long,
        // String and Double values. getParamValue reads this shape back as a Bundle array.
        if (object instanceof Bundle[]) {
            Bundle[] bundles = (Bundle[])object;
            ArrayList list = new ArrayList();
            for (Bundle bundle : bundles) {
                if (bundle != null) {
                    GeneratedMessage nestedBuilder = Param.newBuilder();
                    for (String key : bundle.keySet()) {
                        ParamBuilder entryBuilder = Param.newBuilder();
                        entryBuilder.setName(key);
                        Object value = bundle.get(key);
                        if (value instanceof Long) {
                            entryBuilder.setIntValue((Long)value);
                        } else if (value instanceof String) {
                            entryBuilder.setStringValue((String)value);
                        } else {
                            // Entries of any other type, including nested Bundles, are skipped and
                            // do not add an empty entry.
                            if (!(value instanceof Double)) {
                                continue;
                            }
                            double d = (Double)value;
                            if (entryBuilder.immutable) {
                                entryBuilder.makeMutable();
                                entryBuilder.immutable = false;
                            }
                            Param.setDoubleValue((Param)entryBuilder.message, d);
                        }
                        if (nestedBuilder.immutable) {
                            nestedBuilder.makeMutable();
                            nestedBuilder.immutable = false;
                        }
                        Param.addNested((Param)nestedBuilder.message, (Param)entryBuilder.build());
                    }
                    // A Bundle with no usable entries adds no nested Param, so the nested list can
                    // be shorter than the array.
                    if (((Param)nestedBuilder.message).getNestedCount() > 0) {
                        list.add((Param)nestedBuilder.build());
                    }
                }
            }
            if (builder.immutable) {
                builder.makeMutable();
                builder.immutable = false;
            }
            Param.addAllNested((Param)builder.message, list);
            return;
        }
        // An unsupported type is only logged, and the param is left with its name and every value
        // cleared.
        this.controller.getLogger().errors.warn("Ignoring invalid (type) event param value", object);
    }

    /**
     * Appends two spaces per level, so depth 3 gives six spaces; depth 0 or less appends nothing.
     */
    public static final void appendIndent(StringBuilder stringBuilder, int n) {
        int n2 = 0;
        while (n2 < n) {
            stringBuilder.append("  ");
            ++n2;
        }
    }

    /**
     * Writes "name: value" one level deeper than n and does nothing for a null value. Every
     * optional field in the text dumps depends on this null skip.
     */
    public static final void appendField(StringBuilder stringBuilder, int n, String string, Object object) {
        if (object == null) {
            return;
        }
        AnalyticsHelper.appendIndent(stringBuilder, n + 1);
        stringBuilder.append(string);
        stringBuilder.append(": ");
        stringBuilder.append(object);
        stringBuilder.append('\n');
    }

    /**
     * Writes a numeric filter block at depth n. Its fields go to depth n + 1, because appendField
     * adds one level. A null filter writes nothing.
     */
    public static final void appendNumericFilter(StringBuilder stringBuilder, int n, String string, Header filter) {
        String string2;
        if (filter == null) {
            return;
        }
        AnalyticsHelper.appendIndent(stringBuilder, n);
        stringBuilder.append(string);
        stringBuilder.append(" {\n");
        if (filter.hasComparisonType()) {
            // Comparison codes 1 to 4 map to UNKNOWN_COMPARISON_TYPE, LESS_THAN, GREATER_THAN and
            // EQUAL; every other code, including 0, prints as BETWEEN.
            switch (filter.getComparisonType()) {
                default: {
                    string2 = "BETWEEN";
                    break;
                }
                case 4: {
                    string2 = "EQUAL";
                    break;
                }
                case 3: {
                    string2 = "GREATER_THAN";
                    break;
                }
                case 2: {
                    string2 = "LESS_THAN";
                    break;
                }
                case 1: {
                    string2 = "UNKNOWN_COMPARISON_TYPE";
                }
            }
            AnalyticsHelper.appendField(stringBuilder, n, "comparison_type", string2);
        }
        if (filter.hasMatchAsFloat()) {
            AnalyticsHelper.appendField(stringBuilder, n, "match_as_float", filter.getMatchAsFloat());
        }
        if (filter.hasComparisonValue()) {
            AnalyticsHelper.appendField(stringBuilder, n, "comparison_value", filter.getComparisonValue());
        }
        if (filter.hasMinComparisonValue()) {
            AnalyticsHelper.appendField(stringBuilder, n, "min_comparison_value", filter.getMinComparisonValue());
        }
        if (filter.hasMaxComparisonValue()) {
            AnalyticsHelper.appendField(stringBuilder, n, "max_comparison_value", filter.getMaxComparisonValue());
        }
        AnalyticsHelper.appendIndent(stringBuilder, n);
        stringBuilder.append("}\n");
    }

    /**
     * Renders a property filter as text: its id, mapped property name and type labels, then the
     * nested filter block at depth 1. TextFormat.start supplies the opening line.
     */
    public final String propertyFilterToString(PropertyFilter filter) {
        StringBuilder stringBuilder = TextFormat.start("\nproperty_filter {\n");
        if (filter.hasFilterId()) {
            AnalyticsHelper.appendField(stringBuilder, 0, "filter_id", filter.getFilterId());
        }
        AnalyticsHelper.appendField(stringBuilder, 0, "property_name", this.controller.names.propertyName(filter.getPropertyName()));
        String string = AnalyticsHelper.describeFilterType(filter.isDynamic(), filter.isSequence(), filter.isSessionScoped());
        if (!string.isEmpty()) {
            AnalyticsHelper.appendField(stringBuilder, 0, "filter_type", string);
        }
        // appendFilter writes nothing for a null filter, so the result then holds only the header
        // fields.
        this.appendFilter(stringBuilder, 1, filter.getFilter());
        return stringBuilder.append("}\n").toString();
    }

    /**
     * Returns true when no start time (l == 0) or no positive window (l2) is given. Otherwise it
     * compares the absolute distance from the current time to l2. For example, a start 5000 ms ago
     * with a 3000 ms window gives true, and a start 2000 ms ago gives false.
     */
    public final boolean isOutsideWindow(long l, long l2) {
        if (l != 0L && l2 > 0L) {
            Objects.requireNonNull((AppMeasurementClient) this.controller.clock);
            return Math.abs(System.currentTimeMillis() - l) > l2;
        }
        return true;
    }

    /**
     * Compresses the bytes with GZIP into memory. An IOException is logged and then rethrown, so
     * callers still see the failure.
     */
    public final byte[] gzip(byte[] byArray) throws IOException {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(byArray);
            // Closing the GZIP stream writes the final compressed block and trailer; reading the
            // buffer before this step would return incomplete data.
            gzipStream.close();
            byteStream.close();
            return byteStream.toByteArray();
        }
        catch (IOException iOException) {
            this.controller.getLogger().errors.warn("Failed to gzip content", iOException);
            throw iOException;
        }
    }

    /**
     * Rebuilds a Parcelable from marshalled bytes with the given creator. Null input, or a
     * ParcelHelper.ParcelException while reading, gives null.
     */
    public final Parcelable parcelableFromBytes(byte[] byArray, Parcelable.Creator creator) {
        if (byArray == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(byArray, 0, byArray.length);
            // unmarshall leaves the read position at the end of the data, so it must be reset to 0
            // before the creator reads from the parcel.
            parcel.setDataPosition(0);
            Parcelable parcelable = (Parcelable)creator.createFromParcel(parcel);
            return parcelable;
        }
        catch (ParcelHelper.ParcelException parcelException) {
            this.controller.getLogger().errors.warnText("Failed to load parcelable from buffer");
            return null;
        }
        finally {
            // The parcel is recycled on every path, including the early return and the failure
            // path, so it is never used after this method.
            parcel.recycle();
        }
    }

    /**
     * Hashes the bytes with MD5 and reduces the digest to a long through EventNames.bytesToLong.
     * It returns 0 when no MD5 digest can be created, which means callers cannot tell that case
     * from a real hash of 0.
     */
    public final long md5Hash(byte[] byArray) {
        this.controller.getEnvironment().ensureReady();
        MessageDigest digest = EventNames.createMd5Digest();
        if (digest == null) {
            this.controller.getLogger().errors.warnText("Failed to get MD5");
            return 0L;
        }
        return EventNames.bytesToLong(digest.digest(byArray));
    }

    /**
     * Accepts an optional sign followed by digits with at most one dot, such as "12", "-3.5", "1."
     * or ".5". It rejects null, "", ".", exponents such as "1e5", and any string longer than 310
     * characters.
     */
    public static boolean isNumeric(String string) {
        return string != null && string.matches("([+-])?([0-9]+\\.?[0-9]*|[0-9]*\\.?[0-9]+)") && string.length() <= 310;
    }

    /**
     * The event is only null-checked; the result depends only on whether the metadata has a
     * non-empty primary or secondary app id.
     */
    public static final boolean hasAppId(Event event, AppMetadata metadata) {
        Objects.requireNonNull(event, "null reference");
        return !TextUtils.isEmpty(metadata.primaryAppId) || !TextUtils.isEmpty(metadata.secondaryAppId);
    }

    /**
     * Renders every non-null bundle in the batch as a nested text block. Bundle fields are at
     * depth 2, and the user property, audience membership and event blocks are at depth 2 with
     * their fields at depth 3.
     */
    public final String batchToString(BatchBuilder batch) {
        StringBuilder stringBuilder = TextFormat.start("\nbatch {\n");
        for (Bundle2 batchBundle : (List<Bundle2>) batch.getBundlesList()) {
            if (batchBundle == null) {
                continue;
            }
            AnalyticsHelper.appendIndent(stringBuilder, 1);
            stringBuilder.append("bundle {\n");
            if (batchBundle.hasProtocolVersion()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "protocol_version", batchBundle.getProtocolVersion());
            }
            // Fields without a has-check are passed straight to appendField and are printed unless
            // their getter returns null.
            AnalyticsHelper.appendField(stringBuilder, 1, "platform", batchBundle.getPlatform());
            if (batchBundle.hasGmpVersion()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "gmp_version", batchBundle.getGmpVersion());
            }
            if (batchBundle.hasUploadingGmpVersion()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "uploading_gmp_version", batchBundle.getUploadingGmpVersion());
            }
            if (batchBundle.hasDynamiteVersion()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "dynamite_version", batchBundle.getDynamiteVersion());
            }
            if (batchBundle.hasConfigVersion()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "config_version", batchBundle.getConfigVersion());
            }
            AnalyticsHelper.appendField(stringBuilder, 1, "gmp_app_id", batchBundle.getGmpAppId());
            AnalyticsHelper.appendField(stringBuilder, 1, "admob_app_id", batchBundle.getAdmobAppId());
            AnalyticsHelper.appendField(stringBuilder, 1, "app_id", batchBundle.getAppId());
            AnalyticsHelper.appendField(stringBuilder, 1, "app_version", batchBundle.getAppVersion());
            if (batchBundle.hasAppVersionMajor()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "app_version_major", batchBundle.getAppVersionMajor());
            }
            AnalyticsHelper.appendField(stringBuilder, 1, "firebase_instance_id", batchBundle.getFirebaseInstanceId());
            if (batchBundle.hasDevCertHash()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "dev_cert_hash", batchBundle.getDevCertHash());
            }
            AnalyticsHelper.appendField(stringBuilder, 1, "app_store", batchBundle.getAppStore());
            if (batchBundle.hasUploadTimestampMillis()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "upload_timestamp_millis", batchBundle.getUploadTimestampMillis());
            }
            if (batchBundle.hasStartTimestampMillis()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "start_timestamp_millis", batchBundle.getStartTimestampMillis());
            }
            if (batchBundle.hasEndTimestampMillis()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "end_timestamp_millis", batchBundle.getEndTimestampMillis());
            }
            if (batchBundle.hasPreviousBundleStartTimestampMillis()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "previous_bundle_start_timestamp_millis", batchBundle.getPreviousBundleStartTimestampMillis());
            }
            if (batchBundle.hasPreviousBundleEndTimestampMillis()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "previous_bundle_end_timestamp_millis", batchBundle.getPreviousBundleEndTimestampMillis());
            }
            AnalyticsHelper.appendField(stringBuilder, 1, "app_instance_id", batchBundle.getAppInstanceId());
            AnalyticsHelper.appendField(stringBuilder, 1, "resettable_device_id", batchBundle.getResettableDeviceId());
            AnalyticsHelper.appendField(stringBuilder, 1, "ds_id", batchBundle.getDsId());
            if (batchBundle.hasLimitedAdTracking()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "limited_ad_tracking", batchBundle.getLimitedAdTracking());
            }
            AnalyticsHelper.appendField(stringBuilder, 1, "os_version", batchBundle.getOsVersion());
            AnalyticsHelper.appendField(stringBuilder, 1, "device_model", batchBundle.getDeviceModel());
            AnalyticsHelper.appendField(stringBuilder, 1, "user_default_language", batchBundle.getUserDefaultLanguage());
            if (batchBundle.hasTimeZoneOffsetMinutes()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "time_zone_offset_minutes", batchBundle.getTimeZoneOffsetMinutes());
            }
            if (batchBundle.hasBundleSequentialIndex()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "bundle_sequential_index", batchBundle.getBundleSequentialIndex());
            }
            if (batchBundle.hasServiceUpload()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "service_upload", batchBundle.getServiceUpload());
            }
            AnalyticsHelper.appendField(stringBuilder, 1, "health_monitor", batchBundle.getHealthMonitor());
            // android_id is printed only when ANDROID_ID_LOGGING_FLAG is not set, the field is
            // present, and its value is non-zero.
            if (!this.controller.flags.hasFlag(null, Flags.ANDROID_ID_LOGGING_FLAG) && batchBundle.hasAndroidId() && batchBundle.getAndroidId() != 0L) {
                AnalyticsHelper.appendField(stringBuilder, 1, "android_id", batchBundle.getAndroidId());
            }
            if (batchBundle.hasRetryCounter()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "retry_counter", batchBundle.getRetryCounter());
            }
            if (batchBundle.hasConsentSignals()) {
                AnalyticsHelper.appendField(stringBuilder, 1, "consent_signals", batchBundle.getConsentSignals());
            }
            // Property names are passed through the controller's property-name mapping, and
            // set_timestamp_millis, int_value and double_value are boxed only when present, so
            // absent ones print nothing.
            List list = batchBundle.getUserPropertiesList();
            if (list != null) {
                for (UserProperty userProperty : (List<UserProperty>) list) {
                    if (userProperty != null) {
                        AnalyticsHelper.appendIndent(stringBuilder, 2);
                        stringBuilder.append("user_property {\n");
                        AnalyticsHelper.appendField(stringBuilder, 2, "set_timestamp_millis", userProperty.hasSetTimestampMillis() ? Long.valueOf(userProperty.getSetTimestampMillis()) : null);
                        AnalyticsHelper.appendField(stringBuilder, 2, "name", this.controller.names.propertyName(userProperty.getName()));
                        AnalyticsHelper.appendField(stringBuilder, 2, "string_value", userProperty.getStringValue());
                        AnalyticsHelper.appendField(stringBuilder, 2, "int_value", userProperty.hasIntValue() ? Long.valueOf(userProperty.getIntValue()) : null);
                        AnalyticsHelper.appendField(stringBuilder, 2, "double_value", userProperty.hasDoubleValue() ? Double.valueOf(userProperty.getDoubleValue()) : null);
                        AnalyticsHelper.appendIndent(stringBuilder, 2);
                        stringBuilder.append("}\n");
                    }
                }
            }
            List list2 = batchBundle.getAudienceMembershipsList();
            if (list2 != null) {
                for (AudienceMembership membership : (List<AudienceMembership>) list2) {
                    if (membership != null) {
                        AnalyticsHelper.appendIndent(stringBuilder, 2);
                        stringBuilder.append("audience_membership {\n");
                        if (membership.hasAudienceId()) {
                            AnalyticsHelper.appendField(stringBuilder, 2, "audience_id", membership.getAudienceId());
                        }
                        if (membership.hasNewAudience()) {
                            AnalyticsHelper.appendField(stringBuilder, 2, "new_audience", membership.getNewAudience());
                        }
                        // current_data is always passed; appendAudienceData writes nothing if it
                        // is null. previous_data is written only when the membership has it.
                        AnalyticsHelper.appendAudienceData(stringBuilder, 2, "current_data", membership.getCurrentData());
                        if (membership.hasPreviousData()) {
                            AnalyticsHelper.appendAudienceData(stringBuilder, 2, "previous_data", membership.getPreviousData());
                        }
                        AnalyticsHelper.appendIndent(stringBuilder, 2);
                        stringBuilder.append("}\n");
                    }
                }
            }
            List list3 = batchBundle.getEventsList();
            if (list3 != null) {
                for (ProtoEvent event : (List<ProtoEvent>) list3) {
                    if (event != null) {
                        AnalyticsHelper.appendIndent(stringBuilder, 2);
                        stringBuilder.append("event {\n");
                        AnalyticsHelper.appendField(stringBuilder, 2, "name", this.controller.names.eventName(event.getName()));
                        if (event.hasTimestampMillis()) {
                            AnalyticsHelper.appendField(stringBuilder, 2, "timestamp_millis", event.getTimestampMillis());
                        }
                        if (event.hasPreviousTimestampMillis()) {
                            AnalyticsHelper.appendField(stringBuilder, 2, "previous_timestamp_millis", event.getPreviousTimestampMillis());
                        }
                        if (event.hasCount()) {
                            AnalyticsHelper.appendField(stringBuilder, 2, "count", event.getCount());
                        }
                        // Events with no params skip appendParams. The params it writes sit at
                        // depth 3, one level inside the event block.
                        if (event.getParamsCount() != 0) {
                            this.appendParams(stringBuilder, 2, event.getParamsList());
                        }
                        AnalyticsHelper.appendIndent(stringBuilder, 2);
                        stringBuilder.append("}\n");
                    }
                }
            }
            AnalyticsHelper.appendIndent(stringBuilder, 1);
            stringBuilder.append("}\n");
        }
        // Closes the outer batch block opened by TextFormat.start.
        return stringBuilder.append("}\n").toString();
    }

    /**
     * Writes audience data at fixed depths: the block at depth 3 and its lists at depth 4, which
     * fits the audience_membership blocks at depth 2 in batchToString. Each non-empty list goes on
     * one comma-separated line.
     */
    public static final void appendAudienceData(StringBuilder stringBuilder, int n, String string, AudienceData data) {
        if (data == null) {
            return;
        }
        AnalyticsHelper.appendIndent(stringBuilder, 3);
        stringBuilder.append(string);
        stringBuilder.append(" {\n");
        if (data.getResultsCount() != 0) {
            AnalyticsHelper.appendIndent(stringBuilder, 4);
            stringBuilder.append("results: ");
            int count = 0;
            for (Long value : (List<Long>) data.getResultsList()) {
                if (count != 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(value);
                count++;
            }
            stringBuilder.append('\n');
        }
        if (data.getStatusCount() != 0) {
            AnalyticsHelper.appendIndent(stringBuilder, 4);
            stringBuilder.append("status: ");
            int count = 0;
            for (Long value : (List<Long>) data.getStatusList()) {
                if (count != 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(value);
                count++;
            }
            stringBuilder.append('\n');
        }
        if (data.getDynamicFilterCount() != 0) {
            AnalyticsHelper.appendIndent(stringBuilder, 4);
            stringBuilder.append("dynamic_filter_timestamps: {");
            int count = 0;
            for (DynamicTimestamp timestamp : (List<DynamicTimestamp>) data.getDynamicFilterList()) {
                if (count != 0) {
                    stringBuilder.append(", ");
                }
                // Dynamic entries print as index:timestamp pairs, for example "{0:1000, 1:2000}".
                // A missing index or timestamp prints as "null".
                stringBuilder.append(timestamp.hasIndex() ? Integer.valueOf(timestamp.getIndex()) : null);
                stringBuilder.append(":");
                stringBuilder.append(timestamp.hasTimestamp() ? Long.valueOf(timestamp.getTimestamp()) : null);
                count++;
            }
            stringBuilder.append("}\n");
        }
        if (data.getSequenceFilterCount() != 0) {
            AnalyticsHelper.appendIndent(stringBuilder, 4);
            stringBuilder.append("sequence_filter_timestamps: {");
            int count = 0;
            // Each sequence entry prints its index and a bracketed timestamp list, for example
            // "{0: [100, 200], 1: []}".
            for (SequenceTimestamp sequence : (List<SequenceTimestamp>) data.getSequenceFilterList()) {
                if (count != 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(sequence.hasIndex() ? Integer.valueOf(sequence.getIndex()) : null);
                stringBuilder.append(": [");
                int n3 = 0;
                for (Long l4 : (List<Long>) sequence.getTimestampsList()) {
                    long value = l4;
                    if (n3 != 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(value);
                    n3++;
                }
                stringBuilder.append("]");
                count++;
            }
            stringBuilder.append("}\n");
        }
        AnalyticsHelper.appendIndent(stringBuilder, 3);
        stringBuilder.append("}\n");
    }

    /**
     * Writes a filter block at depth n, with optional param name, string filter and number filter
     * sections; the sub-sections open at depth n + 1. A null filter writes nothing.
     */
    public final void appendFilter(StringBuilder stringBuilder, int n, Settings filter) {
        Object object;
        Block block;
        if (filter == null) {
            return;
        }
        AnalyticsHelper.appendIndent(stringBuilder, n);
        stringBuilder.append("filter {\n");
        if (filter.hasComplement()) {
            AnalyticsHelper.appendField(stringBuilder, n, "complement", filter.getEnabled());
        }
        if (filter.hasName()) {
            AnalyticsHelper.appendField(stringBuilder, n, "param_name", this.controller.names.paramName(filter.getName()));
        }
        // The string filter section is written only when the filter reports one and the block
        // object is non-null.
        if (filter.hasStringFilter() && (block = filter.getBlock()) != null) {
            AnalyticsHelper.appendIndent(stringBuilder, n + 1);
            stringBuilder.append("string_filter {\n");
            if (block.hasMatchType()) {

                // Match type codes 1 to 6 map to UNKNOWN_MATCH_TYPE, REGEXP, BEGINS_WITH,
                // ENDS_WITH, PARTIAL and EXACT; any other code prints as IN_LIST.
                switch (block.getMatchType()) {
                    default: {
                        object = "IN_LIST";
                        break;
                    }
                    case 6: {
                        object = "EXACT";
                        break;
                    }
                    case 5: {
                        object = "PARTIAL";
                        break;
                    }
                    case 4: {
                        object = "ENDS_WITH";
                        break;
                    }
                    case 3: {
                        object = "BEGINS_WITH";
                        break;
                    }
                    case 2: {
                        object = "REGEXP";
                        break;
                    }
                    case 1: {
                        object = "UNKNOWN_MATCH_TYPE";
                    }
                }
                AnalyticsHelper.appendField(stringBuilder, n + 1, "match_type", object);
            }
            if (block.hasExpression()) {
                AnalyticsHelper.appendField(stringBuilder, n + 1, "expression", block.getExpression());
            }
            if (block.hasCaseSensitive()) {
                AnalyticsHelper.appendField(stringBuilder, n + 1, "case_sensitive", block.getCaseSensitive());
            }
            // Expression list entries are written one per line at depth n + 3, with no "name:"
            // prefix.
            if (block.getExpressionListCount() > 0) {
                AnalyticsHelper.appendIndent(stringBuilder, n + 1 + 1);
                stringBuilder.append("expression_list {\n");
                for (Object object2 : block.getExpressionListList()) {
                    AnalyticsHelper.appendIndent(stringBuilder, n + 1 + 2);
                    stringBuilder.append((String)object2);
                    stringBuilder.append("\n");
                }
                stringBuilder.append("}\n");
            }
            AnalyticsHelper.appendIndent(stringBuilder, n + 1);
            stringBuilder.append("}\n");
        }
        // The numeric section is delegated to appendNumericFilter at depth n + 1, so it lines up
        // with the string_filter block.
        if (filter.hasNumberFilter()) {
            AnalyticsHelper.appendNumericFilter(stringBuilder, n + 1, "number_filter", filter.getHeader());
        }
        AnalyticsHelper.appendIndent(stringBuilder, n);
        stringBuilder.append("}\n");
    }

    /**
     * Packs a BitSet into 64-bit words in the layout that isBitSet reads, so bit i goes to word i
     * / 64 at position i % 64. An empty BitSet gives an empty list.
     */
    public static List bitSetToLongs(BitSet bitSet) {
        long l;
        // The word count rounds up: a length of 70 gives (70 + 63) / 64 = 2 words. Since length()
        // is one past the highest set bit, the last word is never zero.
        long n = (bitSet.length() + 63) / 64;
        ArrayList<Long> arrayList = new ArrayList<Long>((int)n);
        long l2 = n;
        int n2 = 0;
        while ((long)n2 < l2) {
            int n3;
            n = 0L;
            // The inner loop stops at the BitSet length, so bits in the last word past that point
            // stay 0. For example, bit 65 sets bit 1 of word 1.
            for (n3 = 0; n3 < 64 && (l = (long)(n2 * 64 + n3)) < (long)bitSet.length(); ++n3) {
                if (!bitSet.get((int)l)) continue;
                n |= 1L << n3;
            }
            arrayList.add(n);
            ++n2;
        }
        return arrayList;
    }

    /**
     * Merges the bytes into the given message and returns that same message object; it is modified
     * in place, not copied.
     */
    public static MessageLite parseFrom(MessageLite message, byte[] byArray) throws ParseException {
        Class<ParserHolder> clazz = ParserHolder.class;
        // The parser registry is created lazily with double-checked locking on the ParserHolder
        // class, so concurrent first calls create and store only one registry.
        ParserHolder registry = ParserHolder.parser;
        if (registry == null) {
            synchronized (clazz) {
                registry = ParserHolder.parser;
                if (registry == null) {
                    registry = ParserFactory.create(ParserHolder.class);
                    ParserHolder.parser = registry;
                }
            }
        }
        if (registry != null) {
            Objects.requireNonNull(message);
            int length = byArray.length;
            GeneratedMessage builder = (GeneratedMessage)message;
            // mergeFrom adds the parsed fields to the ones the message already has instead of
            // replacing them, and malformed input surfaces as a ParseException from this method.
            builder.mergeFrom(byArray, 0, length, registry);
            return builder;
        }
        Objects.requireNonNull(message);
        int length = byArray.length;
        GeneratedMessage builder = (GeneratedMessage)message;
        builder.mergeFrom(byArray, 0, length, ParserHolder.getEmptyRegistry());
        return builder;
    }
}
