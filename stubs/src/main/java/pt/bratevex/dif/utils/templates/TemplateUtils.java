/* Stand-in for the DIF framework's text templates (the framework itself is not available). */
package pt.bratevex.dif.utils.templates;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text templates (mail bodies, page texts) with ${name} placeholders. A template is a file path or a class path
 * resource; the version of a language is the one named with _&lt;language&gt; before the extension
 * (templates/help_en.html), found before the plain one.
 */
public final class TemplateUtils {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

	private TemplateUtils() {}

	/**
	 * Replaces the ${name} placeholders the values name; others stay. A value is written as a replacement text: a
	 * backslash makes the next character plain ("\$" gives "$"); a value that is not one is written as it is.
	 */
	public static String parseTemplateLine(String line, Map<String, String> values) {
		if (line == null || values == null)
			return line;
		Matcher matcher = PLACEHOLDER.matcher(line);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String value = values.containsKey(matcher.group(1)) ? String.valueOf(values.get(matcher.group(1)))
					: Matcher.quoteReplacement(matcher.group());
			try {
				matcher.appendReplacement(result, value);
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				// not a replacement text (a lone $ or \): written as it is
				matcher.appendReplacement(result, Matcher.quoteReplacement(value));
			}
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static byte[] read(String path) throws IOException {
		// a blank path names no template
		if (path.isBlank())
			return null;
		File file = new File(path);
		if (file.isFile())
			return Files.readAllBytes(file.toPath());
		try (InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(path.replaceFirst("^/+", ""))) {
			return resource == null ? null : resource.readAllBytes();
		}
	}

	/** The template in the language (or the plain one), its placeholders replaced by the values. */
	public static StringBuffer getTemplateContent(String path, String language, Map<String, String> values) throws IOException {
		if (path == null)
			throw new FileNotFoundException("No template given");
		byte[] content = null;
		if (language != null) {
			int dot = path.lastIndexOf('.');
			int slash = path.lastIndexOf('/');
			String suffix = "_" + language.toLowerCase();
			content = read(dot > slash ? path.substring(0, dot) + suffix + path.substring(dot) : path + suffix);
		}
		if (content == null)
			content = read(path);
		if (content == null)
			throw new FileNotFoundException("No template " + path);
		return new StringBuffer(parseTemplateLine(new String(content, StandardCharsets.UTF_8), values));
	}
}
