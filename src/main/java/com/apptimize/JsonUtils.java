/*
 * Converts between org.json trees and plain Java collections in both directions. unwrap and the
 * toList/toMap pair turn JSONArray and JSONObject into List and Map recursively, while
 * toJsonObject, toJsonArray and wrap rebuild JSON from Collections and Maps. toTypedMap and the
 * methods built on it make shallow maps that keep only values of one class. jsonEquals unwraps
 * both of its arguments before comparing them, so a JSON value can be compared with its collection
 * form.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class JsonUtils {

  private static final String nullKeyMessage = decode("");

  // Decodes the XOR-masked string constants
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 115;
          break;
        case 1:
          mask = 80;
          break;
        case 2:
          mask = 47;
          break;
        case 3:
          mask = 44;
          break;
        default:
          mask = 5;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Integers become Longs, so numbers of the same value come back as the same type, and
   * JSONObject.NULL becomes Java null; any other value, such as a Long, Double, String or Boolean,
   * passes through unchanged.
   */
  public static Object unwrap(Object obj) {
    if (obj instanceof JSONArray)
      return toList((JSONArray) obj);
    else if (obj instanceof JSONObject)
      return toMap((JSONObject) obj);
    else if (obj instanceof Integer)
      return ((Integer) obj).longValue();
    else if (JSONObject.NULL.equals(obj))
      return null;
    else
      return obj;
  }

  public static List<Object> toList(JSONArray array) {
    int flag = IterationGuard.flag;
    List<Object> list = new ArrayList<Object>();
    for (int i = 0; i < array.length(); ++i) {
      list.add(unwrap(array.opt(i)));
      if (flag != 0)
        break;
    }
    return list;
  }

  /**
   * Convert JsonObject to a Map<Object, Object> using JsonUtils.unwrap()
   *
   * @param json the JSONObject
   * @return the Map<Object, Object> result
   */
  public static Map<Object, Object> toMap(JSONObject json) {
    int flag = IterationGuard.flag;
    Map<Object, Object> map = new HashMap<Object, Object>();
    Iterator<?> keys = json.keys();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      // Entries with a null key, or with a value that opt cannot find, are skipped here;
      // JSONObject.NULL is not null, so such an entry is kept and unwrap stores it as null.
      if ((key == null || json.opt(key) == null) && flag == 0)
        continue;
      map.put(key, unwrap(json.opt(key)));
      if (flag != 0)
        break;
    }
    return map;
  }

  /**
   * Convert JsonObject to a Map<String, Object>. The values do not have any nested types (unlike {@link #toMap(JSONObject)}).
   *
   * Example: { "a": { "b":5 }} will return a Map<String, Object> with:
   * key:"a"->value:JSONObject(b:5)
   */
  public static Map<String, Object> toStringMap(JSONObject json) {
    return toTypedMap(json, Object.class);
  }

  /**
   * Construct a HashMap<String, T> from a JSONObject
   * containing only entries whose values match
   * the given class
   */
  @SuppressWarnings("unchecked")
  public static <T> Map<String, T> toTypedMap(JSONObject json, Class<T> type) {
    int flag = IterationGuard.flag;
    Map<String, T> map = new HashMap<String, T>();
    Iterator<?> keys = json.keys();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      Object value = json.opt(key);
      // Values are not unwrapped, so nested objects stay JSONObject; with Object.class every
      // non-null value matches, JSONObject.NULL included.
      if ( type.isInstance(value) )
        map.put(key, (T)value);
      if (flag != 0)
        break;
    }
    return map;
  }

  public static <T> Map<String, T> getTypedMap(String key, JSONObject json, Class<T> type) throws JSONException {
    // A missing key gives an empty map, but a key whose value is not a JSONObject makes
    // getJSONObject throw JSONException.
    return json.has(key) ?
            toTypedMap(json.getJSONObject(key), type) :
            new HashMap<String, T>();
  }

  public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
    int flag = IterationGuard.flag;
    JSONObject j = new JSONObject();
    for (Map.Entry<?, ?> entry : map.entrySet()){
      // A non-String key fails this cast with ClassCastException; a null key passes the cast and
      // is rejected just below.
      String key = (String)entry.getKey();
      if (key == null)
        throw new NullPointerException(nullKeyMessage);
      Object val = entry.getValue();
      j.put(key, wrap(val));
      if (flag != 0)
        break;
    }
    return j;
  }

  public static JSONArray toJsonArray(Collection<Object> l) throws JSONException {
    int flag = IterationGuard.flag;
    JSONArray a = new JSONArray();
    for (Object o : l) {
      a.put(wrap(o));
      if (flag != 0)
        break;
    }
    return a;
  }

  private static Object wrap(Object o) throws JSONException {
    // Recurses through nested Collections and Maps so a whole tree is converted; any other value
    // is handed to put as it is.
    if (o instanceof Collection<?>)
      return toJsonArray((Collection<Object>)o);
    else if (o instanceof Map<?,?>)
      return toJsonObject((Map<?,?>)o);
    else
      return o;
  }

  public static boolean jsonEquals(Object o1, Object o2) {
      // For example, a JSONArray holding Integer 1 and a List holding Long 1 both unwrap to a List
      // of Long 1 before ObjectUtils.areEqual compares them.
      return ObjectUtils.areEqual(unwrap(o1), unwrap(o2));
  }

}
