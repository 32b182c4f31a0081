/*
 * Builds targeting rules from JSON and evaluates them against an EvaluationContext using three
 * outcomes: true, false, or null when a value is missing or the rule cannot be judged. fromJson
 * reads an operator and looks it up in the static operator table to choose how the operand is
 * parsed: a scalar, a list, a set, nested child rules, or a variable name. It also records which
 * Rule subtype supplies the left-hand value. evaluate dispatches on that kind: groups recurse into
 * their children, variable checks ask the context's VariableProvider, and the remaining kinds
 * resolve the rule's value and compare it. toJson and toJsonFor write rules back out, and the
 * placeholder helpers turn a variable rule's URL template into a concrete URL.
 */
package com.apptimize;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Instances are built only through fromJson, and every field is set once in the private
 * constructor.
 */
public class ValueRule
{
  /**
   * Source of the left-hand value for SINGLE, LIST and SET rules; when it is null, evaluate
   * returns null for those kinds.
   */
  private Rule rule;
  private Environment context;
  private Operator operator;
  /**
   * Derived from the operator by typeOf; it is INVALID for an operator missing from
   * typeByOperator.
   */
  private ValueType type;
  /**
   * Its shape depends on type. GROUP holds an unmodifiable List of child rules, which may contain
   * nulls. LIST holds an unmodifiable List of String, Number or null. SET holds an unmodifiable
   * Set of String or null. SINGLE and VARIABLE hold a String or Number. Any kind may instead be
   * null.
   */
  private Object value;

  static final String TAG;
  /**
   * Filled once in the static initializer and only read afterwards, by typeOf.
   */
  private static final Map<Operator, ValueType> typeByOperator;
  /**
   * Each match of this pattern is passed to Integer.parseInt in compareVersions.
   */
  private static final Pattern versionPattern;

  public static boolean flag;
  /**
   * Message and JSON-key table with 83 entries, indexed directly throughout the class and through
   * key().
   */
  private static final String[] strings;

  static
  {
    final String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", ""
    };
    // The result array has a fixed length of 83, so encoded must not hold more entries or this
    // loop throws ArrayIndexOutOfBoundsException.
    final String[] decoded = new String[83];
    for (int n = 0; n < encoded.length; n++) {
      decoded[n] = decode(encoded[n]);
    }
    // Assigned before TAG and the operator table, so every later reader of strings sees the filled
    // table.
    strings = decoded;
    TAG = ValueRule.class.getSimpleName();
    // Which kind of value each operator works on
    typeByOperator = new HashMap<Operator, ValueType>();
    // Scalar comparisons map to SINGLE, membership to LIST, INTERSECTS to SET, combinators and
    // definedness checks over child rules to GROUP, and provider checks to VARIABLE. UNKNOWN is
    // never put in, so typeOf reports it as INVALID.
    ValueRule.typeByOperator.put(Operator.EQUALS, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.NOT_EQUALS, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.MATCHES, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.NOT_MATCHES, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.GREATER_THAN, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.LESS_THAN, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.IS_TRUE, ValueType.SINGLE);
    ValueRule.typeByOperator.put(Operator.IN, ValueType.LIST);
    ValueRule.typeByOperator.put(Operator.NOT_IN, ValueType.LIST);
    ValueRule.typeByOperator.put(Operator.INTERSECTS, ValueType.SET);
    ValueRule.typeByOperator.put(Operator.AND, ValueType.GROUP);
    ValueRule.typeByOperator.put(Operator.OR, ValueType.GROUP);
    ValueRule.typeByOperator.put(Operator.NOT, ValueType.GROUP);
    ValueRule.typeByOperator.put(Operator.IS_UNDEFINED, ValueType.GROUP);
    ValueRule.typeByOperator.put(Operator.IS_DEFINED, ValueType.GROUP);
    ValueRule.typeByOperator.put(Operator.VARIABLE_IS_NULL, ValueType.VARIABLE);
    ValueRule.typeByOperator.put(Operator.VARIABLE_IS_NOT_NULL, ValueType.VARIABLE);
    ValueRule.typeByOperator.put(Operator.VARIABLE_EXISTS, ValueType.VARIABLE);
    ValueRule.typeByOperator.put(Operator.VARIABLE_NOT_EXISTS, ValueType.VARIABLE);
    ValueRule.typeByOperator.put(Operator.IS_OPERATOR, ValueType.VARIABLE);
    ValueRule.typeByOperator.put(Operator.IS_NOT_OPERATOR, ValueType.VARIABLE);
    // Compiled once so that every compareVersions call reuses the same Pattern.
    versionPattern = Pattern.compile(decode(""));
  }

  // Reverses the XOR scrambling of the string table
  private static String decode(final String s) {
    final char[] chars = s.toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int key;
      // The key repeats every five characters, so index 7 uses the same key as index 2 (7 % 5 ==
      // 2).
      switch (n % 5) {
        case 0:
          key = 49;
          break;
        case 1:
          key = 45;
          break;
        case 2:
          key = 12;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 42;
          break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    // Interning makes equal decoded entries share one String instance.
    return new String(chars).intern();
  }

  /**
   * No bounds check is made: an index outside 0 to 82 throws ArrayIndexOutOfBoundsException.
   */
  static String key(final int index) {
    return strings[index];
  }
  
  private ValueRule(final ValueType type, final Rule rule, final Operator operator, final Object value, final Environment context) {
    this.type = type;
    this.rule = rule;
    this.operator = operator;
    this.value = value;
    this.context = context;
  }
  
  /**
   * Builds one rule from a JSON object and recurses for group children. Checked exceptions from
   * the JSON library escape unchecked through sneakyThrow.
   */
  public static ValueRule fromJson(final JSONObject jsonObject, final Environment context) {
    try {
      final boolean flag = ValueRule.flag;
      Rule rule = null;
      // optString with a null default returns null when the key is absent. Each present source key
      // builds its Rule subtype, and a later key overwrites an earlier one, but an object holding
      // more than one is rejected after parsing.
      final String literalName = jsonObject.optString(strings[50], null);
      if (literalName != null) {
        rule = new LiteralRule(literalName);
      }
      final String booleanName = jsonObject.optString(strings[60], null);
      if (booleanName != null) {
        rule = new BooleanRule(booleanName);
      }
      final String listName = jsonObject.optString(strings[58], null);
      if (listName != null) {
        rule = new ListRule(listName);
      }
      final String groupName = jsonObject.optString(strings[56], null);
      if (groupName != null) {
        rule = new GroupRule(groupName, context);
      }
      final String templateKey = jsonObject.optString(strings[52], null);
      if (templateKey != null) {
        rule = new VariableRule(templateKey);
      }
      // optString without a default gives an empty string for an absent key. Whatever
      // parseOperator returns, typeOf maps any operator missing from the table to INVALID.
      final Operator operator = parseOperator(jsonObject.optString(strings[59]));
      final ValueType typeOf = typeOf(operator);
      Object value = null;
      // Each kind's branch sets value and then leaves this block, so only one operand shape is
      // parsed. Only INVALID reaches the fallback read at the end of the block.
      parse: {
        if (typeOf == ValueType.GROUP) {
          final JSONArray optJSONArray = jsonObject.optJSONArray(strings[53]);
          children: {
            // A missing children array leaves value null, which evaluateGroup later reports as
            // null.
            if (optJSONArray == null) {
              value = null;
              if (!flag) {
                break children;
              }
              Counter.count++;
            }
            final List<ValueRule> children = new ArrayList<ValueRule>();
            for (int i = 0; i != optJSONArray.length(); ++i) {
              // A child that fails to parse, including one rejected for naming several sources, is
              // stored as null so the parent still loads. evaluateGroup treats that null as an
              // unknown child.
              try {
                children.add(fromJson(optJSONArray.getJSONObject(i), context));
              }
              catch (Exception ex) {
                children.add(null);
              }
              if (flag) {
                break;
              }
            }
            // Wrapping the list stops the stored operand from being modified through value.
            value = Collections.unmodifiableList(children);
          }
          if (!flag) {
            break parse;
          }
        }
        if (typeOf == ValueType.LIST) {
          final JSONArray itemArray = jsonObject.optJSONArray(strings[54]);
          values: {
            if (itemArray == null) {
              value = null;
              if (!flag) {
                break values;
              }
            }
            final List<Object> items = new ArrayList<Object>();
            for (int j = 0; j != itemArray.length(); ++j) {
              entry: {
                // JSON nulls are kept as null entries, which evaluateAny treats as unknown. For
                // example, [1, "a", true] becomes [1, "a", null].
                if (itemArray.isNull(j)) {
                  items.add(null);
                  if (!flag) {
                    break entry;
                  }
                }
                final Object item = itemArray.get(j);
                if (item instanceof String || item instanceof Number) {
                  items.add(itemArray.get(j));
                  if (!flag) {
                    break entry;
                  }
                }
                // anything other than a string or a number is kept as null
                items.add(null);
              }
              if (flag) {
                break;
              }
            }
            value = Collections.unmodifiableList(items);
          }
          if (!flag) {
            break parse;
          }
        }
        if (typeOf == ValueType.SET && operator == Operator.INTERSECTS) {
          final JSONArray memberArray = jsonObject.optJSONArray(strings[57]);
          members: {
            if (memberArray == null) {
              value = null;
              if (!flag) {
                break members;
              }
            }
            // Set members keep strings as they are and store numbers as their toString form. Other
            // types become null. The HashSet collapses duplicates, so ["a", "a", 2] is stored as
            // {"a", "2"}.
            final Set<String> set = new HashSet<String>();
            for (int k = 0; k != memberArray.length(); ++k) {
              entry: {
                if (memberArray.isNull(k)) {
                  set.add(null);
                  if (!flag) {
                    break entry;
                  }
                }
                final Object member = memberArray.get(k);
                if (member instanceof String) {
                  set.add((String)memberArray.get(k));
                  if (!flag) {
                    break entry;
                  }
                }
                if (member instanceof Integer || member instanceof Number) {
                  set.add(memberArray.get(k).toString());
                  if (!flag) {
                    break entry;
                  }
                }
                set.add(null);
              }
              if (flag) {
                break;
              }
            }
            value = Collections.unmodifiableSet(set);
          }
          if (!flag) {
            break parse;
          }
        }
        if (typeOf == ValueType.SINGLE || typeOf == ValueType.VARIABLE) {
          // A JSON null under the checked key leaves value null. Otherwise the read value is kept
          // only if it is a String or Number. JSONObject.get throws JSONException when its key is
          // absent.
          if (jsonObject.isNull(strings[51])) {
            value = null;
            if (!flag) {
              break parse;
            }
          }
          value = jsonObject.get(strings[63]);
          if (value instanceof String || value instanceof Number) {
            break parse;
          }
          value = null;
          if (!flag) {
            break parse;
          }
        }
        // Reached only for INVALID. The message is logged and the raw value under the key, or null
        // from opt, is kept.
        Log.info(ValueRule.TAG, strings[62]);
        value = jsonObject.opt(strings[55]);
      }
      // This check runs after the operand has been parsed, so a rejected object has already parsed
      // any group children.
      if (FileUtils.countNonNull(literalName, booleanName, listName, groupName, templateKey) > 1) {
        throw new JSONException(strings[61]);
      }
      return new ValueRule(typeOf, rule, operator, value, context);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  
  /**
   * Writes the rule's own source fields through Rule.writeTo, then the operator name, then the
   * operand in its kind's shape. A null value writes no operand at all.
   */
  @SneakyThrows
  public JSONObject toJson() {
    final boolean flag = ValueRule.flag;
    final JSONObject jsonObject = new JSONObject();
    if (this.rule != null) {
      this.rule.writeTo(jsonObject);
    }
    jsonObject.put(strings[27], operatorName(this.operator));
    if (this.value == null) {
      return jsonObject;
    }
    if (this.type == ValueType.GROUP) {
      // The cast relies on fromJson storing a List of ValueRule for GROUP; children are serialised
      // recursively.
      final List<ValueRule> list = (List<ValueRule>)this.value;
      final JSONArray jsonArray = new JSONArray();
      for (final ValueRule valueRule : list) {
        entry: {
          if (valueRule == null) {
            // A child that failed to parse is written as JSONObject.NULL so the remaining children
            // keep their positions.
            jsonArray.put(JSONObject.NULL);
            if (!flag) {
              break entry;
            }
          }
          jsonArray.put(valueRule.toJson());
        }
        if (flag) {
          break;
        }
      }
      jsonObject.put(strings[29], jsonArray);
      if (!flag) {
        return jsonObject;
      }
    }
    if (this.type == ValueType.LIST) {
      final List<?> list = (List<?>)this.value;
      final JSONArray listArray = new JSONArray();
      for (final Object item : list) {
        listArray.put(item);
        if (flag) {
          break;
        }
      }
      jsonObject.put(strings[31], listArray);
      if (!flag) {
        return jsonObject;
      }
    }
    if (this.type == ValueType.SET) {
      // The output follows HashSet iteration order, which need not match the order of the original
      // JSON array.
      final Set<?> set = (Set<?>)this.value;
      final JSONArray setArray = new JSONArray();
      for (final Object item : set) {
        setArray.put(item);
        if (flag) {
          break;
        }
      }
      jsonObject.put(strings[28], setArray);
      if (!flag) {
        return jsonObject;
      }
    }
    // SINGLE, VARIABLE and INVALID operands are all written under the same key.
    jsonObject.put(strings[30], this.value);
    return jsonObject;
  }
  
  /**
   * Serialises the rules in list order; a null entry in the list throws NullPointerException.
   */
  public static JSONArray toJsonArray(final List<ValueRule> list) {
    final boolean flag = ValueRule.flag;
    final JSONArray jsonArray = new JSONArray();
    for (final ValueRule valueRule : list) {
      jsonArray.put(valueRule.toJson());
      if (flag) {
        break;
      }
    }
    return jsonArray;
  }
  
  /**
   * Only SINGLE and LIST rules produce output; the others return null, which toJsonArrayFor skips.
   * The added field holds the value resolved now, so onValueMissing can fire as a side effect.
   */
  @SneakyThrows
  public JSONObject toJsonFor(final EvaluationContext context) {
    if (this.type != ValueType.SINGLE && this.type != ValueType.LIST) {
      return null;
    }
    final JSONObject json = this.toJson();
    json.put(strings[35], this.rule != null ? this.resolveValue(context) : null);
    return json;
  }
  
  /**
   * Keeps only the rules that evaluate to exactly TRUE; false and null are both left out.
   * ValueRule does not override equals or hashCode, so the set is keyed by identity.
   */
  public static Set<ValueRule> matching(final List<ValueRule> list, final EvaluationContext context) {
    final boolean flag = ValueRule.flag;
    final HashSet<ValueRule> set = new HashSet<ValueRule>();
    for (final ValueRule valueRule : list) {
      final Boolean evaluate = valueRule.evaluate(context);
      if (evaluate != null && evaluate) {
        set.add(valueRule);
      }
      if (flag) {
        break;
      }
    }
    return set;
  }
  
  /**
   * Holds every rule that is not TRUE, so rules evaluating to null end up here. The same rule
   * listed twice appears once.
   */
  public static Set<ValueRule> nonMatching(final List<ValueRule> list, final EvaluationContext context) {
    final HashSet<ValueRule> set = new HashSet<ValueRule>(list);
    set.removeAll(matching(list, context));
    return set;
  }
  
  /**
   * Rules whose toJsonFor is null, meaning any kind other than SINGLE or LIST, are skipped rather
   * than written as JSON null.
   */
  public static JSONArray toJsonArrayFor(final Collection<ValueRule> collection, final EvaluationContext context) {
    final boolean flag = ValueRule.flag;
    final JSONArray jsonArray = new JSONArray();
    for (final ValueRule valueRule : collection) {
      final JSONObject jsonFor = valueRule.toJsonFor(context);
      if (jsonFor != null) {
        jsonArray.put(jsonFor);
      }
      if (flag) {
        break;
      }
    }
    return jsonArray;
  }
  
  /**
   * Null means the result is unknown. INVALID is rejected first, GROUP and VARIABLE are dispatched
   * without a rule, and the other kinds need a rule and a resolved non-null value before any
   * comparison runs.
   */
  public Boolean evaluate(final EvaluationContext context) {
    if (this.type == ValueType.INVALID) {
      Log.info(ValueRule.TAG, strings[2]);
      return null;
    }
    if (this.type != ValueType.SINGLE && this.type != ValueType.LIST && this.type != ValueType.SET) {
      if (this.type == ValueType.GROUP) {
        return this.evaluateGroup(context);
      }
      if (this.type == ValueType.VARIABLE) {
        return this.evaluateWithProvider(context.getVariableProvider());
      }
      Log.error(ValueRule.TAG, strings[3] + this.type);
      return null;
    }
    if (this.rule == null) {
      Log.notice(ValueRule.TAG, strings[4]);
      return null;
    }
    // This flag decides whether compareStrings orders strings as versions or only tests
    // case-insensitive equality.
    final boolean a = this.rule.comparesVersions(context);
    final Object resolveValue = this.resolveValue(context);
    if (resolveValue == null) {
      return null;
    }
    if (this.type == ValueType.SINGLE) {
      return this.evaluateSingle(resolveValue, a);
    }
    if (this.type == ValueType.LIST) {
      return this.evaluateAny(resolveValue, a);
    }
    if (this.type == ValueType.SET) {
      return this.evaluateIntersects(resolveValue);
    }
    return false;
  }
  
  /**
   * Called by evaluate only for SINGLE, and only with a non-null value.
   */
  private Boolean evaluateSingle(final Object obj, final boolean b) {
    if (this.type != ValueType.SINGLE) {
      throw new IllegalStateException();
    }
    if (obj == null) {
      Log.info(ValueRule.TAG, strings[43]);
      return null;
    }
    return compare(obj, this.operator, this.value, b);
  }
  
  /**
   * Number and string operands are coerced: with o = 3 and o2 = "3.0", o2 becomes 3.0, and EQUALS
   * yields true in compareDoubles. A non-numeric string stays a string, so the type mismatch is
   * logged and yields null.
   */
  private static Boolean compare(Object o, final Operator operator, Object o2, final boolean b) {
    final boolean flag = ValueRule.flag;
    if (o == null) {
      return null;
    }
    // a number compared with a string tries to read the string as a number
    if (o instanceof Number && o2 instanceof String) {
      try {
        o2 = Double.valueOf((String)o2);
      }
      catch (NumberFormatException ignored) {}
    }
    if (o instanceof String && o2 instanceof Number) {
      try {
        o = Double.valueOf((String)o);
      }
      catch (NumberFormatException ignored) {}
    }
    if (o instanceof String) {
      if (o2 == null) {
        Log.warn(ValueRule.TAG, strings[70]);
        return null;
      }
      if (!(o2 instanceof String)) {
        Log.warn(ValueRule.TAG, strings[68] + o2 + strings[73] + o2.getClass() + strings[72]);
        return null;
      }
      return compareStrings((String)o, operator, (String)o2, b);
    }
    if (o instanceof Number) {
      if (o2 == null) {
        Log.warn(ValueRule.TAG, strings[67]);
        return null;
      }
      if (!(o2 instanceof Number)) {
        Log.warn(ValueRule.TAG, strings[71] + o2 + strings[69] + o2.getClass() + strings[76]);
        return null;
      }
      return compareDoubles(((Number)o).doubleValue(), operator, ((Number)o2).doubleValue());
    }
    // A boolean with no operand under IS_TRUE returns the boolean itself. Any other boolean
    // comparison needs a string operand.
    if (o instanceof Boolean && o2 == null && operator == Operator.IS_TRUE) {
      return (Boolean)o;
    }
    if (!(o instanceof Boolean)) {
      return null;
    }
    if (!(o2 instanceof String)) {
      return null;
    }
    parsed: {
      // The table entries at 75 and 74 stand for true and false. Any other string is logged and
      // yields null.
      if (o2.equals(strings[75])) {
        o2 = true;
        if (!flag) {
          break parsed;
        }
      }
      if (o2.equals(strings[74])) {
        o2 = false;
        if (!flag) {
          break parsed;
        }
      }
      Log.warn(ValueRule.TAG, strings[66] + o2);
      return null;
    }
    return compareBooleans(((Boolean)o).booleanValue(), operator, ((Boolean)o2).booleanValue());
  }
  
  private static Boolean compareBooleans(final boolean b, final Operator operator, final boolean b2) {
    Log.trace(ValueRule.TAG, strings[24] + operatorName(operator) + strings[26] + b + strings[23] + b2);
    if (operator != Operator.EQUALS) {
      Log.warn(ValueRule.TAG, strings[25] + operator);
      return null;
    }
    return b == b2;
  }
  
  /**
   * Values within 1e-8 of each other count as equal. For example, 0.1 + 0.2 versus 0.3 differ by
   * about 5.6e-17, so EQUALS is true. GREATER_THAN_OR_EQUAL holds for 2.999999999 against 3,
   * because the difference of -1e-9 is greater than -1e-8. Operators not listed here yield null.
   */
  private static Boolean compareDoubles(final double n, final Operator operator, final double n2) {
    Log.trace(ValueRule.TAG, strings[78] + operatorName(operator) + strings[79] + n + strings[77] + n2);
    final double abs = Math.abs(n - n2);
    final double n3 = 1.0E-8;
    if (operator == Operator.EQUALS) {
      return abs < n3;
    }
    if (operator == Operator.NOT_EQUALS) {
      return abs > n3;
    }
    if (operator == Operator.GREATER_THAN) {
      return n - n2 > n3;
    }
    if (operator == Operator.GREATER_THAN_OR_EQUAL) {
      return n - n2 > -n3;
    }
    if (operator == Operator.LESS_THAN) {
      return n - n2 < -n3;
    }
    if (operator == Operator.LESS_THAN_OR_EQUAL) {
      return n - n2 < n3;
    }
    return null;
  }
  
  /**
   * MATCHES and NOT_MATCHES treat s2 as the regex. The other operators use either version ordering
   * or plain case-insensitive equality, depending on b.
   */
  private static Boolean compareStrings(final String s, final Operator operator, final String s2, final boolean b) {
    Log.trace(ValueRule.TAG, strings[36] + operatorName(operator) + strings[39] + s + strings[38] + s2);
    if (operator == Operator.MATCHES) {
      return matchesRegex(s, s2);
    }
    if (operator == Operator.NOT_MATCHES) {
      final Boolean matchesRegex = matchesRegex(s, s2);
      if (matchesRegex == null) {
        return null;
      }
      return !matchesRegex;
    }
    // without version comparison only case-insensitive equality is supported
    if (!b) {
      if (operator == Operator.EQUALS) {
        // toLowerCase uses the default locale on both sides.
        return s.toLowerCase().equals(s2.toLowerCase());
      }
      if (operator != Operator.NOT_EQUALS) {
        return null;
      }
      return !s.toLowerCase().equals(s2.toLowerCase());
    }
    try {
      if (operator == Operator.EQUALS) {
        return compareVersions(s, s2) == 0;
      }
      if (operator == Operator.NOT_EQUALS) {
        return compareVersions(s, s2) != 0;
      }
      if (operator == Operator.GREATER_THAN) {
        return compareVersions(s, s2) > 0;
      }
      if (operator == Operator.GREATER_THAN_OR_EQUAL) {
        return compareVersions(s, s2) >= 0;
      }
      if (operator == Operator.LESS_THAN) {
        return compareVersions(s, s2) < 0;
      }
      if (operator != Operator.LESS_THAN_OR_EQUAL) {
        return null;
      }
      return compareVersions(s, s2) <= 0;
    }
    catch (NumberFormatException obj) {
      Log.exception(ValueRule.TAG, strings[37], obj);
      return null;
    }
  }
  
  private static Boolean matchesRegex(final String s, String string) {
    try {
      // Flag 2 is Pattern.CASE_INSENSITIVE, and matches() requires the whole string to match. So
      // "abc" matches "ABC" but not "xABCx". The pattern is compiled again on every call.
      return Pattern.compile(string, 2).matcher(s).matches();
    }
    catch (PatternSyntaxException ex) {
      // An invalid pattern is logged and yields null, which NOT_MATCHES passes through rather than
      // negating.
      string = strings[13] + string;
      Log.severe(ValueRule.TAG, string);
      return null;
    }
  }
  
  /**
   * Walks group children depth-first, skipping null ones. Any other rule adds its resolved
   * variable name, and null or empty names are dropped.
   */
  private void collectVariableNames(final Set<String> set, final EvaluationContext context) {
    final boolean flag = ValueRule.flag;
    if (this.value != null && this.type == ValueType.GROUP) {
      for (final ValueRule child : (List<ValueRule>)this.value) {
        if (child != null) {
          child.collectVariableNames(set, context);
        }
        if (flag) {
          break;
        }
      }
      return;
    }
    // Returns null for rules that are not VariableRule. For a VariableRule without a template it
    // throws ConfigException unchecked.
    final String variableName = this.resolveVariableName(context);
    if (variableName == null || "".compareTo(variableName) == 0) {
      return;
    }
    set.add(variableName);
  }
  
  // Looks up the URL template of a variable rule and fills it in from the context
  private String resolveVariableName(final EvaluationContext context) {
    try {
      String template = null;
      if (!(this.rule instanceof VariableRule)) {
        return null;
      }
      final String key = VariableRule.getTemplateKey((VariableRule)this.rule);
      if (key != null) {
        // The key looks up a template in the configuration's URL template map; a missing key or
        // missing template both lead to the ConfigException below.
        template = (String)context.getConfiguration().getUrlTemplates().get(key);
      }
      if (template == null) {
        throw new ConfigException(ValueRule.strings[42]);
      }
      return replacePlaceholders(template, context.getAttributes(), context.getVersion());
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  
  /**
   * Fills the placeholders first and returns null if any is missing. It then parses the result as
   * a URL and appends a parameter, named by table entry 34, that carries n. A
   * MalformedURLException escapes unchecked.
   */
  public static String replacePlaceholders(final String s, final Map<String, Object> map, final int n) {
    try {
      final String replacePlaceholders = replacePlaceholders(s, map);
      if (replacePlaceholders == null) {
        return null;
      }
      return appendQuery(new URL(replacePlaceholders), ValueRule.strings[34], Integer.toString(n)).toString();
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }
  
  // Replaces each placeholder with the URL-encoded value from the map; null if one is missing
  static String replacePlaceholders(String replaceFirst, final Map<String, Object> map) {
    try {
      final boolean flag = ValueRule.flag;
      // Group 1 of each match is used as the key into the map. The pattern is compiled on every
      // call.
      final Pattern compile = Pattern.compile(ValueRule.strings[64]);
      Matcher matcher = compile.matcher(replaceFirst);
      while (matcher.find()) {
        final Object value = map.get(matcher.group(1));
        if (value == null) {
          return null;
        }
        // URLEncoder form-encodes the value, for example turning spaces into '+'.
        final String encode = URLEncoder.encode(value.toString(), ValueRule.strings[65]);
        replaceFirst = matcher.replaceFirst(encode);
        // replaceFirst restarts from the beginning of the string, and start(0) is the match it
        // replaced. The new matcher's region begins just after the inserted text, so inserted
        // values are never rescanned. For example, a placeholder at index 10 replaced by 4 encoded
        // characters resumes the search at 14.
        final int n = matcher.start(0) + encode.length();
        matcher = compile.matcher(replaceFirst);
        matcher.region(n, replaceFirst.length());
        if (flag) {
          break;
        }
      }
      return replaceFirst;
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }
  
  /**
   * Builds a new URL from the old URL's full text followed by the encoded name and value; a
   * malformed result escapes unchecked.
   */
  static URL appendQuery(final URL url, final String name, final String value) {
    try {
      final String query = url.getQuery();
      final String separator = query != null && query.length() != 0 ? "" : "";
      final String string = separator + URLEncoder.encode(name.toString(), ValueRule.strings[80]) + "" + URLEncoder.encode(value.toString(), ValueRule.strings[81]);
      return new URL(url.toString() + string);
    }
    catch (IOException ex) {
      throw sneakyThrow(ex);
    }
  }
  
  /**
   * Returns a fresh set on each call. The checked exceptions in the signature are the ones the
   * helpers rethrow unchecked.
   */
  public Set<String> getVariableNames(final EvaluationContext context) throws MalformedURLException, UnsupportedEncodingException, ConfigException {
    final HashSet<String> set = new HashSet<String>();
    this.collectVariableNames(set, context);
    return set;
  }
  
  // Compares the numeric parts of two version strings one by one, missing parts count as 0
  static int compareVersions(final String input, final String input2) {
    final boolean flag = ValueRule.flag;
    final Matcher matcher = ValueRule.versionPattern.matcher(input);
    final Matcher matcher2 = ValueRule.versionPattern.matcher(input2);
    boolean b = true;
    boolean b2 = true;
    // The loop runs while either string still yields parts, and a missing part counts as 0. Parts
    // 1,2 against 1,2,0 compare 0 with 0 in the third round and return 0. Parts 1,10 against 1,9
    // return 1 in the second round.
    while (b || b2) {
      int first = 0;
      b = matcher.find();
      if (b) {
        first = Integer.parseInt(matcher.group());
      }
      int second = 0;
      b2 = matcher2.find();
      if (b2) {
        second = Integer.parseInt(matcher2.group());
      }
      if (first < second) {
        return -1;
      }
      if (first > second) {
        return 1;
      }
      if (flag) {
        break;
      }
    }
    return 0;
  }
  
  /**
   * Implements IN and NOT_IN. The first matching entry gives TRUE. Null or incomparable entries
   * make the result unknown unless a later entry matches. With obj "y", ["x", null] gives null,
   * while [null, "y"] gives TRUE.
   */
  private Boolean evaluateAny(final Object obj, final boolean b) {
    final boolean flag = ValueRule.flag;
    if (this.type != ValueType.LIST) {
      throw new IllegalStateException();
    }
    if (this.value == null) {
      return null;
    }
    final List<?> list = (List<?>)this.value;
    if (obj == null) {
      Log.info(ValueRule.TAG, strings[12]);
      return null;
    }
    Log.trace(ValueRule.TAG, strings[6] + operatorName(this.operator) + strings[8] + obj + strings[11] + list);
    Boolean result = Boolean.FALSE;
    for (final Object next : list) {
      if (next == null) {
        result = null;
        Log.trace(ValueRule.TAG, strings[10] + obj + strings[9]);
        continue;
      }
      // A plain equals test runs before compare, which additionally matches cases such as 5
      // against "5" or differing letter case.
      if (obj.equals(next)) {
        result = Boolean.TRUE;
        Log.trace(ValueRule.TAG, strings[5] + obj + strings[7] + next);
        if (!flag) {
          break;
        }
      }
      final Boolean matches = compare(obj, Operator.EQUALS, next, b);
      if (matches == null) {
        result = null;
        continue;
      }
      if (matches) {
        result = Boolean.TRUE;
        if (!flag) {
          break;
        }
      }
      if (flag) {
        break;
      }
    }
    if (result == null) {
      return null;
    }
    // Unknown stays unknown under negation; only a definite result is flipped for NOT_IN.
    if (this.operator == Operator.NOT_IN) {
      return !result;
    }
    if (this.operator == Operator.IN) {
      return result;
    }
    return null;
  }
  
  /**
   * The resolved value must be a Set, or the cast throws ClassCastException. Stored members are
   * strings, so a resolved Set of Integer 5 does not intersect with a stored "5".
   */
  private Boolean evaluateIntersects(final Object o) {
    if (this.type != ValueType.SET) {
      throw new IllegalStateException();
    }
    if (this.value == null) {
      return null;
    }
    final Set<?> set = (Set<?>)this.value;
    if (o == null) {
      Log.info(ValueRule.TAG, strings[46]);
      return null;
    }
    Log.trace(ValueRule.TAG, strings[48] + operatorName(this.operator) + strings[49] + o + strings[47] + set);
    final Set<?> other = (Set<?>)o;
    // Intersects a copy so the stored unmodifiable set is never changed by retainAll.
    final HashSet<Object> common = new HashSet<Object>(set);
    common.retainAll(other);
    return new Boolean(!common.isEmpty());
  }
  
  private Boolean evaluateGroup(final EvaluationContext context) {
    final boolean flag = ValueRule.flag;
    if (this.type != ValueType.GROUP) {
      throw new IllegalStateException();
    }
    if (this.value == null) {
      return null;
    }
    final List<ValueRule> list = (List<ValueRule>)this.value;
    // A group with no children is unknown rather than vacuously true or false.
    if (list.size() < 1) {
      Log.debug(ValueRule.TAG, strings[18]);
      return null;
    }
    // AND returns FALSE at the first false child. Unknown or null children turn the result to null
    // unless a later child is false. So [true, null] gives null, and [null, false] gives FALSE.
    if (this.operator == Operator.AND) {
      Boolean result = Boolean.TRUE;
      for (final ValueRule valueRule : list) {
        if (valueRule == null) {
          result = null;
          continue;
        }
        final Boolean evaluate = valueRule.evaluate(context);
        if (evaluate == null) {
          result = null;
          continue;
        }
        if (!evaluate) {
          result = Boolean.FALSE;
          if (!flag) {
            return result;
          }
        }
        if (flag) {
          return result;
        }
      }
      return result;
    }
    // OR mirrors AND: [null, true] gives TRUE, while [false, null] gives null.
    if (this.operator == Operator.OR) {
      Boolean result = Boolean.FALSE;
      for (final ValueRule valueRule : list) {
        if (valueRule == null) {
          result = null;
          continue;
        }
        final Boolean evaluate = valueRule.evaluate(context);
        if (evaluate == null) {
          result = null;
          continue;
        }
        if (evaluate) {
          result = Boolean.TRUE;
          if (!flag) {
            return result;
          }
        }
        if (flag) {
          return result;
        }
      }
      return result;
    }
    if (this.operator == Operator.NOT) {
      if (list.size() != 1) {
        Log.error(ValueRule.TAG, strings[17]);
        return null;
      }
      final ValueRule valueRule = list.get(0);
      if (valueRule == null) {
        return null;
      }
      final Boolean evaluate = valueRule.evaluate(context);
      if (evaluate == null) {
        return null;
      }
      return !evaluate;
    }
    // IS_DEFINED and IS_UNDEFINED only check whether the single child evaluates to non-null. A
    // child that evaluates to false still counts as defined.
    if (this.operator != Operator.IS_UNDEFINED && this.operator != Operator.IS_DEFINED) {
      return null;
    }
    if (list.size() != 1) {
      Log.error(ValueRule.TAG, strings[20] + operatorName(this.operator) + strings[19]);
      return null;
    }
    final ValueRule valueRule = list.get(0);
    if (valueRule == null) {
      return this.operator == Operator.IS_UNDEFINED;
    }
    final Boolean evaluate = valueRule.evaluate(context);
    if (evaluate == null) {
      return this.operator == Operator.IS_UNDEFINED;
    }
    return this.operator != Operator.IS_UNDEFINED;
  }
  
  /**
   * The operand must be a String naming the variable. IS_OPERATOR and IS_NOT_OPERATOR instead test
   * whether that string parses as a known operator.
   */
  private Boolean evaluateWithProvider(final VariableProvider variableProvider) {
    if (this.value != null && this.value instanceof String) {
      if (this.operator == Operator.VARIABLE_IS_NULL) {
        return fetchValue((String)this.value, variableProvider) == null;
      }
      if (this.operator == Operator.VARIABLE_IS_NOT_NULL) {
        return fetchValue((String)this.value, variableProvider) != null;
      }
      if (this.operator == Operator.VARIABLE_EXISTS) {
        return hasValue((String)this.value, variableProvider);
      }
      if (this.operator == Operator.VARIABLE_NOT_EXISTS) {
        return !hasValue((String)this.value, variableProvider);
      }
      if (this.operator == Operator.IS_OPERATOR) {
        return parseOperator((String)this.value) != Operator.UNKNOWN;
      }
      if (this.operator == Operator.IS_NOT_OPERATOR) {
        return parseOperator((String)this.value) == Operator.UNKNOWN;
      }
      Log.warn(ValueRule.TAG, strings[41] + operatorName(this.operator));
      return null;
    }
    // without a variable name only the negative checks hold
    if (this.operator == Operator.VARIABLE_IS_NULL || this.operator == Operator.VARIABLE_NOT_EXISTS || this.operator == Operator.IS_NOT_OPERATOR) {
      return Boolean.TRUE;
    }
    if (this.operator == Operator.VARIABLE_IS_NOT_NULL || this.operator == Operator.VARIABLE_EXISTS || this.operator == Operator.IS_OPERATOR) {
      return Boolean.FALSE;
    }
    Log.warn(ValueRule.TAG, strings[40] + operatorName(this.operator));
    return null;
  }
  
  /**
   * Only SINGLE, LIST and SET have a rule-supplied value. onValueMissing runs before a null result
   * is returned.
   */
  private Object resolveValue(final EvaluationContext context) {
    if (this.type != ValueType.SINGLE && this.type != ValueType.LIST && this.type != ValueType.SET) {
      throw new IllegalStateException(ValueRule.strings[82]);
    }
    final Object b = this.rule.getValue(context);
    if (b == null) {
      this.rule.onValueMissing();
    }
    return b;
  }
  
  /**
   * Both an absent variable and a stored null give null. A RuntimeException from the provider is
   * logged and also gives null, so VARIABLE_IS_NULL then holds.
   */
  private static Object fetchValue(final String str, final VariableProvider variableProvider) {
    if (!hasValue(str, variableProvider)) {
      return null;
    }
    try {
      final Object b = variableProvider.getValue(str);
      if (b == null) {
        Log.debug(ValueRule.TAG, strings[15] + str);
      }
      return b;
    }
    catch (RuntimeException ex) {
      Log.exception(ValueRule.TAG, strings[14] + str, ex);
      Log.debug(ValueRule.TAG, strings[16] + str);
      return null;
    }
  }
  
  private static boolean hasValue(final String s, final VariableProvider variableProvider) {
    final boolean c = variableProvider.contains(s);
    if (!c) {
      Log.debug(ValueRule.TAG, strings[21] + s + strings[22]);
    }
    return c;
  }
  
  /**
   * An unrecognised operator is logged here, and UNKNOWN is returned for typeOf to turn into
   * INVALID.
   */
  static Operator parseOperator(final String str) {
    final Operator fromString = Operator.fromString(str);
    if (fromString == Operator.UNKNOWN) {
      Log.notice(ValueRule.TAG, strings[0] + str + strings[1]);
    }
    return fromString;
  }
  
  /**
   * UNKNOWN is warned about but its toString is still returned. A null operator throws
   * NullPointerException.
   */
  static String operatorName(final Operator operator) {
    if (operator == Operator.UNKNOWN) {
      Log.warn(ValueRule.TAG, ValueRule.strings[44] + operator + ValueRule.strings[45]);
    }
    return operator.toString();
  }
  
  static ValueType typeOf(final Operator key) {
    // A null key is not in the map, so it also yields INVALID.
    if (ValueRule.typeByOperator.containsKey(key)) {
      return ValueRule.typeByOperator.get(key);
    }
    Log.warn(ValueRule.TAG, strings[33] + key + strings[32]);
    return ValueType.INVALID;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original throwable is thrown as it is. The
    // RuntimeException return type lets callers write throw sneakyThrow(x) to satisfy the
    // compiler.
    throw (T) thrown;
  }
}
