/*
 * Holds one evaluation's inputs immutably. The with methods return a new context that changes one
 * part and shares the rest. getAttributes merges the device, session and user maps on each call.
 * getVariableProvider serves names from that merged view before it falls back to the attached
 * provider.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user context that targeting rules are evaluated against: ids, user, session and device attributes,
 * the server's settings, the server-hosted lists, and the type of the config being evaluated.
 */
class UserContext implements EvaluationContext {
    final String userId;
    final String anonymousId;
    final String pilotId;
    private final Map<String, Object> userAttributes;
    private final Map<String, Object> deviceAttributes;
    private final Map<String, Object> sessionAttributes;
    private final ExperimentState state;
    private final int type;
    private final VariableProvider variables;

    UserContext(String userId, String anonymousId, Map<String, ?> userAttributes, String pilotId, Map<String, ?> deviceAttributes, ExperimentState state, int type) {
        // Copies the caller's maps, and starts with no session attributes and no variable
        // provider.
        this(userId, anonymousId, new HashMap<String, Object>(userAttributes), pilotId, new HashMap<String, Object>(deviceAttributes),
                new HashMap<String, Object>(), state, type, null);
    }

    private UserContext(String userId, String anonymousId, Map<String, Object> userAttributes, String pilotId, Map<String, Object> deviceAttributes,
                     Map<String, Object> sessionAttributes, ExperimentState state, int type, VariableProvider variables) {
        this.userId = userId;
        this.anonymousId = anonymousId;
        this.userAttributes = userAttributes;
        this.pilotId = pilotId;
        this.deviceAttributes = deviceAttributes;
        this.sessionAttributes = sessionAttributes;
        this.state = state;
        this.type = type;
        this.variables = variables;
    }

    /**
     * withType and withVariables share every attribute map with the original; the attribute
     * methods copy only the map they replace.
     */
    UserContext withType(int type) {
        return new UserContext(userId, anonymousId, userAttributes, pilotId, deviceAttributes, sessionAttributes, state, type, variables);
    }

    UserContext withSessionAttributes(Map<String, Object> attributes) {
        return new UserContext(userId, anonymousId, userAttributes, pilotId, deviceAttributes, new HashMap<>(attributes), state, type, variables);
    }

    UserContext withDeviceAttributes(Map<String, Object> attributes) {
        return new UserContext(userId, anonymousId, userAttributes, pilotId, new HashMap<>(attributes), sessionAttributes, state, type, variables);
    }

    UserContext withVariables(VariableProvider variables) {
        return new UserContext(userId, anonymousId, userAttributes, pilotId, deviceAttributes, sessionAttributes, state, type, variables);
    }

    @Override
    public VariableProvider getVariableProvider() {
        // The attributes are merged once here, so the provider reflects this context as it is at
        // this call.
        final Map<String, Object> attributes = getAttributes();
        return new VariableProvider() {
            @Override
            public boolean contains(String name) {
                // Example: with attributes {country=US} and a provider that holds url1, contains
                // is true for both country and url1.
                return attributes.containsKey(name) || variables != null && variables.contains(name);
            }

            @Override
            public Object getValue(String name) {
                // An attribute key wins even when its value is null. With no provider, unknown
                // names give null.
                return attributes.containsKey(name) || variables == null ? attributes.get(name) : variables.getValue(name);
            }
        };
    }

    @Override
    public ExperimentState getConfiguration() {
        return state;
    }

    /** Device, session and user attributes, in that order of precedence from low to high. */
    @Override
    public Map<String, Object> getAttributes() {
        Map<String, Object> all = new HashMap<>(deviceAttributes);
        all.putAll(sessionAttributes);
        // Example: device lang=en and session lang=fr give lang=fr; a user lang=de would win over
        // both.
        all.putAll(userAttributes);
        // Read-only, so callers can't change the merged copy.
        return Collections.unmodifiableMap(all);
    }

    @Override
    public int getVersion() {
        // The config type is reported as the version, which VariableRule passes to the URL
        // template filling.
        return type;
    }
}
