/*
 * Turns JSON string requests into native actions and sends events back into a WebView. Each public
 * request method posts a Runnable to a main-thread Handler; when it runs, Gson fills the fields of
 * one nested handler class from the JSON, the shared OnAction listener is attached, and handle is
 * called with the activity given to the constructor. Depending on the handler, it opens screens,
 * updates the book cache on an IO scheduler and posts EventBus messages, or reports an action id
 * to the listener. sendEvent wraps an event name and data in JSON and runs it as a call to
 * window.nativeCallbackHandler.
 */
package com.altavio.modules.view.common.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altavio.base.BaseActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.BookCache;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.network.response.CreateBookCommentResponse;
import com.altavio.modules.network.response.CreateInterestingCommentResponse;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaCommon;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.discovery.activity.ArticleDetailActivity;
import com.altavio.modules.view.common.discovery.activity.InterestingCommentActivity;
import com.altavio.modules.view.common.discovery.activity.InterestingDetailActivity;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.activity.GalleryShowByUrlActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.modules.view.parent.book.activity.BookCommentActivity;
import com.altavio.modules.view.parent.campus.activity.CampusReservationActivity;
import com.altavio.modules.view.parent.campus.activity.CampusReserveClassDetailActivity;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.IntentUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class JavascriptInterfaceManager {

    /**
     * Bound to the main looper, so every posted handler runs on the UI thread no matter which
     * thread called the public method.
     */
    private Handler mHandler;
    private BaseActivity mBaseActivity;
    /**
     * Read inside each Runnable when it runs, not when it is posted, so a listener set between
     * posting and running is still used. It may be null.
     */
    private OnAction mOnAction;

    public interface OnAction {
        void onActionEvent(String action);
    }

    public void setOnAction(OnAction onAction) {
        this.mOnAction = onAction;
    }

    public JavascriptInterfaceManager(BaseActivity baseActivity) {
        this.mBaseActivity = baseActivity;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public void showMedias(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, ShowMedias.class));
    }

    public void interestingDetail(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, InterestingDetail.class));
    }

    public void articleDetail(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, ArticleDetail.class));
    }

    public void interestedAndComment(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, InterestedAndComment.class));
    }

    /**
     * Unlike the other entry points, this takes a plain int and runs on the calling thread rather
     * than through mHandler.
     */
    public void wantToGo(int params) {
        new WantToGo(params).handle(mBaseActivity);
    }

    public void setChildRead(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, SetChildRead.class));
    }

    public void addToBookshelf(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, AddToBookshelf.class));
    }

    public void removeFromBookshelf(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, RemoveToBookshelf.class));
    }

    public void readAndComment(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, ReadAndComment.class));
    }

    public void openUrl(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, OpenUrl.class));
    }


    public void pushReservationHybrid(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, PushReservationHybrid.class));
    }


    public void pushHybrid(String params) {
        mHandler.post(getHandlerRunnable(mBaseActivity, params, PushHybrid.class));
    }

    /**
     * Parses params as a JSON object and converts only its "data" member to classOf. Invalid JSON,
     * a root that is not an object, or a conversion error all return null instead of throwing.
     */
    public <T> T getDetail(String params, Class<T> classOf) {
        try {
            JsonElement jsonElement = new JsonParser().parse(params).getAsJsonObject().get("data");
            return GsonHelper.THIS.getGson().fromJson(jsonElement, classOf);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Gson matches JSON keys to handler field names. Keys with no matching field are ignored, and
     * fields with no matching key keep Java defaults (0 or null). Any parse failure returns null,
     * and the caller then skips the request.
     */
    private <T extends AbstractJSHandler> T parseArgs(String params, Class<T> classOf) {
        try {
            return GsonHelper.THIS.getGson().fromJson(params, classOf);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parsing is deferred into the Runnable, so it happens on the main thread together with
     * handle.
     */
    private <T extends AbstractJSHandler> Runnable getHandlerRunnable(final BaseActivity baseActivity, final String params, final Class<T> classOf) {
        return new Runnable() {
            @Override
            public void run() {
                AbstractJSHandler jsHandler = parseArgs(params, classOf);
                if (jsHandler != null) {
                    // The listener is attached here because an instance built by Gson carries no
                    // listener of its own.
                    jsHandler.setOnAction(mOnAction);
                    jsHandler.handle(baseActivity);
                }
            }
        };
    }

    /**
     * Each subclass's fields double as the JSON schema for its request; handle performs the
     * action.
     */
    abstract class AbstractJSHandler {

        OnAction mOnAction;

        public void setOnAction(OnAction onAction) {
            this.mOnAction = onAction;
        }

        public OnAction getOnAction() {
            return this.mOnAction;
        }

        abstract void handle(BaseActivity baseActivity);
    }

    /**
     * Generic payload shape: a type string plus a data value of type T.
     */
    public class Detail<T> {
        public String type;
        public T data;
    }

    /**
     * Reads either mediaIds or mediaUrls, plus index, the position of the item to show first.
     */
    public class ShowMedias extends AbstractJSHandler {

        private class MediaWithId {
            public String type;
            public String id;
        }

        private class MediaWithUrl {
            public String type;
            public String url;
        }

        /**
         * Takes precedence over mediaUrls: when this list is non-empty, mediaUrls is ignored.
         */
        List<ShowMedias.MediaWithId> mediaIds;

        List<ShowMedias.MediaWithUrl> mediaUrls;

        int index;

        @Override
        void handle(BaseActivity baseActivity) {
            // Every id becomes one Media in the list and one map entry keyed by id. A repeated id
            // adds a second list entry but overwrites the same map key.
            if (mediaIds != null && !mediaIds.isEmpty()) {
                Map<String, MediaExtra> mediaMap = new HashMap<>();
                List<Media> galleries = new ArrayList<>();
                for (MediaWithId mediaId : mediaIds) {
                    Media gallery = new Media();
                    gallery.media_id = mediaId.id;
                    gallery.media_type = mediaId.type;
                    MediaExtra mediaExtra = new MediaExtra();
                    gallery.extra = mediaExtra;
                    galleries.add(gallery);

                    // A separate empty MediaExtra is created for the map, distinct from the one
                    // attached to the Media above.
                    MediaExtra extra = new MediaExtra();
                    mediaMap.put(mediaId.id, extra);
                }
                GalleryDetailFragment.GalleryDetailExtras galleryDetailExtras = new GalleryDetailFragment.GalleryDetailExtras();
                galleryDetailExtras.showTags = false;
                galleryDetailExtras.showRating = false;
                galleryDetailExtras.showShare = false;
                Gallery gallery = new Gallery();
                gallery.medias = mediaMap;
                gallery.galleries = galleries;
                Intent intent = new Intent(baseActivity, GalleryShowActivity.class);
                // Used unchanged as the start position, since every id is kept in the list.
                intent.putExtra("position", index);
                // The gallery reaches the next screen through MediaCache rather than the Intent,
                // and it is saved before the activity is started.
                MediaCache.THIS.saveGallery(gallery);
                intent.putExtra("show_indicator", true);
                intent.putExtra("extras", galleryDetailExtras);
                baseActivity.startActivity(intent);
            } else if (mediaUrls != null && !mediaUrls.isEmpty()) {
                List<MediaCommon> list = new ArrayList<>();
                // Only "picture" entries are kept, so index is mapped to the number of pictures
                // that come before it in the original list.
                int position = 0;
                int originalIndex = 0;
                for (MediaWithUrl mediaWithUrl : mediaUrls) {
                    // Example: types [video, picture, picture] with index 2. Entry 0 is skipped,
                    // entry 1 makes the list size 1, and at entry 2 position becomes 1 before that
                    // picture is added, so the view opens on the second picture. If index points
                    // at a non-picture, position lands on the next picture. If index is out of
                    // range, position stays 0.
                    if (originalIndex++ == index) {
                        position = list.size();
                    }
                    if ("picture".equals(mediaWithUrl.type)) {
                        MediaCommon mediaCommon = new MediaCommon();
                        mediaCommon.type = mediaWithUrl.type;
                        mediaCommon.url = mediaWithUrl.url;
                        list.add(mediaCommon);
                    }
                }
                // If no entry is a "picture", the list is empty and position is 0.
                GalleryShowByUrlActivity.startActivityByUrlList(baseActivity, (ArrayList) list, position);
            }
        }
    }

    private class InterestingDetail extends AbstractJSHandler {
        int id;
        String title;
        String cover_picture;

        @Override
        void handle(final BaseActivity baseActivity) {
            // id, title and cover_picture come from the JSON and are passed unchanged to build the
            // detail Intent.
            baseActivity.startActivity(InterestingDetailActivity.getInterestingDetail(baseActivity, id, title, cover_picture));
        }
    }

    private class ArticleDetail extends AbstractJSHandler {

        int id;
        String title;
        String cover_picture;

        @Override
        void handle(final BaseActivity baseActivity) {
            // Same fields and flow as InterestingDetail, targeting the article screen.
            baseActivity.startActivity(ArticleDetailActivity.getArticleDetail(baseActivity, id, title, cover_picture));
        }
    }

    private class InterestedAndComment extends AbstractJSHandler {

        int id;
        String title;
        CreateInterestingCommentResponse myRate;
        String actionID;

        @Override
        void handle(final BaseActivity baseActivity) {
            // The action id is reported before any screen opens, and only when a listener is set.
            if (getOnAction() != null) {
                getOnAction().onActionEvent(actionID);
            }
            // With no existing rating in the request, the create screen opens. Otherwise the edit
            // screen opens prefilled, falling back to rate 0, empty content and an empty media
            // list when parts of the rating are absent.
            if (myRate == null) {
                InterestingCommentActivity.openCreateInterestingCommentActivity(baseActivity, id, title);
            } else {
                int rate = myRate.rating_result != null ? myRate.rating_result.rate : 0;
                String content = myRate.comment_result != null ? myRate.comment_result.content : "";
                List medias = myRate.comment_result != null ? myRate.comment_result.medias : new ArrayList<>();
                InterestingCommentActivity.openEditInterestingCommentActivity(baseActivity, title, id, rate, content, medias);
            }
        }
    }

    private class WantToGo extends AbstractJSHandler {

        int interestingId;

        WantToGo(int interestingId) {
            this.interestingId = interestingId;
        }

        @Override
        void handle(BaseActivity baseActivity) {
            // Broadcasts the id under the "interesting.action.wanttogo" key; whoever subscribes to
            // EventBus reacts.
            EventBus.getDefault().post(new EventMessage<>("interesting.action.wanttogo", interestingId));
        }
    }


    private class SetChildRead extends AbstractJSHandler {
        int count;
        int bookId;
        int childId;

        @Override
        void handle(BaseActivity baseActivity) {
            // The cache update is subscribed on the IO scheduler, so handle returns at once. Only
            // the success consumer is given. Without observeOn, the consumer and its bookshelf
            // update event run on the thread where the source emits.
            BookCache.THIS.updateBookReadCount(this.bookId, this.count).subscribeOn(Schedulers.io()).subscribe(new Consumer<Book>() {
                @Override
                public void accept(Book book) throws Exception {
                    EventBus.getDefault().post(new EventMessage<>("book.bookshelf.update"));
                }
            });
        }
    }


    private class AddToBookshelf extends AbstractJSHandler {

        Book book;

        @Override
        void handle(BaseActivity baseActivity) {
            // Same pattern as SetChildRead: the book parsed from the JSON is added on the IO
            // scheduler, then "book.bookshelf.update" is posted.
            BookCache.THIS.addToBookshelf(book).subscribeOn(Schedulers.io()).subscribe(new Consumer<Book>() {
                @Override
                public void accept(Book book) throws Exception {
                    EventBus.getDefault().post(new EventMessage<>("book.bookshelf.update"));
                }
            });
        }
    }


    private class RemoveToBookshelf extends AbstractJSHandler {

        Book book;

        @Override
        void handle(BaseActivity baseActivity) {
            // Deletes by the id of the parsed book, then posts the same bookshelf update event as
            // adding does.
            BookCache.THIS.deleteBookShelf(book.id).subscribeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer book) throws Exception {
                    EventBus.getDefault().post(new EventMessage<>("book.bookshelf.update"));
                }
            });
        }
    }

    private class ReadAndComment extends AbstractJSHandler {

        int id;
        String title;
        CreateBookCommentResponse myRate;
        String actionID;

        @Override
        void handle(final BaseActivity baseActivity) {
            // As in InterestedAndComment, the action id goes to the listener before any screen
            // opens.
            if (getOnAction() != null) {
                getOnAction().onActionEvent(actionID);
            }
            if (myRate == null) {
                BookCommentActivity.openCreateBookCommentActivity(baseActivity, id, title);
            } else {
                // The rate is read directly from myRate here. Only the comment part has null
                // fallbacks: empty content and an empty media list.
                int rate = myRate.rate;
                String content = myRate.comment != null ? myRate.comment.content : "";
                List medias = myRate.comment != null ? myRate.comment.medias : new ArrayList<>();
                BookCommentActivity.openEditBookCommentActivity(baseActivity, title, id, rate, content, medias);
            }
        }
    }


    private class OpenUrl extends AbstractJSHandler {

        String url;

        @Override
        void handle(final BaseActivity baseActivity) {
            // The URL string is passed as received, with no checks here.
            IntentUtils.openUrl(baseActivity, url);
        }
    }


    private class PushReservationHybrid extends AbstractJSHandler {


        /**
         * A JSON object of string pairs, passed unchanged to the reservation screen.
         */
        HashMap<String, String> header;

        @Override
        void handle(final BaseActivity activity) {
            CampusReservationActivity.Companion.startActivity(activity, header);
        }
    }


    private class PushHybrid extends AbstractJSHandler {

        String url;
        String title;
        String actionID;
        /**
         * url, title, actionID and header are all forwarded to the class detail screen together.
         */
        HashMap<String, String> header;

        @Override
        void handle(final BaseActivity activity) {
            CampusReserveClassDetailActivity.Companion.startActivity(activity, url, title, actionID, header);
        }
    }


    /**
     * Static and posts to its own main-looper Handler, so it can be called from any thread.
     * Example: eventName "refresh" with data 3 runs
     * javascript:window.nativeCallbackHandler({"actionID":"refresh","data":3}).
     */
    public static <T> void sendEvent(final WebView webView, final String eventName, final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("actionID", eventName);
                // data goes through the shared Gson instance, so its field names follow that
                // instance's naming rules.
                JsonElement jsonElement = GsonHelper.THIS.getGson().toJsonTree(data);
                jsonObject.add("data", jsonElement);
                String executeString = String.format("javascript:window.nativeCallbackHandler(%s)", jsonObject.toString());
                Logger.e(executeString);
                // evaluateJavascript exists from KitKat on, and its result is discarded by the
                // empty callback. Older versions run the same javascript: string through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(executeString, new ValueCallback<String>() {
                        @Override public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    webView.loadUrl(executeString);
                }
            }
        });
    }
}
