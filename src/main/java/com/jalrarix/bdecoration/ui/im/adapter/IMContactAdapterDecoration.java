/*
 * Binds one conversation row per IMModel: a role label and name for the contact, a preview of the
 * last message, its time and an unread badge. Each bind first blanks the recycled row, then fills
 * it from the model's contact string, contact user and last MessageDto. Avatar downloads go
 * through ImageLoaderUtil with one shared listener that shows and hides a single LoadingDialog,
 * created by getLoadingDialog just before the first download. GetContactsInfo fetches a Contact
 * for a model's uid in the background, stores it on the model and calls notifyDataSetChanged so
 * the row is bound again with that user.
 */
package com.jalrarix.bdecoration.ui.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.ui.im.model.IMModel;
import com.jalrarix.bdecoration.ui.util.DateUtil;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.SmileyParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.apache.commons.lang.StringUtils;

public class IMContactAdapterDecoration extends BaseCacheListAdapter<IMModel> {

    private LayoutInflater inflater;
    /**
     * One dialog shared by every row; created lazily by getLoadingDialog and read by listener, so
     * it must be set before any download starts.
     */
    private LoadingDialog loadingDialog;
    private Context mContext;

    /**
     * Shows the dialog when an avatar download starts and dismisses it on failure, completion or
     * cancellation; when several rows load at once they all toggle the same dialog.
     */
    private ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingDialog.show();

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            loadingDialog.dismiss();

        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            loadingDialog.dismiss();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadingDialog.dismiss();
        }
    };

    public IMContactAdapterDecoration(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_list_im_contact_decoration, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.msg_count = (TextView) convertView.findViewById(R.id.msg_count);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final IMModel model = getItem(position);
        // A recycled row first loses what it showed for its last conversation.
        holder.name.setText("");
        holder.avatar.setImageResource(R.drawable.default_face);
        holder.content.setText("");
        holder.time.setText("");
        holder.msg_count.setVisibility(View.GONE);
        // Rows with an empty contact string skip the rest of the binding and stay blank.
        if (!StringUtils.isEmpty(model.getContact())) {
            Contact user = model.getContactUser();
            String name = "";
            String type = "设计师";
            try {
                // The role code is the text after the last '|': for a contact of "123|zxb_c"
                // typeId is "zxb_c" and the label is 用户. Without a '|' lastIndexOf gives -1, so
                // the whole string is compared. Codes not listed keep the default 设计师.
                String typeId = model.getContact().substring(model.getContact().lastIndexOf('|') + 1);
                if (TextUtils.equals(typeId, "zxb_v")) {
                    type = "游客";
                } else if (TextUtils.equals(typeId, "zxb_c")) {
                    type = "用户";
                } else if (TextUtils.equals(typeId, "zxb_b_d")) {
                    type = "设计师";
                } else if (TextUtils.equals(typeId, "zxb_b_p")) {
                    type = "项目经理";
                } else if (TextUtils.equals(typeId, "zxb_s")) {
                    type = "监理人员";
                } else if (TextUtils.equals(typeId, "zxb_exp_cs")) {
                    type = "专家";
                } else if (TextUtils.equals(typeId, "zxb_sup_cs")) {
                    type = "监理派工客服";
                } else if (TextUtils.equals(typeId, "zxb_a")) {
                    type = "急救站客服";
                }

            } catch (Exception e) {

            }

            // A contact user, once set on the model, supplies both name and avatar; otherwise the
            // name is derived from the uid.
            if (user != null) {
                String url = user.getC_avatar();
                name = user.getC_name();
                // Without an avatar URL the row keeps the default face set above.
                if (url != null && !"".equals(url)) {
                    // The dialog is fetched before displayImage so the listener's onLoadingStarted
                    // has a dialog to show.
                    loadingDialog = getLoadingDialog(context);
                    ImageLoaderUtil.getInstance().displayImage(
                            url, holder.avatar, listener);
                }
            } else {
                Log.e("imcontactdecoration ContactUid", String.valueOf(model.getContactUid()));
                if (!TextUtils.isEmpty(model.getContactUid())) {
                    // The fallback name is at most the last three characters of the uid: "10086"
                    // gives "086", while "42" is shown whole. An empty uid leaves the name empty,
                    // so the label ends with "-".
                    if (model.getContactUid().length() < 3) {
                        name = model.getContactUid();
                    } else {
                        name = model.getContactUid().substring(model.getContactUid().length() - 3);
                    }
                }
                holder.avatar.setImageResource(R.drawable.default_face);
            }
            // The label joins role and name with a hyphen, for example 用户-086.
            holder.name.setText(type + "-" + name);


            MessageDto dto = model.getLastMessage();

            if (dto != null) {
                // Type 0 is text, 1 is image and 2 is voice. Any other type leaves the preview
                // empty. Empty text passes through as is; only non-empty text goes through the
                // smiley parser.
                if (dto.getType() == IMManager.TYPE_TEXT) {
                    holder.content.setText(TextUtils.isEmpty(model.getLastMessage().getMessage())
                            ? model.getLastMessage().getMessage() : SmileyParser.getInstance(context).strToSmiley(model.getLastMessage().getMessage()));
                } else if (dto.getType() == IMManager.TYPE_IMAGE) {
                    holder.content.setText("[图片]");
                } else if (dto.getType() == IMManager.TYPE_VOICE) {
                    holder.content.setText("[语音]");
                }
            }
            // The time line uses DateUtil.toDateAndTimeNoSec on the last message's starttime and
            // stays blank when there is no last message.
            if (model.getLastMessage() != null) {
                holder.time.setText(DateUtil.toDateAndTimeNoSec(model.getLastMessage().getStarttime()));
            }
            if (model.getUnreadcount() > 0) {
                holder.msg_count.setVisibility(View.VISIBLE);
                // The badge caps at two characters: 12 unread shows "9+", 3 shows "3"; zero or
                // less keeps it hidden.
                holder.msg_count.setText(model.getUnreadcount() > 9 ? "9+" : model.getUnreadcount() + "");
            } else {
                holder.msg_count.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    static class Holder {
        ImageView avatar;
        TextView msg_count;
        TextView name;
        TextView content;
        TextView time;
    }

    /**
     * Creates the cancelable dialog with R.style.dialog on first call and returns that same
     * instance afterwards; the context argument only matters on that first call.
     */
    public LoadingDialog getLoadingDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, R.style.dialog);
            loadingDialog.setCancelable(true);
        }
        return loadingDialog;
    }

    /**
     * Background fetch of one contact's info by its uid: onDoInBackgroup runs the API call and
     * onAfterDoInBackgroup handles the HasHeadResult.
     */
    private class GetContactsInfo extends CommonAsyncTask<HasHeadResult> {
        private IMModel model;

        public GetContactsInfo(IMModel model) {
            super(mContext);
            this.model = model;
        }

        @Override
        public void onAfterDoInBackgroup(HasHeadResult result) {
            Contact user = null;
            // Only a result code of 1 with non-empty data is parsed; a JSON or reflection failure
            // leaves user null, so the model and list stay unchanged.
            if (result != null && 1 == result.getResult() && !TextUtils.isEmpty(result.getData())) {
                try {
                    user = ReflectUtil.copy(Contact.class, new JSONObject(result.getData()));
                } catch (ReflectException | JSONException e) {
                }
            }

            if (user != null) {
                model.setContactUser(user);
                // Refreshing the whole list makes getView bind this model again, now taking the
                // contact-user branch for name and avatar.
                notifyDataSetChanged();
            }

        }

        @Override
        public HasHeadResult onDoInBackgroup()
                throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // mContext is cast to Activity to reach the DecorationApplication and its API, so this
            // task needs the adapter to be built with an Activity context.
            return ((DecorationApplication) ((Activity) mContext).getApplication()).getApi()
                    .getContactInfo(model.getContactUid());
        }

    }
}
