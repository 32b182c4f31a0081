/*
 * On a SESSION event whose message is a Session, sets the shared clock to that session's time
 * before signalling completion.
 */
package com.apptimize;

public class ResultListener implements ConfigValidator
{
    Clock clock;
    public static int counter;
    
    public ResultListener(final Clock clock) {
        final int counter = ResultListener.counter;
        this.clock = clock;
        // The static counter moves only when BaseTask.counter is nonzero.
        if (BaseTask.counter != 0) {
            ResultListener.counter = counter + 1;
        }
    }
    
    @Override
    public void onEvent(final EventType eventType, final ServerMessage serverMessage, final UserContext context, final Completion completion) {
        final int counter = ResultListener.counter;
        if (eventType == EventType.SESSION && serverMessage instanceof Session) {
            this.clock.setTime(((Session)serverMessage).getTime());
        }
        // complete is called whether or not the event matched.
        completion.complete();
        if (counter != 0) {
            final int taskCounter = BaseTask.counter;
            BaseTask.counter = taskCounter + 1;
        }
    }
}
