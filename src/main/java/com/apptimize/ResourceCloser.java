package com.apptimize;

public class ResourceCloser implements Listener2 {

    @Override
    public void onEvent(EventType eventType, ServerMessage message,
                        Context2 context, Completion completion) {
        completion.complete();
    }
}
