/*
 * Part of the web service stand-in (see WebServiceStandIn.java): reads a multipart/form-data
 * body into its parts by name.
 */
package caorle.webservice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

	static Map<String, byte[]> parse(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!boundaryMatch.find()) {
			return parts;
		}
		byte[] boundary = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (name.find()) {
					// the part's data ends with the CRLF before the next boundary
					parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
				}
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int index = from; index <= data.length - pattern.length; index++) {
			for (int offset = 0; offset < pattern.length; offset++) {
				if (data[index + offset] != pattern[offset]) {
					continue outer;
				}
			}
			return index;
		}
		return -1;
	}
}
