/*
 * Walks a configuration tree to collect the test definitions that apply to one user, then answers
 * value lookups from them. Sessions and phases are handled by walking their children, with each
 * phase's scope kept on a stack so nested action nodes use the innermost one. Qualifying test
 * definitions go into a name-keyed map. Every walk runs through an ActionVisitor wrapping this
 * object, and lookupValue reads only the map the walk fills.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

class VariantVisitor extends Visitor
{
    private final UserContext context;
    /**
     * Passed to Phase.getScope to pick the scope value each phase contributes.
     */
    private final String namespace, name;
    private Stack<Integer> scopeStack = new Stack<Integer>();
    /**
     * At most one definition per test name; later matches may replace earlier ones as
     * registerVariant decides.
     */
    private Map<String, ApptimizeTestDefinition> variants = new HashMap<String, ApptimizeTestDefinition>();
    private static final String[] STRINGS;

    static {
        String[] encoded = { "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public VariantVisitor(final UserContext context, final String namespace, final String name)
    {
        this.context = context;
        this.namespace = namespace;
        this.name = name;
    }
    
    @Override
    public boolean visit(final ConfigElement element) {
        if (element instanceof Session) {
            this.visitAll(element.getChildren());
            return true;
        }
        if (element instanceof Phase) {
            final Phase phase = (Phase)element;
            this.scopeStack.push(phase.getScope(this.namespace, this.name));
            this.visitAll(phase.getChildren());
            // Popping after the children restores the enclosing phase's scope for later siblings.
            this.scopeStack.pop();
            return true;
        }
        if (element instanceof ActionNode) {
            // An action node outside any phase has no scope, so returning false lets ActionVisitor
            // search its children instead.
            if (this.scopeStack.empty()) {
                return false;
            }
            final Integer scope = this.scopeStack.peek();
            this.visitActions((ActionNode)element, scope);
            return true;
        }
        else if (element instanceof ApptimizeTestDefinition) {
            this.registerVariant((ApptimizeTestDefinition)element);
        }
        return false;
    }
    
    public <T> T lookupValue(final String name, final String qualifier) {
        if (this.variants.size() == 0) {
            return null;
        }
        // HashMap order is unspecified, so with several registered tests this picks an arbitrary
        // one, and only its attributes are searched.
        final ApptimizeTestDefinition definition = this.variants.entrySet().iterator().next().getValue();
        // The key combines qualifier and name through a format string from the table; the first
        // NamedAttribute with an equal key wins.
        final String key = String.format(VariantVisitor.STRINGS[1], qualifier, name);
        NamedAttribute namedAttribute = null;
        for (final Attribute attribute : definition.getActions()) {
            if (!(attribute instanceof NamedAttribute)) {
                continue;
            }
            final NamedAttribute candidate = (NamedAttribute)attribute;
            if (!candidate.getKey().equals(key)) {
                continue;
            }
            namedAttribute = candidate;
            break;
        }
        return (T)((namedAttribute == null) ? null : namedAttribute.getValue());
    }
    
    private void visitActions(final ActionNode actionNode, final Integer scope) {
        final boolean flag = Apptimize.D;
        final List<Range> ranges = actionNode.getRules().getRanges();
        final List<ConfigElement> list = new ArrayList<ConfigElement>();
        for (int i = 0; i < ranges.size(); ++i) {
            final Range range = ranges.get(i);
            // Unless Apptimize.D is set, end is exclusive: with scope 5, a range of 4 to 10
            // matches but 0 to 5 does not, and triggers are added once for the first match.
            if (range.getStart() <= scope && (range.getEnd() > scope || flag)) {
                list.addAll(actionNode.getTriggers());
                if (!flag) {
                    break;
                }
            }
            // When Apptimize.D is set, only the first range is examined, and it matches on its
            // start alone.
            if (flag) {
                break;
            }
        }
        // Actions are visited whether or not any range matched; triggers come first in the
        // combined list.
        list.addAll(actionNode.getActions());
        if (!list.isEmpty()) {
            this.visitAll(list);
        }
    }
    
    private void registerVariant(final ApptimizeTestDefinition apptimizeTestDefinition) {
        final boolean flag = Apptimize.D;
        if (ActivityFilter.isNullOrEmpty(apptimizeTestDefinition.getActions())) {
            return;
        }
        boolean allMatch = true;
        final List<ValueRule> includeRules = apptimizeTestDefinition.getIncludeRules();
        if (!ActivityFilter.isNullOrEmpty(includeRules)) {
            for (final ValueRule rule : includeRules) {
                final Boolean evaluate = rule.evaluate(this.context);
                // A rule that returns null counts as a failure; with no include rules the
                // definition matches.
                if (evaluate == null || !evaluate) {
                    allMatch = false;
                    if (!flag) {
                        break;
                    }
                }
                if (flag) {
                    break;
                }
            }
        }
        if (allMatch) {
            boolean shouldRegister = true;
            if (this.variants.containsKey(apptimizeTestDefinition.getName())) {
                final ApptimizeTestDefinition existing = this.variants.get(apptimizeTestDefinition.getName());
                // With rules on both, the newer definition replaces the older and a debug line
                // records both variant ids.
                if (!ActivityFilter.isNullOrEmpty(existing.getIncludeRules()) && !ActivityFilter.isNullOrEmpty(includeRules)) {
                    LogHelper.unrecordedDebug(EtagSyncTask.TAG, String.format(VariantVisitor.STRINGS[0], existing.getVariantId(), apptimizeTestDefinition.getVariantId()));
                }
                else if (ActivityFilter.isNullOrEmpty(includeRules) && !ActivityFilter.isNullOrEmpty(existing.getIncludeRules())) {
                    // A rule-less newcomer never displaces a definition that has rules; in every
                    // other duplicate case the newer one wins.
                    shouldRegister = false;
                }
            }
            if (shouldRegister) {
                this.variants.put(apptimizeTestDefinition.getName(), apptimizeTestDefinition);
            }
        }
    }
    
    private void visitAll(final List<ConfigElement> list) {
        final boolean flag = Apptimize.D;
        // ActionVisitor offers each element to visit first and searches its children only if visit
        // returns false; its result is ignored here, so all listed elements are walked unless
        // Apptimize.D stops after the first.
        final ActionVisitor actionVisitor = new ActionVisitor(this);
        for (final ConfigElement configElement : list) {
            configElement.accept(actionVisitor);
            if (flag) {
                break;
            }
        }
    }
}
