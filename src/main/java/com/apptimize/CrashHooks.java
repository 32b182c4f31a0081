/*
 * Installs MethodHook instances through Hooks.addHook on two no-argument methods, one declared by
 * Throwable and one public method of Thread. Method names and warning texts come from a string
 * table built at class load.
 */
package com.apptimize;

public class CrashHooks {

    final static String TAG = CrashHooks.class.getSimpleName();


    private static final String[] strings;


    // decodes the XOR-obfuscated string constants, in order
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        // Same per-character XOR as elsewhere, with the mask chosen by position mod 5.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            if (chars.length > 0)
            do {
                int mask;
                switch (index % 5) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[index] = (char) (chars[index] ^ mask);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }


    /**
     * The two installs are independent: if either method is not found, a warning is logged and the
     * other hook is still attempted. getDeclaredMethod finds only methods that Throwable declares
     * itself, while getMethod also finds inherited public ones.
     */
    public static void installCrashHooks() {
        try {
            Hooks.addHook(Throwable.class.getDeclaredMethod(Hooks.THROWABLE_METHOD_NAME, new Class[0]), new MethodHook());
        } catch(NoSuchMethodException e) {
            LogHelper.logWarning(TAG, strings[2]);
        }
        try {
            Hooks.addHook(Thread.class.getMethod(strings[1], new Class[0]), new MethodHook());
        } catch (NoSuchMethodException e) {
            LogHelper.logWarning(TAG, strings[0]);
        }
    }
}
