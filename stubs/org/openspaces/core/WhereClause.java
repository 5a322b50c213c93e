/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package org.openspaces.core;

import com.j_spaces.core.client.SQLQuery;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The where-clause of an SQLQuery: "property op value" terms (op one of = < <= > >=, the value an
 * integer, a quoted string or a ? parameter) joined by and, or and parentheses, then an optional
 * "order by p1, p2" (ascending). An empty clause matches every entry.
 */
class WhereClause {

	/**
	 * Only the comparisons = < <= > >= are read here; operators that GigaSpaces SQLQuery accepts,
	 * such as <>, like, in and is null, are not evaluated as GigaSpaces evaluates them and mostly
	 * end in an exception.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*(<=|>=|[=<>(),?]|'[^']*'|-?\\d+|\\w+)");

	private final SQLQuery<?> query;
	private final List<String> tokens = new ArrayList<>();
	private final List<String> orderBy = new ArrayList<>();
	private final Predicate<Object> condition;
	private int position;
	private int parameter;

	WhereClause(SQLQuery<?> query) {
		this.query = query;
		String text = query.getQuery().trim();
		Matcher matcher = TOKEN.matcher(text);
		int end = 0;
		while (matcher.find() && matcher.start() == end) {
			tokens.add(matcher.group(1));
			end = matcher.end();
		}
		if (end != text.length()) {
			throw new IllegalArgumentException("Cannot read the query at: " + text.substring(end));
		}
		condition = tokens.isEmpty() || peek("order") ? entry -> true : or();
		if (accept("order")) {
			expect("by");
			do {
				// Ordering is ascending only: a trailing asc or desc, which GigaSpaces accepts, is
				// left over as an unexpected token and throws below.
				orderBy.add(next());
			} while (accept(","));
		}
		if (position != tokens.size()) {
			throw new IllegalArgumentException("Unexpected " + tokens.get(position) + " in: " + text);
		}
	}

	boolean matches(Object entry) {
		return condition.test(entry);
	}

	<T> void sort(List<T> entries) {
		Comparator<T> order = (a, b) -> 0;
		for (String property : orderBy) {
			order = order.thenComparing((a, b) -> compare(read(a, property), read(b, property)));
		}
		entries.sort(order);
	}

	private Predicate<Object> or() {
		Predicate<Object> left = and();
		while (accept("or")) {
			left = left.or(and());
		}
		return left;
	}

	private Predicate<Object> and() {
		Predicate<Object> left = term();
		while (accept("and")) {
			left = left.and(term());
		}
		return left;
	}

	private Predicate<Object> term() {
		if (accept("(")) {
			Predicate<Object> inner = or();
			expect(")");
			return inner;
		}
		String property = next();
		String op = next();
		Object value = value(next());
		return entry -> {
			Object stored = read(entry, property);
			if (stored == null || value == null) {
				return false;
			}
			int c = compare(stored, value);
			switch (op) {
				case "=": return c == 0;
				case "<": return c < 0;
				case "<=": return c <= 0;
				case ">": return c > 0;
				case ">=": return c >= 0;
				default: throw new IllegalArgumentException("Unknown operator " + op);
			}
		};
	}

	private Object value(String token) {
		if (token.equals("?")) {
			return query.getParameter(++parameter);
		}
		if (token.startsWith("'")) {
			return token.substring(1, token.length() - 1);
		}
		return new BigDecimal(token);
	}

	/** Numbers compare as numbers; other values by compareTo when of one class, else by their text. Nulls first. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		if (a.getClass() == b.getClass() && a instanceof Comparable) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	private static Object read(Object entry, String property) {
		try {
			Method getter = entry.getClass().getMethod("get" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
			return GigaSpace.invoke(getter, entry);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No property " + property + " on " + entry.getClass().getName(), e);
		}
	}

	private boolean peek(String token) {
		return position < tokens.size() && tokens.get(position).equalsIgnoreCase(token);
	}

	private boolean accept(String token) {
		if (peek(token)) {
			position++;
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!accept(token)) {
			throw new IllegalArgumentException("Expected " + token + " in: " + query.getQuery());
		}
	}

	private String next() {
		if (position == tokens.size()) {
			throw new IllegalArgumentException("Query ends early: " + query.getQuery());
		}
		return tokens.get(position++);
	}
}
