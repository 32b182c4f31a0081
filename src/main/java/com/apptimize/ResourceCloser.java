package com.apptimize;

public class ResourceCloser implements Listener2 {

    @Override
    public void onEvent(EventType eventType, ServerMessage message,
                        UserContext context, Completion completion) {
        completion.complete();
    }
}
