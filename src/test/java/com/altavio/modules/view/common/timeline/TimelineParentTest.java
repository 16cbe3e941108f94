package com.altavio.modules.view.common.timeline;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.MainActivity;
import com.altavio.R;
import com.altavio.modules.cache.ConfigCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.response.LoginResponse;
import com.altavio.modules.service.LoginService;
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;

import com.altavio.service.websocket.WebSocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import stub.server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimelineParentTest extends AppTestBase {

    /** Waits for the observable's first item on the main looper; fails on an error. */
    static <T> T await(Observable<T> observable) throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        observable.subscribe(got::set, got::set);
        until(() -> got.get() != null, 10000);
        if (got.get() instanceof Throwable) throw new AssertionError(got.get());
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }

    /** Signs in as LoginFragment does and opens the main screen. */
    static Activity signIn(String phone) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WebSocketService.class),
                Robolectric.setupService(WebSocketService.class).onBind(null));
        await(LoginService.THIS.getVerifyCode("+86", phone));
        LoginResponse login = await(LoginService.THIS.login("+86", phone, BackendServer.lastSmsCode(phone)));
        UserCache.THIS.updateToken(login.token);
        OrgCache.THIS.updateMyProfile(login.user);
        OrgCache.THIS.updatePhoneNumber(login.user.bind_mobilephone);
        ConfigCache.THIS.saveUserConfig(login.user.config);
        return settle(start(MainActivity.class, null));
    }

    static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> out = new ArrayList<>();
        collect(activity.getSupportFragmentManager().getFragments(), out);
        return out;
    }

    private static void collect(List<Fragment> fragments, List<Fragment> out) {
        for (Fragment f : fragments) {
            out.add(f);
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), out);
        }
    }

    static TimelineParentFragment timeline(FragmentActivity activity) throws Exception {
        AtomicReference<TimelineParentFragment> found = new AtomicReference<>();
        until(() -> {
            for (Fragment f : fragments(activity)) {
                if (f instanceof TimelineParentFragment && f.isResumed() && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1) {
                    found.set((TimelineParentFragment) f);
                    return true;
                }
            }
            return false;
        }, 10000);
        return found.get();
    }

    static String texts(View v) {
        View root = v;
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return String.join("|", visibleTexts(root));
    }

    @Test
    public void parentReadsLikesAndComments() throws Exception {
        Activity main = signIn("13800000001");
        System.out.println("SCREEN " + main.getClass().getName());
        TimelineParentFragment fragment = timeline((FragmentActivity) main);
        System.out.println("FRAG " + fragment);
        for (Fragment f : fragments((FragmentActivity) main)) System.out.println("F " + f);
        System.out.println("TEXTS " + texts(main.getWindow().getDecorView()));
    }
}
