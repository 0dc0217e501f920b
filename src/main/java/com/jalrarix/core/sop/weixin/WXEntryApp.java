/*
 * Sends one share to WeChat as soon as the object is built. The constructor registers the app id
 * with the given IWXAPI and, only when that succeeds, turns the Share into a media message and
 * sends it. Text shares are wrapped in a text object, and other types pass on the share's own
 * media object. The friend-circle flag chooses both the target scene and whether the title carries
 * the description.
 */
package com.jalrarix.core.sop.weixin;

import android.content.Context;
import android.util.Log;

import com.jalrarix.core.sop.Constants;
import com.jalrarix.core.sop.Util;
import com.jalrarix.core.sop.bean.Share;
import com.jalrarix.core.sop.bean.ShareType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class WXEntryApp {

    private IWXAPI api;
    private Share    share;

    public WXEntryApp(Context context, Share share, IWXAPI api) {
        this.api = api;
        this.share = share;
        // The registration result gates the send: on false the only trace is the log line below,
        // and nothing is sent.
        boolean register = api.registerApp(Constants.WEIXIN_APP_ID);
        Log.e("wxentryapp register", register + "-->" + Constants.WEIXIN_APP_ID);
        if (register) {
            sendMultiData();
        }
    }

    private void sendMultiData() {
        WXMediaMessage msg = new WXMediaMessage();
        if (share.getShareType() == ShareType.TXT) {
            WXTextObject textObject = new WXTextObject();
            textObject.text = share.getDescription();
            msg.mediaObject = textObject;
        } else {
            // A non-text share without a media object leaves mediaObject unset rather than failing
            // here.
            if (null != share.getMediaObject()) {
                msg.mediaObject = share.getMediaObject();
            }
        }

        msg.title = share.getTitle();
        // For the timeline scene the description is appended to the title, so "Title" and "Desc"
        // give "Title Desc", while description is still set below.
        if (share.isFriendCircle()) {
            msg.title = share.getTitle() + " " + share.getDescription();
        }

        msg.description = share.getDescription();
        // Ready-made thumbnail bytes win; the bitmap is compressed only when they are absent, and
        // with neither there is no thumbnail.
        if (null != share.getThumbData()) {
            msg.thumbData = share.getThumbData();
        } else {
            if (null != share.getThumb()) {
                msg.thumbData = Util.compressImage(share.getThumb(), 32);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction id is the type string followed by the current millis, e.g. "TXT" at 1234 ms
        // gives "TXT1234".
        req.transaction = buildTransaction(share.getShareType().toString());
        req.message = msg;
        req.scene = share.isFriendCircle() ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        Log.e("wxentryapp senddata", req.message.description + "-->" +req.message.title +
                "-->"+req.message.mediaObject);
    }

    /**
     * A null type yields just the millis string.
     */
    private String buildTransaction(String type){
        return type == null ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(type).append(System.currentTimeMillis()).toString();
    }
}
