/*
 * Turns a prefixed resource path into a file-system path, or opens it as a stream. A "classpath:"
 * path resolves through the class loader, while a "file:" path or an absolute path goes to
 * getFile. Any other path is returned unchanged. getInputStream goes through getResourcePath for
 * every path that lacks the classpath prefix.
 */
package com.calvatro.util;

import com.calvatro.util.io.FileUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class ResourceUtils {
	
	private static final String CLASSPATH_PREFIX = "classpath:";
	
	private static final String FILE_PREFIX = "file:";
	
	public static String getResourcePath(String path) {
		String resourcePath = path;
		
		if (path.startsWith(CLASSPATH_PREFIX)) {
			resourcePath = getClasspath(path.substring(CLASSPATH_PREFIX.length()));
		} else if (path.startsWith(FILE_PREFIX)) {
			resourcePath = getFile(path.substring(FILE_PREFIX.length()));
		} else if (path.matches("([a-zA-Z]:[\\\\\\/]|[\\/]).+")) {		// 以 "d:\" or "/" 开头
			resourcePath = getFile(path);
		}
		
		return resourcePath;
	}
	
	public static InputStream getInputStream(String path) throws Exception {
		if (path.startsWith(CLASSPATH_PREFIX)) {
			InputStream is = ResourceUtils.class.getClassLoader().getResourceAsStream(path.substring(CLASSPATH_PREFIX.length()));
			
			// Lookup order is this class's loader, then the context loader, then a file stream.
			if (is == null) {
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path.substring(CLASSPATH_PREFIX.length()));
			
				// The last fallback opens a FileInputStream on the computed classpath location,
				// which throws if no file is there rather than returning null.
				if (is == null) {
					is = new FileInputStream(getClasspath(path.substring(CLASSPATH_PREFIX.length())));
				}
			}
			
			return is;
		}
		
		return new FileInputStream(getResourcePath(path));
	}
	
	public static String getClasspath(String path) {
		URL url = ResourceUtils.class.getClassLoader().getResource(path);
		
		// When the resource is not found, the path is appended to the classpath root's URL path,
		// giving where the file would be.
		if (url == null) {
			url = ResourceUtils.class.getClassLoader().getResource("");
			return FileUtils.appendSeparatorSuffix(url.getPath()) + path;
		} else {
			return url.getPath();
		}
	}
	
	public static String getFile(String path) {
		return path;
	}

}
