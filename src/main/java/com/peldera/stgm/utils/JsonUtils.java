/*
 * Converts plain Java objects to JSON text and back by reflecting over their public fields, with
 * org.json doing the token work. Writing goes from toJSON into writeValue, which dispatches
 * recursively to writeObject, writeArray or writeCollection, all appending to one shared
 * JSONStringer. Reading goes from parseObject into fillField for each field, which sends arrays to
 * parseArray, collections to parseCollection, nested objects back to parseObject, and scalars to
 * toType. Target classes need a public no-argument constructor, because createInstance builds them
 * with newInstance.
 */
package com.peldera.stgm.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtils {
    /**
     * Any failure while writing is replaced by a JSONException with an empty message, thrown
     * unchecked through rethrow, so the caller sees no cause.
     */
    public static String toJSON(Object obj) {
        JSONStringer stringer = new JSONStringer();

        try {
            writeValue(stringer, obj);
        } catch (Exception e) {
            throw rethrow(new JSONException(""));
        }

        return stringer.toString();
    }

    private static void writeValue(JSONStringer stringer, Object obj) {
        try {
            if (isNull(obj)) {
                stringer.value(null);
            } else {
                // Because isBean accepts every class that is not simple, array or collection, it
                // is tested first, and the final value branch is reached only for booleans,
                // numbers, strings and characters; a Map, for instance, is written as an object of
                // its public fields.
                Class<?> clazz = obj.getClass();
                if (isBean(clazz)) {
                    writeObject(stringer, obj);
                } else if (isArray(clazz)) {
                    writeArray(stringer, obj);
                } else if (isCollection(clazz)) {
                    writeCollection(stringer, (Collection) obj);
                } else {
                    stringer.value(obj);
                }

            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static void writeArray(JSONStringer stringer, Object array) {
        try {
            stringer.array();

            // Array.get boxes primitive elements, so an int[] of 1 and 2 is written as [1,2], the
            // same as an Integer[].
            for (int i = 0; i < Array.getLength(array); ++i) {
                writeValue(stringer, Array.get(array, i));
            }

            stringer.endArray();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static void writeCollection(JSONStringer stringer, Collection<?> collection) {
        try {
            stringer.array();
            Iterator iterator = collection.iterator();

            while (iterator.hasNext()) {
                writeValue(stringer, iterator.next());
            }

            stringer.endArray();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static void writeObject(JSONStringer stringer, Object bean) {
        try {
            stringer.object();
            // getFields returns only public fields, inherited and static ones included, so private
            // state is never written and a public static field appears in every object of that
            // class.
            Field[] fields = bean.getClass().getFields();
            int count = fields.length;

            for (int i = 0; i < count; ++i) {
                Field field = fields[i];
                field.setAccessible(true);
                Object value = field.get(bean);
                // JSONStringer requires the key call to come before each value inside an object.
                stringer.key(field.getName());
                writeValue(stringer, value);
            }

            stringer.endObject();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns null when clazz or json is null; otherwise each public field is filled on its own.
     */
    public static <T> T parseObject(JSONObject json, Class<T> clazz) {
        try {
            if (clazz != null && !isNull(json)) {
                T object = createInstance(clazz);
                if (object == null) {
                    return null;
                } else {
                    Field[] fields = clazz.getFields();
                    int count = fields.length;

                    for (int i = 0; i < count; ++i) {
                        // An error in one field is swallowed here, so a mismatch such as a JSON
                        // string under an int field leaves that field at its constructor value
                        // while the other fields still fill.
                        try {
                            Field field = fields[i];
                            field.setAccessible(true);
                            fillField(object, field, json);
                        } catch (Exception e) {
                        }
                    }

                    return object;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            // A class that cannot be instantiated ends up here as an empty-message JSONException.
            throw rethrow(new JSONException(""));
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            // Null or empty text gives null rather than an error; malformed text surfaces as
            // JSONException.
            if (clazz != null && json != null && json.length() != 0) {
                JSONObject object = new JSONObject(json);
                return isNull(object) ? null : parseObject(object, clazz);
            } else {
                return null;
            }

        } catch (Exception e) {
            throw rethrow(new JSONException(""));
        }
    }

    public static <T> T[] parseArray(JSONArray json, Class<T> clazz) {
        try {
            if (clazz != null && !isNull(json)) {
                int length = json.length();
                // The cast to Object[] holds only for reference classes; a primitive clazz fails
                // here, which is why fillField builds primitive arrays itself.
                T[] array = (T[]) (Object[]) Array.newInstance(clazz, length);

                for (int i = 0; i < length; ++i) {
                    Object element = json.get(i);
                    // Object elements are parsed as instances of clazz; anything else, such as
                    // numbers and strings, goes through toType and is stored directly.
                    if (element instanceof JSONObject) {
                        array[i] = parseObject(json.getJSONObject(i), clazz);
                    } else {
                        array[i] = (T) toType(element, clazz);
                    }
                }

                return array;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw rethrow(new JSONException(""));
        }
    }

    public static <T> T[] parseArray(String json, Class<T> clazz) {
        try {
            if (clazz != null && json != null && json.length() != 0) {
                JSONArray array = new JSONArray(json);
                return isNull(array) ? null : parseArray(array, clazz);
            } else {
                return null;
            }

        } catch (Exception e) {
            throw rethrow(new JSONException(""));
        }
    }

    public static <T> Collection<T> parseCollection(JSONArray json, Class<?> type, Class<T> clazz) {
        try {
            if (type != null && clazz != null && !isNull(json)) {
                // A concrete type is instantiated directly; an interface gets a LinkedHashSet if
                // it extends Set, keeping input order, or an ArrayList otherwise. For example
                // List<Foo> yields an ArrayList and Set<Foo> a LinkedHashSet, while an abstract
                // class fails in createInstance.
                Collection<T> col = (Collection<T>) (!type.isInterface() ? createInstance(type)
                        : Set.class.isAssignableFrom(type) ? new LinkedHashSet<T>() : new ArrayList<T>());

                for (int i = 0; i < json.length(); ++i) {
                    Object element = json.get(i);
                    if (element instanceof JSONObject) {
                        col.add(parseObject(json.getJSONObject(i), clazz));
                    } else {
                        col.add((T) toType(element, clazz));
                    }
                }

                return col;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw rethrow(new JSONException(""));
        }
    }

    public static <T> Collection<T> parseCollection(String json, Class<?> type, Class<T> clazz) {
        try {
            if (type != null && clazz != null && json != null && json.length() != 0) {
                JSONArray array = new JSONArray(json);
                return isNull(array) ? null : parseCollection(array, type, clazz);
            } else {
                return null;
            }
        } catch (Exception e) {
            throw rethrow(new JSONException(""));
        }
    }

    /**
     * Every element is read as an object of clazz; an element that is not a JSON object throws
     * JSONException at getJSONObject, which is handed to DLog.e, and that element is left out, so
     * the list can be shorter than the array.
     */
    public static <T> List<T> parseLIst(JSONArray json, Class<T> clazz) {
        if (clazz != null && !JsonUtils.isNull(json)) {
            int length = json.length();
            List<T> list = new ArrayList<>();

            for (int i = 0; i < length; ++i) {
                try {
                    list.add(parseObject(json.getJSONObject(i), clazz));
                } catch (JSONException e) {
                    DLog.e(e);
                }
            }

            return list;
        } else {
            return null;
        }
    }

    private static <T> T createInstance(Class<T> clazz) {
        try {
            return clazz == null ? null : clazz.newInstance();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Dispatch follows the field's declared type; in each branch a key absent from json leaves the
     * field untouched, because the opt methods return null.
     */
    private static void fillField(Object bean, Field field, JSONObject json) {
        try {
            String name = field.getName();
            Class<?> type = field.getType();
            if (isArray(type)) {
                Class<?> componentType = type.getComponentType();
                JSONArray array = json.optJSONArray(name);
                if (!isNull(array)) {
                    // Example: for an int[] field and [1, 2.9], a new int[2] is filled with the
                    // toType values 1 and 2; an Integer[] field goes through parseArray instead.
                    Object values = componentType.isPrimitive() ? Array.newInstance(componentType, array.length()) : parseArray(array, componentType);
                    for (int i = 0; componentType.isPrimitive() && i < array.length(); ++i) {
                        Array.set(values, i, toType(array.get(i), componentType));
                    }
                    field.set(bean, values);
                }
            } else if (isCollection(type)) {
                // The element class is the first type argument of the declared type, such as Foo
                // for List<Foo>; a wildcard or nested generic argument is not a Class, so the cast
                // throws and parseObject skips the field.
                Type genericType = field.getGenericType();
                Class<?> genericClass = null;
                if (genericType instanceof ParameterizedType) {
                    Type[] typeArguments = ((ParameterizedType) genericType).getActualTypeArguments();
                    if (typeArguments != null && typeArguments.length > 0) {
                        genericClass = (Class) typeArguments[0];
                    }
                }

                JSONArray array = json.optJSONArray(name);
                if (!isNull(array)) {
                    field.set(bean, parseCollection(array, type, genericClass));
                }
            } else if (isSimpleType(type)) {
                // opt returns the raw JSON value and toType reshapes only numbers, so a Boolean is
                // stored directly and a type mismatch makes field.set throw.
                Object value = json.opt(name);
                if (value != null) {
                    field.set(bean, toType(value, type));
                }
            } else {
                if (!isBean(type)) {
                    throw new Exception("");
                }

                JSONObject object = json.optJSONObject(name);
                if (!isNull(object)) {
                    // A nested JSON object recurses into parseObject with the field's declared
                    // class.
                    field.set(bean, parseObject(object, type));
                }
            }

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // A JSON number as the field's number type, or as its text for a String field
    private static Object toType(Object value, Class<?> type) {
        // Non-numbers such as strings and booleans come back unchanged, even when they do not
        // match type.
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        // Narrowing follows Java's primitive conversions: 3.7 for an int gives 3, and 300 for a
        // byte gives 44.
        if (Integer.TYPE.equals(type) || Integer.class.equals(type)) {
            return number.intValue();
        } else if (Long.TYPE.equals(type) || Long.class.equals(type)) {
            return number.longValue();
        } else if (Float.TYPE.equals(type) || Float.class.equals(type)) {
            return number.floatValue();
        } else if (Double.TYPE.equals(type) || Double.class.equals(type)) {
            return number.doubleValue();
        } else if (Short.TYPE.equals(type) || Short.class.equals(type)) {
            return number.shortValue();
        } else if (Byte.TYPE.equals(type) || Byte.class.equals(type)) {
            return number.byteValue();
        }
        // Any other type, such as a BigDecimal or Number field, receives the parsed number object
        // unchanged.
        return String.class.equals(type) ? String.valueOf(value) : value;
    }

    private static boolean isNull(Object obj) {
        // Java null counts as null; a JSONObject argument is compared against the JSONObject.NULL
        // sentinel instead.
        if (obj instanceof JSONObject) {
            return JSONObject.NULL.equals(obj);
        } else {
            return obj == null;
        }
    }

    private static boolean isSimpleType(Class<?> clazz) {
        return isBoolean(clazz) || isNumber(clazz) || isString(clazz);
    }

    public static boolean isBoolean(Class<?> type) {
        return type != null && (Boolean.TYPE.isAssignableFrom(type) || Boolean.class.isAssignableFrom(type));
    }

    public static boolean isNumber(Class<?> type) {
        // Each primitive TYPE matches only itself, while Number.class covers every boxed numeric
        // type and other Number subclasses such as BigDecimal.
        return type != null && (Byte.TYPE.isAssignableFrom(type) || Short.TYPE.isAssignableFrom(type) || Integer.TYPE.isAssignableFrom(type) || Long.TYPE.isAssignableFrom(type) || Float.TYPE.isAssignableFrom(type) || Double.TYPE.isAssignableFrom(type) || Number.class.isAssignableFrom(type));
    }

    public static boolean isString(Class<?> type) {
        // char and Character count as strings here, so fields of those types take the simple-type
        // path in fillField.
        return type != null && (String.class.isAssignableFrom(type) || Character.TYPE.isAssignableFrom(type) || Character.class.isAssignableFrom(type));
    }

    /**
     * Everything that is not simple, array or collection counts as an object, including maps and
     * interfaces.
     */
    private static boolean isBean(Class<?> type) {
        return type != null && !isSimpleType(type) && !isArray(type) && !isCollection(type);
    }

    public static boolean isArray(Class<?> type) {
        return type != null && type.isArray();
    }

    public static boolean isCollection(Class<?> type) {
        return type != null && Collection.class.isAssignableFrom(type);
    }

    public static boolean isList(Class<?> type) {
        return type != null && List.class.isAssignableFrom(type);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The cast to T is erased, so a checked exception passes through with no throws clause;
        // the RuntimeException return type only lets callers write throw rethrow(e), so the
        // compiler treats the call as ending that path.
        throw (T) e;
    }
}
