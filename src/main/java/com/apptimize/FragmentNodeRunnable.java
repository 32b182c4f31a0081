/*
 * Records a fragment's position as a binding on an activity's root state. When run, it builds a
 * binding from a fixed label, the fragment's runtime class and the position, and adds it to the
 * root node together with the page builder reached through the listener's parent.
 */
package com.apptimize;

class FragmentNodeRunnable extends BaseTask {
    private static final String LABEL = decode("");
    final ResourceListener listener;
    final Object fragment;
    /**
     * Boxed with Integer.valueOf when the binding is built.
     */
    final int pos;
    final ActivityState rootNode;

    FragmentNodeRunnable(ResourceListener resourceListener, Object fragment, int pos, ActivityState rootNode) {
        this.listener = resourceListener;
        this.fragment = fragment;
        this.pos = pos;
        this.rootNode = rootNode;
    }

    // Decodes a string that is stored XOR-encoded in the class file.
    private static String decode(String encoded) {
        // Returns at once for empty input, since the do-while body would otherwise index an empty
        // array.
        if (encoded.length() == 0) return "";
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // getClass gives the runtime class, so a fragment subclass is recorded as that subclass;
        // the factory's third argument is passed as null.
        this.rootNode.addBinding(BindingFactory.create(LABEL, this.fragment.getClass(), null, Integer.valueOf(this.pos)), this.listener.parent.pageBuilder);
    }

}
