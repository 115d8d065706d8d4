// Stand-in of the host platform's parsed expression and its operators, not the real thing.
package com.torneno.core.expr;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Json;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.type.TypeCastException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.springframework.context.ApplicationContext;

public class Parse {
    /** A node of the parse tree. */
    interface Node {
        Value<?> eval(AppianScriptContext context);
    }

    private final Node root;

    Parse(Node root) {
        this.root = root;
    }

    /** Unknown variables or functions, impossible casts and other runtime faults give ExpressionRuntimeException. */
    public Value<?> eval(AppianScriptContext context) {
        try {
            return root.eval(context);
        } catch (TypeCastException e) {
            throw new ExpressionRuntimeException(e.getMessage(), e);
        }
    }

    static Node variable(Domain domain, String name) {
        return context -> {
            Value<?> value = domain == null ? null : context.getBindings().get(new Id(domain, name));
            if (value == null) {
                throw new ExpressionRuntimeException("Could not find variable '" + (domain == null ? "" : domain + "!") + name + "'");
            }
            return value;
        };
    }

    /** A call of a function that a FunctionSupplier bean of the current context registers; a plain name is a system function. */
    static Node call(Domain domain, String name, List<Node> arguments) {
        return context -> {
            Function function = null;
            ApplicationContext beans = ApplicationContextHolder.getApplicationContext();
            boolean system = domain == null || domain.equals(Domain.FN) || "sys".equalsIgnoreCase(domain.getDomainName());
            for (FunctionSupplier supplier : beans == null ? new ArrayList<FunctionSupplier>() : beans.getBeansOfType(FunctionSupplier.class).values()) {
                Function found = supplier.getFunctions().get(new Id(system ? Domain.SYS : domain, name));
                function = function != null ? function : found;
            }
            if (function == null) {
                throw new ExpressionRuntimeException("Unknown function '" + (domain == null ? "" : domain + "!") + name + "'");
            }
            Value<?>[] values = arguments.stream().map(a -> a.eval(context)).toArray(Value<?>[]::new);
            return function.eval(new EvalPath(), values, context);
        };
    }

    /** .field of a dictionary, map or record; of each item of a list of them. */
    static Value<?> field(Value<?> value, String name) {
        Value<?> v = value.getRuntimeValue();
        if (v.getValue() instanceof Object[]) {
            List<Value<?>> items = new ArrayList<>();
            for (Object item : (Object[]) v.getValue()) {
                items.add(field(new Value<>((Type<Object>) v.getType().typeOf(), item), name));
            }
            return Json.list(items);
        }
        Value<?> found = v.getValue() instanceof Dictionary ? ((Dictionary) v.getValue()).find(name) : null;
        if (found == null) {
            throw new ExpressionRuntimeException("Cannot index property '" + name + "' into a value of type " + v.getType());
        }
        return found;
    }

    /** + - * / of numbers (a null counts as 0); integers stay integers except for division. */
    static Value<?> arithmetic(char op, Value<?> left, Value<?> right, Session session) {
        Object a = left.getRuntimeValue().getValue();
        Object b = right.getRuntimeValue().getValue();
        if ((a == null || a instanceof Integer) && (b == null || b instanceof Integer) && op != '/') {
            long x = a == null ? 0 : (Integer) a;
            long y = b == null ? 0 : (Integer) b;
            long r = op == '+' ? x + y : op == '-' ? x - y : x * y;
            if (r == (int) r) {
                return Type.INTEGER.valueOf((int) r);
            }
        }
        Double dx = Type.DOUBLE.castStorage(left, session);
        Double dy = Type.DOUBLE.castStorage(right, session);
        double x = dx == null ? 0 : dx;
        double y = dy == null ? 0 : dy;
        if (op == '/' && y == 0) {
            throw new ExpressionRuntimeException("Division by zero");
        }
        return Type.DOUBLE.valueOf(op == '+' ? x + y : op == '-' ? x - y : op == '*' ? x * y : x / y);
    }

    static Value<?> concat(Value<?> left, Value<?> right, Session session) {
        return Type.STRING.valueOf(Type.text(left, session, false) + Type.text(right, session, false));
    }

    /** = <> < > <= >= of numbers, booleans, dates, date-times; texts ignoring case; other values by equality. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Value<?> compare(String op, Value<?> left, Value<?> right, Session session) {
        Value<?> l = left.getRuntimeValue();
        Value<?> r = right.getRuntimeValue();
        Object a = l.getValue();
        Object b = r.getValue();
        Integer order = null;
        if (a instanceof Number && b instanceof Number) {
            order = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Comparable && b != null && a.getClass() == b.getClass() && !(a instanceof String)) {
            order = ((Comparable) a).compareTo(b);
        } else if (a instanceof String || b instanceof String || a == null && b == null) {
            order = Type.text(l, session, false).compareToIgnoreCase(Type.text(r, session, false));
        } else if (op.equals("=") || op.equals("<>")) {
            return Type.BOOLEAN.valueOf(Objects.equals(l, r) == op.equals("="));
        }
        if (order == null) {
            throw new ExpressionRuntimeException("Cannot compare " + l.getType() + " with " + r.getType());
        }
        int c = order;
        boolean result = op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0
            : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
        return Type.BOOLEAN.valueOf(result);
    }
}
