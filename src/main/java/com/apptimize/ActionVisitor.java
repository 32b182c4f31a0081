/*
 * Walks a config tree depth-first, offering each element to the wrapped ConfigVisitor first and
 * descending into its children only when that visitor declines; the first true from any level ends
 * the walk.
 */
package com.apptimize;

public class ActionVisitor extends Visitor
{
    private final ConfigVisitor handler;
    
    public ActionVisitor(final ConfigVisitor handler) {
        this.handler = handler;
    }
    
    @Override
    public boolean visit(final ConfigElement configElement) {
        final int counter = DebugFlags.counter;
        if (configElement.accept(this.handler)) {
            return true;
        }
        for (final ConfigElement child : configElement.getChildren()) {
            if (child.accept(this)) {
                return true;
            }
            if (counter != 0) {
                break;
            }
        }
        return false;
    }
}
