// Stand-in of the host platform's expression parser (literals, lists, dictionaries, variables, fields, operators, calls), not the real thing.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Json;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ParseFactory {
    private final String text;
    private int pos;

    private ParseFactory(String text) {
        this.text = text;
    }

    public static Parse create(String expression) throws ScriptException {
        if (expression == null || expression.trim().isEmpty()) {
            throw new ScriptException("Empty expression");
        }
        ParseFactory parser = new ParseFactory(expression);
        Parse.Node root = parser.comparison();
        if (parser.more()) {
            throw parser.error("Unexpected text");
        }
        return new Parse(root);
    }

    private ScriptException error(String message) {
        return new ScriptException(message + " at position " + pos + " of: " + text);
    }

    private boolean more() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length();
    }

    private boolean eat(String token) {
        if (more() && text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) throws ScriptException {
        if (!eat(token)) {
            throw error("Expected '" + token + "'");
        }
    }

    private Parse.Node comparison() throws ScriptException {
        Parse.Node left = concat();
        for (String op : new String[] {"<=", ">=", "<>", "=", "<", ">"}) {
            if (eat(op)) {
                Parse.Node l = left;
                Parse.Node r = concat();
                return c -> Parse.compare(op, l.eval(c), r.eval(c), c.getSession());
            }
        }
        return left;
    }

    private Parse.Node concat() throws ScriptException {
        Parse.Node left = sum();
        while (eat("&")) {
            Parse.Node l = left;
            Parse.Node r = sum();
            left = c -> Parse.concat(l.eval(c), r.eval(c), c.getSession());
        }
        return left;
    }

    private Parse.Node sum() throws ScriptException {
        Parse.Node left = product();
        while (more() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            left = binary(text.charAt(pos++), left, product());
        }
        return left;
    }

    private Parse.Node product() throws ScriptException {
        Parse.Node left = unary();
        // Only * and / are read at this level, and the host language also has ^ for powers, which
        // this stub does not parse; so 2^3 ends with "Unexpected text" at the ^.
        while (more() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
            left = binary(text.charAt(pos++), left, unary());
        }
        return left;
    }

    private static Parse.Node binary(char op, Parse.Node l, Parse.Node r) {
        return c -> Parse.arithmetic(op, l.eval(c), r.eval(c), c.getSession());
    }

    private Parse.Node unary() throws ScriptException {
        if (eat("-")) {
            return binary('-', c -> Type.INTEGER.valueOf(0), unary());
        }
        eat("+");
        Parse.Node node = primary();
        while (eat(".")) {
            Parse.Node target = node;
            String field = name();
            node = c -> Parse.field(target.eval(c), field);
        }
        return node;
    }

    private Parse.Node primary() throws ScriptException {
        if (!more()) {
            throw error("Unexpected end");
        }
        char ch = text.charAt(pos);
        if (eat("(")) {
            Parse.Node inner = comparison();
            expect(")");
            return inner;
        }
        if (eat("{")) {
            return braces();
        }
        if (ch == '"') {
            Value<?> literal = Type.STRING.valueOf(quoted('"'));
            return c -> literal;
        }
        if (Character.isDigit(ch) || ch == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            String number = text.substring(start, pos);
            try {
                Value<?> literal = number.contains(".") || number.length() > 9 ? Type.DOUBLE.valueOf(Double.parseDouble(number))
                    : Type.INTEGER.valueOf(Integer.parseInt(number));
                return c -> literal;
            } catch (NumberFormatException e) {
                throw error("Bad number " + number);
            }
        }
        String first = ch == '\'' ? quoted('\'') : name();
        int bang = first.indexOf('!');
        String domain = bang < 0 ? null : first.substring(0, bang);
        String name = bang < 0 ? first : first.substring(bang + 1);
        if (ch != '\'' && eat("!")) {
            domain = first;
            name = name();
        }
        if (eat("(")) {
            List<Parse.Node> arguments = new ArrayList<>();
            if (!eat(")")) {
                do {
                    // Arguments are positional only, though the host language also takes keyword
                    // arguments such as f(label: x); here the parse of label stops at the colon,
                    // and the call fails with "Expected ')'".
                    arguments.add(comparison());
                } while (eat(","));
                expect(")");
            }
            return Parse.call(domain == null ? null : Domain.getDomain(domain), name, arguments);
        }
        if (domain == null && (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))) {
            Value<?> literal = Type.BOOLEAN.valueOf(Boolean.valueOf(name));
            return c -> literal;
        }
        return Parse.variable(domain == null ? null : Domain.getDomain(domain), name);
    }

    /** {a, b} is a list, {key: a, "other key": b} a dictionary. */
    private Parse.Node braces() throws ScriptException {
        List<Parse.Node> items = new ArrayList<>();
        Map<String, Parse.Node> entries = new LinkedHashMap<>();
        if (!eat("}")) {
            do {
                int start = pos;
                String key = !more() ? null : text.charAt(pos) == '"' ? quoted('"') : Character.isLetter(text.charAt(pos)) ? name() : null;
                if (key != null && eat(":") && items.isEmpty()) {
                    entries.put(key, comparison());
                } else if (entries.isEmpty()) {
                    pos = start;
                    items.add(comparison());
                } else {
                    throw error("Expected 'key:' in a dictionary");
                }
            } while (eat(","));
            expect("}");
        }
        if (!entries.isEmpty()) {
            return c -> {
                Map<String, Value<?>> values = new LinkedHashMap<>();
                entries.forEach((k, node) -> values.put(k, node.eval(c).getRuntimeValue()));
                return Type.DICTIONARY.valueOf(new com.torneno.core.data.Dictionary(values));
            };
        }
        return c -> {
            List<Value<?>> values = new ArrayList<>();
            items.forEach(node -> values.add(node.eval(c).getRuntimeValue()));
            return Json.list(values);
        };
    }

    /** A name: letters, digits and _; a type name may start with its {namespace}. */
    private String name() throws ScriptException {
        more();
        int start = pos;
        if (pos < text.length() && text.charAt(pos) == '{') {
            pos = text.indexOf('}', pos) + 1;
            if (pos == 0) {
                throw error("Unclosed '{'");
            }
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (pos == start || Character.isDigit(text.charAt(start))) {
            throw error("Expected a name");
        }
        return text.substring(start, pos);
    }

    /** Text between quotes; a doubled quote stands for one. */
    private String quoted(char quote) throws ScriptException {
        StringBuilder out = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char ch = text.charAt(pos++);
            if (ch != quote) {
                out.append(ch);
            } else if (pos < text.length() && text.charAt(pos) == quote) {
                out.append(quote);
                pos++;
            } else {
                return out.toString();
            }
        }
        throw error("Unclosed " + quote);
    }
}
