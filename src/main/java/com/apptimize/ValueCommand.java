/*
 * Holds a property assignment along a view path; getValue refuses absent values.
 */
package com.apptimize;

import java.util.List;

/** A command that sets a view property to a value of a named type. */
final class ValueCommand extends Command {
    final String property;
    final String typeName;
    final Object value;
    final String declaredType;

    ValueCommand(List<Binding> path, String property, String typeName, Object value, String declaredType) {
        super(path, null, null);
        this.property = property;
        this.typeName = typeName;
        this.value = value;
        this.declaredType = declaredType;
    }

    String getTypeName() {
        return typeName;
    }

    Object getValue() throws CommandException {
        // Both Java null and JSON null count as absent. The exception is built from the property
        // name, so a null for textColor throws CommandException("textColor").
        if (value == null || value == org.json.JSONObject.NULL) {
            throw new CommandException(property);
        }
        return value;
    }

    String getDeclaredType() {
        return declaredType;
    }
}
