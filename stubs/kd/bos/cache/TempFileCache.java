// Stand-in for the platform's TempFileCache: temporary files in memory, by the URL they were saved under.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class TempFileCache {
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
        String url = "tempfile/download.do?id=" + (files.size() + 1) + "&name=" + name;
        // The timeout is ignored, so a saved file never expires here, unlike the platform cache,
        // which drops it after the timeout.
        files.put(url, in.readAllBytes());
        return url;
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
