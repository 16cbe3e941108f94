// Stand-in for AndroidVideoCache: names a cache file after its url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
