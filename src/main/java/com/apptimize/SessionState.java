/*
 * Keeps a session's commands together with how many steps of each command's path are matched so
 * far. derive moves one step down: a command whose next step equals the given step survives with
 * its count raised, and the rest are dropped, so a child never holds more commands than its
 * parent. Commands fully matched at a node give that node's property overrides, its plain events
 * and its triggered event rules. Every state derived from one create call keeps that call's number
 * as both version and marker.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The visual changes of a session, narrowed node by node: each command keeps how much of its path the
 * nodes from the root down to this one have matched. Commands whose path ends here apply to this node.
 */
final class SessionState {
    /**
     * Numbers create calls from 1, while EMPTY uses 0.
     */
    private static final AtomicInteger counter = new AtomicInteger();
    private static final SessionState EMPTY = new SessionState(Collections.<Command>emptyList(), new int[0], 0, 0);

    private final List<Command> commands;
    /**
     * Runs parallel to commands: matched[i] is how many leading steps of commands.get(i)'s path
     * are matched.
     */
    private final int[] matched;
    private final Integer version;
    private final Integer marker;

    private SessionState(List<Command> commands, int[] matched, Integer version, Integer marker) {
        this.commands = commands;
        this.matched = matched;
        this.version = version;
        this.marker = marker;
    }

    static SessionState create() {
        return create(Collections.<Command>emptyList());
    }

    static SessionState create(List<Command> commands) {
        int n = counter.incrementAndGet();
        // Copies the list and starts every command at 0 matched steps.
        return new SessionState(new ArrayList<>(commands), new int[commands.size()], n, n);
    }

    static SessionState empty() {
        return EMPTY;
    }

    /** The state of a child node reached through {@code step}; ctx drops changes the view has no property for. */
    SessionState derive(Binding step, PropertyContext ctx) {
        List<Command> next = new ArrayList<>();
        List<Integer> depth = new ArrayList<>();
        for (int i = 0; i < commands.size(); i++) {
            Command c = commands.get(i);
            int m = matched[i];
            // For a path [a, b] with 1 step matched, step b raises the count to 2, fully matched
            // at the child, while step c drops the command.
            if (m < c.path.size() && c.path.get(m).equals(step)) {
                // A value change about to become fully matched is dropped when ctx says the view
                // lacks its property. A null ctx keeps it, and so does any command not yet at its
                // last step.
                if (m + 1 == c.path.size() && c instanceof ValueCommand && ctx != null
                        && !ctx.supports(((ValueCommand) c).property)) {
                    continue;
                }
                next.add(c);
                depth.add(m + 1);
            }
        }
        int[] d = new int[depth.size()];
        for (int i = 0; i < d.length; i++) d[i] = depth.get(i);
        // The child keeps this state's version and marker.
        return new SessionState(next, d, version, marker);
    }

    private List<Command> here() {
        List<Command> list = new ArrayList<>();
        for (int i = 0; i < commands.size(); i++) {
            // Only fully matched commands count; those still partway down their path belong to
            // descendants, and a command with an empty path is matched at the root.
            if (matched[i] == commands.get(i).path.size()) list.add(commands.get(i));
        }
        return list;
    }

    /**
     * True only when no command survives, so a non-empty state may still have nothing fully
     * matched at this node.
     */
    boolean isEmpty() {
        return commands.isEmpty();
    }

    List<PropertyOverride> getOverrides() {
        List<PropertyOverride> list = new ArrayList<>();
        for (Command c : here()) {
            if (c instanceof ValueCommand) list.add(new PropertyOverride(((ValueCommand) c).property, ((ValueCommand) c).value));
        }
        return list;
    }

    List<StateEvent> getEvents() {
        List<StateEvent> list = new ArrayList<>();
        for (Command c : here()) {
            // Events without a trigger are posted directly, while those with one become rules in
            // getRules.
            if (c.event != null && c.trigger == null) list.add(new StateEvent(c.event));
        }
        return list;
    }

    List<EventRule> getRules() {
        List<EventRule> list = new ArrayList<>();
        for (Command c : here()) {
            if (c.event != null && c.trigger != null) list.add(new EventRule(c.trigger, c.event));
        }
        return list;
    }

    Integer getVersion() {
        return version;
    }

    Integer getMarker() {
        return marker;
    }

    void log() {
        LogHelper.logDebug(SessionState.class.getSimpleName(), version + " " + commands.size());
    }
}
