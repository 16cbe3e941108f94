/*
 * Bridges WeChat SDK callbacks into the app, then closes itself. onCreate gives the launching
 * intent to the shared API from WXHelper and names this activity as the handler, so the SDK
 * answers through onReq or onResp. A launch request starts the launch activity. Login and share
 * responses become EventBus messages carrying the response object.
 */
package com.melsadex.santu.professor.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.altavio.common.EventMessage;
import com.altavio.utils.IntentUtils;
import com.altavio.utils.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity
        extends Activity
        implements IWXAPIEventHandler
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Follows super.onCreate; the SDK answers through onReq or onResp on this instance.
        WXHelper.getInstance().getWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        // App launched from within WeChat
        if (baseReq.getType() == 4)
        {
            IntentUtils.startLaunchActivity(this);
        }

        this.finish();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        // 1: login response, 2: share response
        if ( 1 == baseResp.getType() )
        {
            EventMessage<BaseResp> eventMessage = new EventMessage<>("hybrid.wechat.login");
            // The whole response object rides along, so subscribers read its outcome themselves.
            eventMessage.data = baseResp;
            EventBus.getDefault().post(eventMessage);
        }
        else if ( 2 == baseResp.getType() )
        {
            EventMessage<BaseResp> eventMessage = new EventMessage<>("hybrid.wechat.share.image.to.session");
            eventMessage.data = baseResp;
            EventBus.getDefault().post(eventMessage);
        }

        // Reached for unmatched types too, which post nothing before closing.
        this.finish();
    }
}
