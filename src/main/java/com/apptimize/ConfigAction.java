/*
 * Base type for configuration actions parsed from JSON. fromJson reads a type string from the
 * object and picks a subclass, and each subclass turns itself back into JSON through toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class ConfigAction {
    /**
     * Field names and action type names, filled by the static block in literal order through
     * unscramble. The array is package-visible, not private.
     */
    static final String[] strings;

    static {
        String[] foo = new String[4];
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

        strings = foo;
    }

    // XOR-decodes an obfuscated string constant in place
    private static char[] unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return chars;
    }

    abstract public JSONObject toJson();


    /**
     * Reads the action field named by strings[2]. A match with strings[1] builds a
     * ValueConfigAction from the field named by strings[3]. A match with strings[0] builds a
     * SimpleConfigAction. Any other value falls through to GenericConfigAction, which receives the
     * whole object. getString throws JSONException when a field is missing, so an object with no
     * action never reaches the generic case.
     */
    static public ConfigAction fromJson(JSONObject jsonObject) throws JSONException {
        final String action;
        action = jsonObject.getString(strings[2]);
        if (strings[1].equals(action))
            return new ValueConfigAction(jsonObject.getString(strings[3]));
        else if (strings[0].equals(action))
            return new SimpleConfigAction();
        else
            return new GenericConfigAction(jsonObject);
    }
}
