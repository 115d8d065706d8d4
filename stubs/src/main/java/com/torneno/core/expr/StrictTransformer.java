// Stand-in of the host platform's expression transformer between display form and stored form, not the real thing.
package com.torneno.core.expr;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.host.HostDirectory;

/**
 * Display form names rules (rule!RPA_addTax), stored form names them by uuid ('rule!&lt;uuid&gt;'); in both forms a
 * record type is named by its qualified name ('type!{urn:...}Invoice'). Text inside string literals and names the
 * host's data does not know stay as they are.
 */
final class StrictTransformer implements ExpressionEnvironment.StrictExpressionTransformer {
    private static final Pattern TOKEN = Pattern.compile(
        "\"(?:[^\"]|\"\")*\"|'(rule|type)!([^']*)'|\\b(rule|type)!(\\{[^}]*\\}\\w+|\\w+)", Pattern.CASE_INSENSITIVE);

    @Override
    public String convertRuleUuidsToNamesAndTypesToUuids(String expression) {
        return convert(expression, false);
    }

    @Override
    public String convertRuleNamesAndTypesToUuids(String expression) {
        return convert(expression, true);
    }

    private static String convert(String expression, boolean stored) {
        Matcher matcher = TOKEN.matcher(expression);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement(matcher, stored)));
        }
        return matcher.appendTail(out).toString();
    }

    private static String replacement(Matcher m, boolean stored) {
        String domain = m.group(1) != null ? m.group(1) : m.group(3);
        String name = m.group(1) != null ? m.group(2) : m.group(4);
        HostDirectory host = HostDirectory.get();
        if (domain == null) {
            return m.group();
        }
        if (domain.equalsIgnoreCase("type")) {
            return host.recordTypes.stream().filter(t -> name.equals(t.qualifiedName) || name.equalsIgnoreCase(t.name))
                .findFirst().map(t -> "'type!" + t.qualifiedName + "'").orElse(m.group());
        }
        Optional<HostDirectory.RuleData> rule = host.rules.stream()
            .filter(r -> name.equals(r.uuid) || name.equalsIgnoreCase(r.name)).findFirst();
        return rule.map(r -> stored ? "'rule!" + r.uuid + "'" : "rule!" + r.name).orElse(m.group());
    }
}
