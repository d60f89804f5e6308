/* Stand-in for the DIF framework's SQL data sets (the framework itself is not available). */
package pt.bratevex.dif.model.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The database language the given SQL is written in. */
public enum SQLDialect {
	ORACLE;

	private static final Pattern OUTER = Pattern.compile("\\(\\s*\\+\\s*\\)");

	private static final Pattern OUTER_COLUMN = Pattern.compile("([\\w$#]+)\\s*\\.\\s*[\\w$#]+\\s*\\(\\s*\\+\\s*\\)");

	private static final Pattern CLAUSE = Pattern.compile("\\b(FROM|WHERE|GROUP|ORDER|HAVING|UNION|INTERSECT|MINUS|CONNECT)\\b",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern AND = Pattern.compile("\\bAND\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern COMMA = Pattern.compile(",");

	private static final Pattern CALL = Pattern.compile("\\b(STRING_AGG|TRUNC)\\s*\\(", Pattern.CASE_INSENSITIVE);

	/**
	 * The statement in the forms of the database stand-in (H2) where Oracle's have none there: a top-level
	 * {@code a.x = b.y(+)} conjunct of a WHERE over a comma-separated FROM becomes {@code LEFT JOIN b ON a.x = b.y} (the
	 * other tables CROSS JOINed before it, the other conjuncts staying in the WHERE), the one-argument STRING_AGG of the
	 * ALRATRO database (it joins with ',') H2's LISTAGG, and TRUNC(date, 'DD') TRUNC(date). Anything else is left as is.
	 */
	public String toH2(String sql) {
		if (sql == null)
			return null;
		for (String previous = null; !sql.equals(previous);) {
			previous = sql;
			sql = outerJoin(sql);
		}
		return calls(sql);
	}

	/** Each character's depth of parentheses (a parenthesis has the depth outside it); -1 inside quotes. */
	private static int[] depths(String sql) {
		int[] depth = new int[sql.length()];
		int d = 0;
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (quote != 0 || c == '\'' || c == '"') {
				quote = quote == 0 ? c : c == quote ? 0 : quote;
				depth[i] = -1;
				continue;
			}
			if (c == ')')
				d--;
			depth[i] = d;
			if (c == '(')
				d++;
		}
		return depth;
	}

	/** The matches of the pattern in [from, to) at depth d: their starts and ends, in pairs. */
	private static List<int[]> find(String sql, int[] depth, Pattern pattern, int from, int to, int d) {
		List<int[]> found = new ArrayList<int[]>();
		Matcher m = pattern.matcher(sql).region(from, to);
		while (m.find())
			if (depth[m.start()] == d)
				found.add(new int[] {m.start(), m.end()});
		return found;
	}

	/** The parts of [from, to) between the separators found at depth d, as their starts and ends. */
	private static List<int[]> split(String sql, int[] depth, Pattern separator, int from, int to, int d) {
		List<int[]> parts = new ArrayList<int[]>();
		for (int[] s : find(sql, depth, separator, from, to, d)) {
			parts.add(new int[] {from, s[0]});
			from = s[1];
		}
		parts.add(new int[] {from, to});
		return parts;
	}

	/** Rewrites the (+) joins of one query level, the deepest first; the statement as it was where they aren't plain. */
	private static String outerJoin(String sql) {
		int[] depth = depths(sql);
		int at = -1;
		for (Matcher m = OUTER.matcher(sql); m.find();)
			if (depth[m.start()] >= 0 && (at < 0 || depth[m.start()] > depth[at]))
				at = m.start();
		if (at < 0)
			return sql;
		int d = depth[at], start = at, end = at;
		while (start > 0 && !(sql.charAt(start - 1) == '(' && depth[start - 1] == d - 1))
			start--;
		while (end < sql.length() && !(sql.charAt(end) == ')' && depth[end] == d - 1))
			end++;
		int[] from = null, where = null;
		int clauseEnd = end;
		for (int[] k : find(sql, depth, CLAUSE, start, end, d)) {
			boolean isWhere = sql.substring(k[0], k[1]).equalsIgnoreCase("WHERE");
			if (k[0] > at) {
				clauseEnd = k[0];
				break;
			}
			if (isWhere)
				where = k;
			else if (sql.substring(k[0], k[1]).equalsIgnoreCase("FROM"))
				from = k;
		}
		if (from == null || where == null || from[0] > where[0])
			return sql;
		Map<String, String> on = new LinkedHashMap<String, String>();
		List<String> kept = new ArrayList<String>();
		for (int[] c : split(sql, depth, AND, where[1], clauseEnd, d)) {
			List<int[]> marks = find(sql, depth, OUTER, c[0], c[1], d);
			List<int[]> columns = find(sql, depth, OUTER_COLUMN, c[0], c[1], d);
			StringBuilder conjunct = new StringBuilder(sql.substring(c[0], c[1]));
			if (marks.isEmpty())
				kept.add(conjunct.toString().trim());
			else if (columns.isEmpty())
				return sql;
			else {
				for (int i = marks.size() - 1; i >= 0; i--)
					conjunct.delete(marks.get(i)[0] - c[0], marks.get(i)[1] - c[0]);
				Matcher column = OUTER_COLUMN.matcher(sql).region(columns.get(0)[0], c[1]);
				column.lookingAt();
				on.merge(column.group(1).toUpperCase(), conjunct.toString().trim(), (a, b) -> a + " AND " + b);
			}
		}
		StringBuilder tables = new StringBuilder(), joins = new StringBuilder();
		for (int[] t : split(sql, depth, COMMA, from[1], where[0], d)) {
			String table = sql.substring(t[0], t[1]).trim();
			String[] words = table.split("\\s+");
			String condition = on.remove(words[words.length - 1].toUpperCase());
			if (condition != null)
				joins.append(" LEFT JOIN ").append(table).append(" ON ").append(condition);
			else
				tables.append(tables.length() == 0 ? " " : " CROSS JOIN ").append(table);
		}
		if (!on.isEmpty() || tables.length() == 0)
			return sql;
		return sql.substring(0, from[1]) + tables + joins + " WHERE " + (kept.isEmpty() ? "1 = 1" : String.join(" AND ", kept)) + "\n"
				+ sql.substring(clauseEnd);
	}

	/** STRING_AGG(x) as LISTAGG(x), TRUNC(date, 'DD') as TRUNC(date). */
	private static String calls(String sql) {
		int[] depth = depths(sql);
		List<int[]> cuts = new ArrayList<int[]>();
		for (Matcher m = CALL.matcher(sql); m.find();) {
			int open = m.end() - 1, close = open + 1;
			if (depth[m.start()] < 0)
				continue;
			while (close < sql.length() && !(sql.charAt(close) == ')' && depth[close] == depth[open]))
				close++;
			List<int[]> commas = find(sql, depth, COMMA, open + 1, close, depth[open] + 1);
			if (m.group(1).equalsIgnoreCase("STRING_AGG") && commas.isEmpty())
				cuts.add(new int[] {m.start(), m.start() + m.group(1).length(), 0});
			else if (m.group(1).equalsIgnoreCase("TRUNC") && commas.size() == 1
					&& sql.substring(commas.get(0)[1], close).trim().equalsIgnoreCase("'DD'"))
				cuts.add(new int[] {commas.get(0)[0], close, 1});
		}
		StringBuilder out = new StringBuilder(sql);
		cuts.sort((a, b) -> b[0] - a[0]);
		for (int[] cut : cuts)
			out.replace(cut[0], cut[1], cut[2] == 0 ? "LISTAGG" : "");
		return out.toString();
	}
}
