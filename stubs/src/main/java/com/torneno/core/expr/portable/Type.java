// Stand-in of the host platform's type system (a small registry of types), not the real thing.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.type.PortableDatatype;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.type.AppianTypeLong;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Type<T> {
    private static final Map<Long, Type<?>> BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, Type<?>> BY_QNAME = new ConcurrentHashMap<>();

    public static final Type<String> STRING = new Type<>(AppianTypeLong.STRING, "{http://www.w3.org/2001/XMLSchema}string", "Text");
    public static final Type<Dictionary> DICTIONARY = new Type<>(AppianTypeLong.DICTIONARY, "{urn:torneno:types}Dictionary", "Dictionary");
    public static final Type<Variant> VARIANT = new Type<>(AppianTypeLong.VARIANT, "{urn:torneno:types}Variant", "Any Type");
    public static final Type<?> MAP = new Type<>(AppianTypeLong.MAP, "{urn:torneno:types}Map", "Map");
    public static final Type<String[]> LIST_OF_USERNAME = new Type<>(-AppianTypeLong.USERNAME, "{urn:torneno:types}User?list", "List of User");

    private final Long id;
    private final String qname;
    private final String name;

    protected Type(Long id, String qname, String name) {
        this.id = id;
        this.qname = qname;
        this.name = name;
        BY_ID.put(id, this);
        BY_QNAME.put(qname, this);
    }

    @SuppressWarnings("unchecked")
    public static <T> Type<T> getType(Long id) {
        Type<?> type = BY_ID.get(id);
        if (type == null) {
            throw new InvalidTypeException("No type with id " + id);
        }
        return (Type<T>) type;
    }

    public static Type<?> getType(String qualifiedName) {
        Type<?> type = BY_QNAME.get(qualifiedName);
        if (type == null) {
            throw new InvalidTypeException("No type named " + qualifiedName);
        }
        return type;
    }

    public Long getTypeId() {
        return id;
    }

    public boolean isListType() {
        throw new UnsupportedOperationException("expressions issue");
    }

    public boolean isRecordType() {
        throw new UnsupportedOperationException("expressions issue");
    }

    public Type<?> listOf() {
        throw new UnsupportedOperationException("expressions issue");
    }

    public Type<?> typeOf() {
        throw new UnsupportedOperationException("expressions issue");
    }

    public String getQNameAsString() {
        return qname;
    }

    public PortableDatatype getDatatype() {
        throw new UnsupportedOperationException("expressions issue");
    }

    public Value<T> valueOf(T value) {
        return new Value<>(this, value);
    }

    public Value<T> fromJsonValue(String json) throws IOException {
        throw new UnsupportedOperationException("expressions issue");
    }

    public Value<T> cast(Value<?> value, Session session) {
        throw new UnsupportedOperationException("expressions issue");
    }

    public Value<T> cast(Value<?> value, AppianScriptContext context) {
        return cast(value, context.getSession());
    }

    public T castStorage(Value<?> value, Session session) {
        return cast(value, session).getValue();
    }

    @Override
    public String toString() {
        return name;
    }
}
