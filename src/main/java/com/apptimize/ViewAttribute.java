/*
 * Describes one named, typed property of an Android View and moves its value between JSON and the
 * view. A read goes from the accessor's get, through the serializer's decode, to the source's
 * toJson. A write checks the value against the source's value class and the view against the
 * accessor's type, then encodes the value and sets it through the accessor. The attribute also
 * keeps a list of Methods and can register itself with a ModuleRegistry, either for a given method
 * or for one looked up by name on the accessor's type.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAttribute<S,T,V> {
    private static final String logTag = ViewAttribute.class.getSimpleName();
    /**
     * Message templates and fragments, filled in literal order by the static block through
     * unscramble, and used for errors, logs and toString.
     */
    private static final String[] strings;

    static {
        String[] foo = new String[8];
        int i = 0;

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        {
            char[] chars = unscramble("".toCharArray());
            foo[i++] = new String(chars).intern();
        }

        strings = foo;
    }

    // XOR-decodes an obfuscated string constant in place
    private static char[] unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return chars;
    }

    private String name;
    /**
     * Converts between the source type S and the accessor type T: decode on reads, encode on
     * writes.
     */
    private Serializer<S, T> converter;
    /**
     * Supplies the value class that writeValue checks against and the JSON form that readJson
     * returns.
     */
    private TypedValue<S> source;
    /**
     * Gets and sets T on views of the accessor's type; getType also gates both reads and writes.
     */
    private ReflectiveAccessor<T, V> mapper;
    /**
     * Filled only through addMethod. getMethods returns a read-only view, which still reflects
     * later additions.
     */
    private List<Method> methods = new ArrayList<>();

    private ViewAttribute(String attributeId, TypedValue<S> source, Serializer<S, T> converter, ReflectiveAccessor<T, V> mapper) {
        name = attributeId;
        this.source = source;
        this.converter = converter;
        this.mapper = mapper;
    }

    public static <S, T, V> ViewAttribute<S, T, V> create(String attribute, TypedValue<S> source, Serializer<S, T> converter, ReflectiveAccessor<T, V> mapper) {
        return new ViewAttribute<>(attribute, source, converter, mapper);
    }

    /**
     * Numeric shortcut that pairs the setting with an IntegerSerializer built from the setting's
     * value class, converting between Number and the Integer the accessor handles.
     */
    public static <V> ViewAttribute<Number, Integer, V> createNumber(String attribute, NumberSetting source, ReflectiveAccessor<Integer, V> mapper) {
        return create(attribute, source, new IntegerSerializer(source.getValueClass()), mapper);
    }

    /**
     * Lets AccessorFactory build the accessor from the target class, int.class and the attribute
     * name.
     */
    public static <V> ViewAttribute<Number, Integer, V> createNumber(String attribute, NumberSetting source, Class<V> target) {
        return createNumber(attribute, source, AccessorFactory.create(target, int.class, attribute));
    }

    public String getName() {
        return name;
    }

    public Serializer<S, T> getConverter() {
        return converter;
    }

    public ReflectiveAccessor<T, V> getMapper() {
        return mapper;
    }

    public S readValue(View view) throws JSONException {
        // Throws rather than returning null when the view has another class. A null from decode is
        // passed through unchanged.
        if (mapper.getType().isInstance(view)) return converter.decode(mapper.get(mapper.getType().cast(view)));
        else throw new JSONException(String.format(strings[2], name, mapper.getType(), view));
    }

    public void writeValue(View view, Object value) {
        try {
            Class type = source.getValueClass();

            // A null value fails isInstance, so null is never written; the message then shows null
            // as its class.
            if (!type.isInstance(value))
                throw new JSONException(String.format(strings[7], name, source.getValueClass(), value, value == null ? null : value.getClass()));

            if (!mapper.getType().isInstance(view))
                throw new JSONException(String.format(strings[4], name, mapper.getType(), view));

            // The cast to S is unchecked; type.cast only checks against the source's value class,
            // which was already confirmed above.
            mapper.set(mapper.getType().cast(view), converter.encode((S) type.cast(value)));
        }catch (JSONException e) {
            LogHelper.releaseInfoWithThrowable(logTag, String.format(strings[6], name), e);
        }catch (AttributeAccessException e) {
            LogHelper.releaseInfoWithThrowable(logTag, String.format(strings[5], name), e);
        }
    }

    public JSONObject readJson(View view) throws JSONException {
        S temp = readValue(view);
        // A null read gives null rather than a JSON object.
        if (temp == null) return null;
        return source.toJson(name, temp);
    }

    public List<Method> getMethods() {
        return Collections.unmodifiableList(methods);
    }

    public void addMethod(Method method) {
        methods.add(method);
    }

    public ViewAttribute bindMethod(ModuleRegistry moduleRegistry, Method method) {
        // Unchecked cast: the registry receives this attribute typed as acting on plain View.
        moduleRegistry.registerMethod((ViewAttribute<?, View, ?>) this, method);
        return this;
    }

    public ViewAttribute bindMethodByName(ModuleRegistry moduleRegistry, String methodName, Class<?>... currenActivityParamTypes) {
        // Nothing is bound unless a session is active. When one is, releaseEngine runs in the
        // finally block whether the lookup succeeds or throws.
        if (FeatureFlags.isSessionActive()) {

            try {
                // getDeclaredMethod searches only the accessor's own type, not its superclasses,
                // and needs exact parameter types. A miss logs a warning and returns this unbound.
                Method method = mapper.getType().getDeclaredMethod(methodName, currenActivityParamTypes);
                return this.bindMethod(moduleRegistry, method);
            } catch (NoSuchMethodException e) {
                LogHelper.logWarning(logTag, strings[0] + methodName + strings[1] + mapper.getType());
            } finally {
                FeatureFlags.releaseEngine();
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Joins the name and the source around a separator taken from the table.
        return name + strings[3] + source;
    }
}
