/*
 * Advances a shared sequence counter by one each time the task runs and logs the value the counter
 * holds afterwards. A static initializer builds the log prefix once, using the same five-key
 * character walk as the clipboard task but in a single pass. From Integer.MAX_VALUE the step goes
 * to 0, and the update is one compare-and-set with no retry.
 */
package com.apptimize;

class IncrementTask extends BaseTask {
    final SequenceCounter counter;
    private static final String MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int end = length;
        char[] buffer = chars;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        if (length == 0) state = 1;
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int at = pos;
                while (true) {
                    char c = work[at];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 59;
                            break;
                        case 1:
                            key = 103;
                            break;
                        case 2:
                            key = 1;
                            break;
                        case 3:
                            key = 29;
                            break;
                        default:
                            key = 49;
                            break;
                    }
                    work[at] = (char) (c ^ key);
                    pos++;
                    if ((end = end) != 0) {
                        break;
                    }
                    work = buffer;
                    at = end;
                }
                state = 1;
                continue;
            }
            if ((end = end) <= pos) {
                String decoded = new String(buffer).intern();
                int last = end;
                MESSAGE = decoded;
                break;
            }
            state = 0;
        }
    }

    IncrementTask(SequenceCounter counter) {
        this.counter = counter;
    }

    @Override
    public void run() {
        int current = this.counter.sequence.get();
        // wraps around to 0 instead of overflowing
        int next = current == Integer.MAX_VALUE ? 0 : current + 1;
        // If another thread changes the value between get and this call, the swap fails and the
        // other write stays. Example: read 5, another thread stores 9, compareAndSet(5, 6) fails
        // and 9 remains. If the read is Integer.MAX_VALUE, next is 0.
        this.counter.sequence.compareAndSet(current, next);
        // Reads the counter again instead of logging next, so after a failed swap the log shows
        // the other thread's value.
        LogHelper.unrecordedDebug(Core.TAG, MESSAGE + this.counter.sequence.get());
    }
}
