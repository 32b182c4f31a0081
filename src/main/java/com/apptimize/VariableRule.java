/*
 * A rule whose value is looked up by URL. It fills its template with the context's attributes and
 * version, then asks the variable provider for that URL.
 */
package com.apptimize;

import java.util.Map;

/** A server-hosted list: the key of a URL template whose filled-in URL names the fetched set of strings. */
class VariableRule extends Rule {
    VariableRule(String templateKey) {
        super(templateKey, 52);
    }

    static String getTemplateKey(VariableRule rule) {
        return rule.name;
    }

    @Override
    Object getValue(EvaluationContext context) {
        final Map<String, String> templates = context.getConfiguration() == null ? null : context.getConfiguration().getUrlTemplates();
        final String template = templates == null ? null : templates.get(name);
        // A missing config, template or provider yields null instead of throwing.
        if (template == null || context.getVariableProvider() == null) {
            return null;
        }
        final String url = ValueRule.replacePlaceholders(template, context.getAttributes(), context.getVersion());
        // The filled URL serves as the variable name; a null URL gives null.
        return url == null ? null : context.getVariableProvider().getValue(url);
    }
}
