// Stand-in for AndroidVideoCache: hands out the cached copy of a video url when there is one, else the url itself.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;

public class HttpProxyCacheServer {
    private final File mCacheRoot;
    private final FileNameGenerator mNameGenerator = new Md5FileNameGenerator();

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        mCacheRoot = new File(base, "video-cache");
    }

    public String getProxyUrl(String url) {
        File cached = new File(mCacheRoot, mNameGenerator.generate(url));
        return cached.exists() ? Uri.fromFile(cached).toString() : url;
    }
}
