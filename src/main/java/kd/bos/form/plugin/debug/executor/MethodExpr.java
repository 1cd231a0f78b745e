package kd.bos.form.plugin.debug.executor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ksql.exception.ParserException;

/**
 * A method expression typed in the debug form, evaluated on a page's view:
 * <pre>
 *   [(type)] [instance.]member[(arg, ...)]
 * </pre>
 * The instance is itself an expression (for example {@code getModel().getValue(number)}), or a class name whose static
 * member is called ({@code kd.bos.context.RequestContext.get()}); without one the member is the view's. An argument is an
 * expression when it calls something, else a literal (quotes removed). The optional leading "(type)" names the class the
 * view's member is looked up in. A member without parentheses is a field.
 */
public class MethodExpr {
    private String returnType;
    private String methodName;
    private List<DMethodParam> params;
    private DMethodParam instance;

    public static MethodExpr parseMethod(String text) throws ParserException {
        if (text == null || text.trim().isEmpty()) {
            throw new ParserException("empty method expression");
        }
        String s = text.trim();
        String returnType = null;
        // The type ends at the first ')', so it cannot itself contain parentheses.
        if (s.startsWith("(")) {
            int close = s.indexOf(')');
            if (close < 0) {
                throw new ParserException("unclosed type in " + text);
            }
            returnType = s.substring(1, close).trim();
            s = s.substring(close + 1).trim();
        }
        // split always returns at least one segment, so parseChain always has a last one.
        MethodExpr expr = parseChain(split(s, '.'), text);
        expr.returnType = returnType;
        return expr;
    }

    private static MethodExpr parseChain(List<String> segments, String text) throws ParserException {
        String last = segments.get(segments.size() - 1);
        MethodExpr expr = new MethodExpr();
        int open = last.indexOf('(');
        if (open < 0) {
            expr.methodName = last;
        } else {
            if (!last.endsWith(")")) {
                throw new ParserException("unclosed call in " + text);
            }
            expr.methodName = last.substring(0, open).trim();
            // A call gets a list, empty for "m()"; a field keeps null params.
            expr.params = new ArrayList<>();
            String args = last.substring(open + 1, last.length() - 1);
            if (!args.trim().isEmpty()) {
                for (String arg : split(args, ',')) {
                    String a = arg.trim();
                    // An argument containing '(' is parsed as a whole expression, leading type
                    // allowed. Otherwise one quote at each end is stripped: 'a' gives a.
                    expr.params.add(a.contains("(") ? new DMethodParam(parseMethod(a), null, null)
                            : new DMethodParam(null, a.replaceAll("^[\"']|[\"']$", ""), null));
                }
            }
        }
        // For example "(T)" alone leaves an empty name.
        if (expr.methodName.isEmpty()) {
            throw new ParserException("no member in " + text);
        }
        List<String> head = segments.subList(0, segments.size() - 1);
        // Two or more dotted words with no call name a class:
        // "kd.bos.context.RequestContext.get()" calls get statically. A single word, or a head
        // with any call, is parsed as an expression, so "a.b" is field b of the view's field a.
        if (head.size() > 1 && head.stream().noneMatch(p -> p.contains("("))) {
            expr.instance = new DMethodParam(null, null, String.join(".", head));
        } else if (!head.isEmpty()) {
            expr.instance = new DMethodParam(parseChain(new ArrayList<>(head), text), null, null);
        }
        return expr;
    }

    /** Splits at the separator outside parentheses and quotes. */
    private static List<String> split(String s, char separator) throws ParserException {
        // For example, split("a(b,c),d", ',') gives [a(b,c), d].
        List<String> parts = new ArrayList<>();
        int depth = 0;
        char quote = 0;
        int from = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Inside quotes, only the matching closing quote counts; separators and parentheses
            // are ignored, and there are no escapes.
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == separator && depth == 0) {
                parts.add(s.substring(from, i).trim());
                from = i + 1;
            }
            // Checked at each character, so an unmatched ')' fails at once.
            if (depth < 0) {
                throw new ParserException("unbalanced parentheses in " + s);
            }
        }
        if (depth != 0 || quote != 0) {
            throw new ParserException("unbalanced parentheses or quotes in " + s);
        }
        parts.add(s.substring(from).trim());
        return parts;
    }

    public String getReturnType() {
        return returnType;
    }

    public String getMethodName() {
        return methodName;
    }

    /** The arguments of a call, or null for a field. */
    public List<DMethodParam> getParams() {
        return params;
    }

    public DMethodParam getInstance() {
        return instance;
    }
}
