// Stand-in for the host platform: image addresses.
package kd.bos.url;

public class UrlService {
	public static String getImageFullUrl(String path) {
		return System.getProperty("image.url", "http://localhost:8080/images/") + path;
	}
}
