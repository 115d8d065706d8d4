// Stand-in of the host platform's JSON form of typed values (plain or reversible), not the real thing.
package com.torneno.core.expr.portable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Json {
    private Json() {
    }

    /** Reversible output wraps each value whose type the reader cannot know (variants, dictionary entries). */
    static JsonElement write(Value<?> value, JsonContext context, boolean wrap) {
        Type<?> type = value.getType();
        if (type == Type.VARIANT) {
            return value.isNull() ? JsonNull.INSTANCE : write(((Variant) value.getValue()).getValue(), context, context.isReversible());
        }
        JsonElement content = content(value, context);
        if (!wrap || context.isShortcircuitCommonVariants() && com.google.common.collect.ImmutableSet.of(Type.STRING, Type.INTEGER, Type.DOUBLE, Type.BOOLEAN).contains(type)) {
            return content;
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty(JsonConstants.TYPE_KEY, type.getQNameAsString());
        wrapper.add(context.getConstants().getValueKey(type), content);
        return wrapper;
    }

    @SuppressWarnings("unchecked")
    private static JsonElement content(Value<?> value, JsonContext context) {
        Object o = value.getValue();
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        if (o instanceof Object[]) {
            JsonArray array = new JsonArray();
            for (Object item : (Object[]) o) {
                array.add(write(new Value<>((Type<Object>) value.getType().typeOf(), item), context, false));
            }
            return array;
        }
        if (o instanceof Dictionary) {
            JsonObject object = new JsonObject();
            boolean wrap = context.isReversible() && !value.getType().isRecordType();
            ((Dictionary) o).asMap().forEach((key, entry) -> {
                if (!(context.isSkipNullField() && entry.getRuntimeValue().isNull())) {
                    object.add(key, write(entry, context, wrap));
                }
            });
            return object;
        }
        if (o instanceof Number) {
            return new JsonPrimitive((Number) o);
        }
        return o instanceof Boolean ? new JsonPrimitive((Boolean) o) : new JsonPrimitive(o.toString());
    }

    /** A JSON scalar as a value: text, integer, decimal, boolean; null as the null variant; a converted value stays. */
    public static Value<?> scalar(Object o) {
        if (o instanceof Value) {
            return (Value<?>) o;
        }
        if (o instanceof String) {
            return Type.STRING.valueOf((String) o);
        }
        if (o instanceof Integer) {
            return Type.INTEGER.valueOf((Integer) o);
        }
        if (o instanceof Number) {
            return Type.DOUBLE.valueOf(((Number) o).doubleValue());
        }
        return o instanceof Boolean ? Type.BOOLEAN.valueOf((Boolean) o) : Value.NULL;
    }

    /** A list of the items' common type, or a list of variant when they differ (or are lists, JSON nulls or none). */
    @SuppressWarnings("unchecked")
    public static Value<?> list(List<Value<?>> items) {
        Type<?> common = items.isEmpty() ? Type.VARIANT : items.get(0).getType();
        for (Value<?> item : items) {
            common = item.getType() == common && !common.isListType() ? common : Type.VARIANT;
        }
        Type<?> listType = common.listOf();
        Object[] array = (Object[]) Array.newInstance(common.getJavaClass(), items.size());
        for (int i = 0; i < array.length; i++) {
            array[i] = common == Type.VARIANT ? new Variant(items.get(i)) : items.get(i).getValue();
        }
        return new Value<>((Type<Object>) listType, array);
    }

    /** A JSON object as a dictionary; the reversible form {"#t": type, "#v": value} as a value of that type. */
    public static Value<?> object(Map<String, Value<?>> entries, Session session) {
        Value<?> type = entries.get(JsonConstants.TYPE_KEY);
        if (type != null && type.getValue() instanceof String && com.google.common.collect.ImmutableSet.of(JsonConstants.TYPE_KEY, JsonConstants.VALUE_KEY).containsAll(entries.keySet())) {
            try {
                return Type.getType((String) type.getValue()).cast(entries.get(JsonConstants.VALUE_KEY), session);
            } catch (InvalidTypeException e) {
                // not a known type: an ordinary dictionary
            }
        }
        return Type.DICTIONARY.valueOf(new Dictionary(entries));
    }
}
