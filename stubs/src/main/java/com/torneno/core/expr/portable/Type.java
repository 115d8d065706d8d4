// Stand-in of the host platform's type system (a small registry of types with casts and JSON), not the real thing.
package com.torneno.core.expr.portable;

import com.torneno.core.data.DefaultSession;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.type.InstanceProperty;
import com.torneno.core.type.PortableDatatype;
import com.torneno.core.type.TypeCastException;
import com.torneno.fromjson.json.ConvertToAppianValueListener;
import com.torneno.streamingjson.JsonParseException;
import com.torneno.streamingjson.StreamingJsonParser;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.AppianTypeLong;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import javax.xml.namespace.QName;
import standin.host.HostDirectory;
import standin.host.HostDirectory.RecordTypeData;

public class Type<T> {
    private static final Map<Long, Type<?>> BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, Type<?>> BY_QNAME = new ConcurrentHashMap<>();
    private static final String XSD = "{http://www.w3.org/2001/XMLSchema}";
    private static final String HOST = "{urn:torneno:types}";

    public static final Type<String> STRING = new Type<>(AppianTypeLong.STRING, XSD + "string", "Text", String.class, null, null);
    public static final Type<Integer> INTEGER = new Type<>(AppianTypeLong.INTEGER, XSD + "int", "Number (Integer)", Integer.class, null, null);
    public static final Type<Double> DOUBLE = new Type<>(AppianTypeLong.DOUBLE, XSD + "double", "Number (Decimal)", Double.class, null, null);
    public static final Type<Boolean> BOOLEAN = new Type<>(AppianTypeLong.BOOLEAN, XSD + "boolean", "Boolean", Boolean.class, null, null);
    public static final Type<LocalDate> DATE = new Type<>(AppianTypeLong.DATE, XSD + "date", "Date", LocalDate.class, null, null);
    public static final Type<Instant> TIMESTAMP = new Type<>(AppianTypeLong.TIMESTAMP, XSD + "dateTime", "Date and Time", Instant.class, null, null);
    public static final Type<String> USERNAME = new Type<>(AppianTypeLong.USERNAME, HOST + "User", "User", String.class, null, null);
    public static final Type<Dictionary> DICTIONARY = new Type<>(AppianTypeLong.DICTIONARY, HOST + "Dictionary", "Dictionary", Dictionary.class, null, null);
    public static final Type<Dictionary> MAP = new Type<>(AppianTypeLong.MAP, HOST + "Map", "Map", Dictionary.class, null, null);
    public static final Type<Variant> VARIANT = new Type<>(AppianTypeLong.VARIANT, HOST + "Variant", "Any Type", Variant.class, null, null);
    @SuppressWarnings("unchecked")
    public static final Type<String[]> LIST_OF_USERNAME = (Type<String[]>) USERNAME.listOf();

    private static final Map<String, String> GERMAN = com.google.common.collect.ImmutableMap.of("Text", "Text", "Number (Integer)", "Zahl (Ganzzahl)",
        "Number (Decimal)", "Zahl (Dezimal)", "Boolean", "Boolescher Wert", "Date", "Datum", "Date and Time", "Datum und Uhrzeit",
        "User", "Benutzer", "Dictionary", "Wörterbuch", "Any Type", "Beliebiger Typ");

    private final Long id;
    private final String qname;
    private final String name;
    private final Class<?> javaClass;
    private final Type<?> element;
    private final RecordTypeData record;
    private volatile Type<?> list;

    private Type(Long id, String qname, String name, Class<?> javaClass, Type<?> element, RecordTypeData record) {
        this.id = id;
        this.qname = qname;
        this.name = name;
        this.javaClass = javaClass;
        this.element = element;
        this.record = record;
        BY_ID.put(id, this);
        BY_QNAME.put(qname, this);
    }

    /** Built-in types, their lists (id + 100, or + 100000 past 99) and the record types of the host's data. */
    @SuppressWarnings("unchecked")
    public static <T> Type<T> getType(Long id) {
        Type<?> type = id == null ? null : BY_ID.get(id);
        if (type == null && id != null) {
            type = record(HostDirectory.get().recordTypes.stream().filter(r -> id.equals(r.id)).findFirst().orElse(null));
            if (type == null && (id >= 100000 || id >= 100 && id < 200)) {
                try {
                    type = getType(id >= 100000 ? id - 100000 : id - 100).listOf();
                } catch (InvalidTypeException e) {
                    type = null;
                }
                type = type != null && type.id.equals(id) ? type : null;
            }
        }
        if (type == null) {
            throw new InvalidTypeException("No type with id " + id);
        }
        return (Type<T>) type;
    }

    public static Type<?> getType(String qualifiedName) {
        if (qualifiedName == null) {
            throw new InvalidTypeException("No type named null");
        }
        if (qualifiedName.endsWith("?list")) {
            return getType(qualifiedName.substring(0, qualifiedName.length() - 5)).listOf();
        }
        Type<?> type = BY_QNAME.get(qualifiedName);
        if (type == null) {
            type = record(HostDirectory.get().recordTypes.stream().filter(r -> qualifiedName.equals(r.qualifiedName)).findFirst().orElse(null));
        }
        if (type == null) {
            throw new InvalidTypeException("No type named " + qualifiedName);
        }
        return type;
    }

    private static synchronized Type<?> record(RecordTypeData data) {
        return data == null ? null : BY_QNAME.containsKey(data.qualifiedName) ? BY_QNAME.get(data.qualifiedName)
            : new Type<>(data.id, data.qualifiedName, data.name, Dictionary.class, null, data);
    }

    public Long getTypeId() {
        return id;
    }

    public boolean isListType() {
        return element != null;
    }

    public boolean isRecordType() {
        return record != null;
    }

    public synchronized Type<?> listOf() {
        if (list == null) {
            list = isListType() ? this : new Type<>(id < 100 ? id + 100 : id + 100000, qname + "?list", "List of " + name,
                Array.newInstance(javaClass, 0).getClass(), this, null);
        }
        return list;
    }

    /** The element type of a list type; the type itself otherwise. */
    public Type<?> typeOf() {
        return element != null ? element : this;
    }

    public String getQNameAsString() {
        return qname;
    }

    /** The fields of a record type, by name in their order; empty for other types. */
    public Map<String, Type<?>> getFields() {
        Map<String, Type<?>> fields = new LinkedHashMap<>();
        if (record != null) {
            record.fields.forEach(f -> fields.put(f.name, getType(f.type)));
        }
        return fields;
    }

    public PortableDatatype getDatatype() {
        int brace = qname.indexOf('}');
        QName qualified = new QName(qname.substring(1, brace), qname.substring(brace + 1));
        InstanceProperty[] properties = getFields().entrySet().stream()
            .map(f -> new InstanceProperty(f.getKey(), f.getValue())).toArray(InstanceProperty[]::new);
        return new PortableDatatype(id, name, qualified, properties, this::localizedName);
    }

    private String localizedName(Locale locale) {
        boolean german = "de".equals(locale.getLanguage());
        if (element != null) {
            return (german ? "Liste von " : "List of ") + element.localizedName(locale);
        }
        return german ? GERMAN.getOrDefault(name, name) : name;
    }

    public Value<T> valueOf(T value) {
        return new Value<>(this, value);
    }

    /** Reads plain or reversible JSON and casts the value read to this type. */
    public Value<T> fromJsonValue(String json) throws IOException {
        ConvertToAppianValueListener listener = new ConvertToAppianValueListener();
        try {
            StreamingJsonParser.getParser().addListener(listener).parse(new StringReader(json));
        } catch (JsonParseException e) {
            throw new IOException(e.getMessage(), e);
        }
        return cast(listener.getValue(), DefaultSession.getDefaultSession());
    }

    @SuppressWarnings("unchecked")
    public Value<T> cast(Value<?> value, Session session) {
        if (value == null) {
            return new Value<>(this, null);
        }
        if (this == VARIANT) {
            return (Value<T>) (value.getType() == VARIANT ? value : new Value<>(VARIANT, new Variant(value)));
        }
        Value<?> runtime = value.getRuntimeValue();
        if (runtime.getType() == this || runtime.isNull()) {
            return runtime.getType() == this ? (Value<T>) runtime : new Value<>(this, null);
        }
        try {
            return new Value<>(this, (T) convert(runtime, session));
        } catch (TypeCastException e) {
            throw e;
        } catch (RuntimeException e) {
            throw failure(runtime);
        }
    }

    public Value<T> cast(Value<?> value, AppianScriptContext context) {
        return cast(value, context.getSession());
    }

    public T castStorage(Value<?> value, Session session) {
        return cast(value, session).getValue();
    }

    private TypeCastException failure(Value<?> value) {
        return new TypeCastException("Could not cast from " + value.getType() + " to " + this + ": "
            + text(value, DefaultSession.getDefaultSession(), true));
    }

    private Object convert(Value<?> value, Session session) {
        Object o = value.getValue();
        Type<?> from = value.getType();
        if (element != null) {
            Object[] items = from.element != null ? (Object[]) o : new Object[] {o};
            Type<?> itemType = from.element != null ? from.element : from;
            Object[] out = (Object[]) Array.newInstance(element.javaClass, items.length);
            for (int i = 0; i < items.length; i++) {
                out[i] = element.cast(new Value<>((Type<Object>) itemType, items[i]), session).getValue();
            }
            return out;
        }
        if (from.element != null) {
            if (javaClass == Dictionary.class && ((Object[]) o).length == 0) {
                // an empty list, such as the expression {}, is an empty dictionary
                return new Dictionary(new LinkedHashMap<>());
            }
            if (javaClass != String.class) {
                throw failure(value);
            }
            return Arrays.stream((Object[]) o).map(i -> text(new Value<>((Type<Object>) from.element, i), session, false))
                .collect(Collectors.joining("; "));
        }
        if (javaClass == Dictionary.class) {
            if (!(o instanceof Dictionary)) {
                throw failure(value);
            }
            if (record == null) {
                return new Dictionary(((Dictionary) o).asMap());
            }
            Map<String, Value<?>> fields = new LinkedHashMap<>();
            getFields().forEach((field, type) -> fields.put(field, type.cast(((Dictionary) o).find(field), session)));
            return new Dictionary(fields);
        }
        if (o instanceof Dictionary) {
            throw failure(value);
        }
        if (javaClass == String.class) {
            return text(value, session, false);
        }
        if (o instanceof String && ((String) o).trim().isEmpty()) {
            return null;
        }
        String s = o instanceof String ? ((String) o).trim() : null;
        if (this == INTEGER || this == DOUBLE) {
            double d = o instanceof Number ? ((Number) o).doubleValue() : o instanceof Boolean ? ((Boolean) o ? 1 : 0) : number(s, session.getLocale());
            if (this == DOUBLE) {
                return d;
            }
            if (Double.isNaN(d) || Math.abs(d) > Integer.MAX_VALUE) {
                throw failure(value);
            }
            return (int) Math.floor(d + 0.5);
        }
        if (this == BOOLEAN) {
            if (o instanceof Number) {
                return ((Number) o).doubleValue() != 0;
            }
            if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
                return Boolean.valueOf(s);
            }
        }
        if (this == DATE) {
            if (o instanceof Instant) {
                return ((Instant) o).atZone(session.getTimeZone().toZoneId()).toLocalDate();
            }
            if (s != null) {
                return s.length() == 10 && s.charAt(4) == '-' ? LocalDate.parse(s) : LocalDate.parse(s, dateFormat(session));
            }
        }
        if (this == TIMESTAMP) {
            if (o instanceof LocalDate) {
                return ((LocalDate) o).atStartOfDay(session.getTimeZone().toZoneId()).toInstant();
            }
            if (s != null) {
                return dateTime(s, session);
            }
        }
        throw failure(value);
    }

    private static double number(String s, Locale locale) {
        NumberFormat format = NumberFormat.getInstance(locale);
        format.setGroupingUsed(false);
        ParsePosition position = new ParsePosition(0);
        Number parsed = format.parse(s, position);
        return parsed != null && position.getIndex() == s.length() ? parsed.doubleValue() : Double.parseDouble(s);
    }

    private static DateTimeFormatter dateFormat(Session session) {
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(session.getLocale());
    }

    private static DateTimeFormatter dateTimeFormat(Session session) {
        return new DateTimeFormatterBuilder().appendLocalized(FormatStyle.MEDIUM, FormatStyle.SHORT).appendLiteral(' ')
            .appendZoneText(java.time.format.TextStyle.SHORT).toFormatter(session.getLocale()).withZone(session.getTimeZone().toZoneId());
    }

    private static Instant dateTime(String s, Session session) {
        for (DateTimeFormatter f : java.util.Arrays.asList(DateTimeFormatter.ISO_OFFSET_DATE_TIME, DateTimeFormatter.ISO_ZONED_DATE_TIME, dateTimeFormat(session))) {
            try {
                return ZonedDateTime.parse(s, f).toInstant();
            } catch (RuntimeException e) {
                // next form
            }
        }
        return LocalDateTime.parse(s).atZone(session.getTimeZone().toZoneId()).toInstant();
    }

    /** The value as text in the session's locale and time zone; lenient also writes dictionaries and records. */
    public static String text(Value<?> value, Session session, boolean lenient) {
        Value<?> v = value.getRuntimeValue();
        Object o = v.getValue();
        if (o == null) {
            return "";
        }
        if (o instanceof Object[]) {
            return Arrays.stream((Object[]) o)
                .map(i -> text(new Value<>((Type<Object>) v.getType().element, i), session, lenient)).collect(Collectors.joining("; "));
        }
        if (o instanceof Dictionary) {
            if (!lenient) {
                throw STRING.failure(v);
            }
            return ((Dictionary) o).toString(session);
        }
        if (o instanceof Double) {
            return new DecimalFormat("0.###############", DecimalFormatSymbols.getInstance(session.getLocale())).format(o);
        }
        if (o instanceof LocalDate) {
            return dateFormat(session).format((LocalDate) o);
        }
        if (o instanceof Instant) {
            return dateTimeFormat(session).format((Instant) o);
        }
        return String.valueOf(o);
    }

    /** Java class of this type's values (an array class for lists). */
    public Class<?> getJavaClass() {
        return javaClass;
    }

    @Override
    public String toString() {
        return name;
    }
}
