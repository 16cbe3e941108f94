/*
 * Checks the network layer's rules one at a time under Robolectric, with no server running: how an
 * HTTP error body reaches a callback's error handler as a typed error list, that an IOException
 * goes to failed with a message, which failures the retry predicate accepts, how the
 * backend-address system property rewrites request URLs, that ACache entries expire after their
 * lifetime, and that ArticleCache replaces stored articles by id. The backend property is the one
 * setting shared between tests, and clearSetting removes it after each test.
 */
package com.altavio.modules.network;

import com.altavio.modules.cache.ArticleCache;
import com.altavio.modules.network.error.Error;
import com.altavio.modules.network.error.LoginError;
import com.altavio.modules.network.rx.RetryFunction;
import com.altavio.modules.pojo.Article;
import com.altavio.utils.ACache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    @After
    public void clearSetting() {
        // backendSettingRewritesEveryHost sets this property, and Backend.url would keep rewriting
        // hosts in whichever test runs next in the same JVM if it were left set.
        System.clearProperty(Backend.PROPERTY);
    }

    /**
     * Builds the exception a failed Retrofit call would carry, a Response with the given status
     * and a JSON body. create may return a subclass chosen by the status, which the 404 check
     * below relies on.
     */
    private static HttpException httpError(int code, String body) {
        return HttpException.create(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void serverErrorBodyReachesTheCallerAsItsErrorClass() {
        final AtomicReference<Error<LoginError>> got = new AtomicReference<>();
        final int[] code = {0};
        // error records the status and turns the raw body into LoginError entries before keeping
        // the Error. The assertions read both right after onError returns, so they pass only if
        // onError reaches error on the calling thread.
        DataCallbackWithError<Object, LoginError> callback = new DataCallbackWithError<Object, LoginError>() {
            @Override
            public void error(int c, Error<LoginError> error) {
                code[0] = c;
                parseErrorContent(error, LoginError.class);
                got.set(error);
            }

            @Override
            public void successful(Object o, Response response) {
            }

            @Override
            public void failed(String message, Call<Object> call) {
            }
        };
        // Status 400 with detail "bad code" and one entry {1002, "verification code"} must arrive
        // as code 400 and errors[0] with those two fields.
        callback.onError(httpError(400, "{\"code\":400,\"detail\":\"bad code\",\"errors\":[{\"code\":1002,\"reason\":\"verification code\"}]}"));
        assertEquals(400, code[0]);
        assertEquals("bad code", got.get().detail);
        LoginError first = got.get().errors.get(0);
        assertEquals(1002, first.code);
        assertEquals("verification code", first.reason);

        // An empty body still yields an exception, and status 404 picks the not-found subclass.
        assertTrue(httpError(404, "") instanceof HttpException.NotFoundException);
    }

    @Test
    public void networkFailureGoesToFailedWithAMessage() {
        final String[] message = {null};
        new DataCallback<Object>() {
            @Override
            public void successful(Object o, Response response) {
            }

            @Override
            public void failed(String m, Call<Object> call) {
                message[0] = m;
            }
        }.onError(new IOException("offline"));
        // Checks only that some non-empty text arrives, so a change of wording does not break the
        // test.
        assertTrue(message[0] != null && !message[0].isEmpty());
    }

    @Test
    public void onlyServerAndNetworkFailuresAreRetried() throws Exception {
        // The predicate is called directly with the exception: client errors 400 and 404 give
        // false, while a 502 and an IOException give true.
        RetryFunction retry = new RetryFunction();
        assertFalse(retry.test(httpError(400, "{}")));
        assertFalse(retry.test(httpError(404, "")));
        assertTrue(retry.test(httpError(502, "")));
        assertTrue(retry.test(new IOException("reset")));
    }

    @Test
    public void backendSettingRewritesEveryHost() {
        // With no property set, the URL comes back unchanged. With it set, scheme, host and port
        // are replaced and the path and query are kept, and wss maps to ws because the setting
        // uses plain http.
        assertEquals("https://api.example.org/org/sso/signin/?a=1", Backend.url("https://api.example.org/org/sso/signin/?a=1"));
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:4567");
        assertEquals("http://127.0.0.1:4567/org/sso/signin/?a=1", Backend.url("https://api.example.org/org/sso/signin/?a=1"));
        assertEquals("ws://127.0.0.1:4567/ws/", Backend.url("wss://socket.example.org/ws/"));
    }

    @Test
    public void cachedValueExpiresAfterItsLifetime() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication().getCacheDir());
        // A lifetime of 1 second ends during the 1.1 s sleep, while the entry put with no lifetime
        // stays readable.
        cache.put("short", "v", 1);
        cache.put("kept", "w");
        assertEquals("v", cache.getAsString("short"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("short"));
        assertEquals("w", cache.getAsString("kept"));
    }

    @Test
    public void articlesRoundTripThroughTheDatabase() {
        Article a = new Article();
        a.id = 7;
        a.title = "Reading at home";
        Article b = new Article();
        b.id = 8;
        b.title = "Garden day";
        // blockingFirst waits for each save, so the next step sees it. Saving id 7 again with a
        // new title still leaves two rows, which shows that a save replaces by id instead of
        // adding a row.
        ArticleCache.THIS.saveArticles(Arrays.asList(a, b)).blockingFirst();
        a.title = "Reading at home, again";
        ArticleCache.THIS.saveArticles(Arrays.asList(a)).blockingFirst();
        List<Article> stored = ArticleCache.THIS.getArticles().blockingFirst();
        assertEquals(2, stored.size());
        boolean replaced = false;
        for (Article article : stored) replaced |= article.id == 7 && "Reading at home, again".equals(article.title);
        assertTrue(replaced);
        // Truncating must leave the table empty, which the last read confirms.
        ArticleCache.THIS.truncateArticles().blockingFirst();
        assertTrue(ArticleCache.THIS.getArticles().blockingFirst().isEmpty());
    }
}
