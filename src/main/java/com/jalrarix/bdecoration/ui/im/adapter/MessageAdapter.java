/*
 * Renders a chat thread of MessageDto items, each row showing the outgoing bubble for messages
 * sent by the logged-in IM account or the incoming bubble otherwise. Images are decoded
 * downsampled in setImageMessage and cached by file path; voice plays through MediaUtil with a
 * frame animation that reverts to a static icon on completion. Incoming image and voice content is
 * used only once IMManager's download record for it has finished. Failed outgoing messages get a
 * retry tap that hands the MessageDto to the caller's Handler, and day and hour headers come from
 * comparing each message with the one before it.
 */
package com.jalrarix.bdecoration.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.tool.LoginManager;
import com.jalrarix.bdecoration.ui.im.ImageFullScreenActivity;
import com.jalrarix.bdecoration.ui.util.DateUtil;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.core.util.store.IOUtil;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.updown.download.DFile;

import java.io.FileInputStream;
import java.util.Random;

public class MessageAdapter extends BaseCacheListAdapter<MessageDto> {

    /**
     * Day header pattern: year, month and day joined by the 年, 月 and 日 characters.
     */
    private static final String TIME_FORMAT = "yyyy年MM月dd日";
    /**
     * Hour header pattern in SimpleDateFormat syntax: AM/PM marker, then a 12-hour clock hour and
     * two-digit minutes, with no space between marker and hour.
     */
    private static final String HOUR_FORMAT = "ah:mm";
    private LayoutInflater inflater;
    private Random random;
    /**
     * Target bitmap size for image messages: a quarter of the screen width, with a 4:3 width to
     * height ratio.
     */
    private int imgW;
    private int imgH;
    /**
     * Receives a Message whose obj is the failed MessageDto when its retry icon is tapped.
     */
    private Handler sendHandler;
    /**
     * Contact whose avatar is shown on incoming rows; when null, incoming avatars are not loaded.
     */
    private Contact to_user;
    private DecorationApplication app;

    public MessageAdapter(Context context, Handler sendHandler, Contact to_user) {
        super(context);
        inflater = LayoutInflater.from(context);
        random = new Random();
        imgW = application.getScreenWidth() / 4;
        // For a 1080-pixel-wide screen imgW is 270 and imgH is 270/4*3 = 202.5, truncated to 202.
        imgH = (int) (((float) imgW / 4) * 3);
        this.sendHandler = sendHandler;
        this.to_user = to_user;
        app = (DecorationApplication) application;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, null, false);
            holder = new ViewHolder();

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.time_hour = (TextView) convertView.findViewById(R.id.time_hour);
            holder.time_split = convertView.findViewById(R.id.time_split);
            holder.from_layout = convertView.findViewById(R.id.from_layout);
            holder.message_from = (TextView) convertView
                    .findViewById(R.id.message_from);
            holder.img_from = (ImageView) convertView.findViewById(R.id.img_from);
            holder.head_from = (ImageView) convertView.findViewById(R.id.head_from);

            holder.to_layout = convertView.findViewById(R.id.to_layout);
            holder.message_to = (TextView) convertView.findViewById(R.id.message_to);
            holder.img_to = (ImageView) convertView.findViewById(R.id.img_to);
            holder.head_to = (ImageView) convertView.findViewById(R.id.head_to);
            holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
            holder.sendStatus = (ImageView) convertView.findViewById(R.id.sendStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageDto messageDto = getItem(position);
        // A message is outgoing when its sender equals the username of IMManager's pull account;
        // only then are the to_ views and the send indicators bound.
        if (messageDto.getFromuser().equals(IMManager.getIMManager().getPullAccount().getUsername())) {
            holder.to_layout.setVisibility(View.VISIBLE);
            setHeadToImage(messageDto, holder.head_to);
            if (messageDto.getType() == IMManager.TYPE_TEXT) {
                holder.message_to.setVisibility(View.VISIBLE);
                // Clears any voice icon and tap that a recycled row kept from an earlier voice
                // message.
                holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.message_to.setOnClickListener(null);
                // Empty text is set as is; non-empty text is converted by SmileyParser.strToSmiley
                // before display.
                holder.message_to.setText(TextUtils.isEmpty(messageDto.getMessage())
                        ? messageDto.getMessage() : SmileyParser.getInstance(context).strToSmiley(messageDto.getMessage()));
                holder.img_to.setVisibility(View.GONE);
            } else if (messageDto.getType() == IMManager.TYPE_IMAGE) {
                holder.img_to.setVisibility(View.VISIBLE);
                holder.message_to.setVisibility(View.GONE);
                // Outgoing image messages hold a local file path in their text, which is both
                // decoded here and passed to the full-screen viewer under "data".
                setImageMessage(holder.img_to, messageDto.getMessage());
                holder.img_to.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageFullScreenActivity.class);
                        intent.putExtra("data", messageDto.getMessage());
                        context.startActivity(intent);
                    }
                });

            } else if (messageDto.getType() == IMManager.TYPE_VOICE) {
                holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.chatting_voice_playing_f3, 0);
                holder.message_to.setVisibility(View.VISIBLE);
                // The duration from MediaUtil is divided by 1000 and rounded: 2600 gives 3, shown
                // as 3 followed by a double quote and two spaces.
                holder.message_to.setText(Math.round(MediaUtil.getInstance().getDuration(messageDto.getMessage()) / 1000f) + "\"  ");
                holder.img_to.setVisibility(View.GONE);
                final ViewHolder toHolder = holder;
                holder.message_to.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping swaps the right-hand drawable to the animation;
                        // getCompoundDrawables index 2 is that right drawable, which is started
                        // before playback and reset to the static icon when playback completes.
                        toHolder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.anim.voice_palying_anim, 0);
                        AnimationDrawable ad = (AnimationDrawable) (toHolder.message_to.getCompoundDrawables()[2]);
                        ad.start();
                        MediaUtil.getInstance().playVoice(messageDto.getMessage(), new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                toHolder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatting_voice_playing_f3, 0);
                            }
                        });
                    }
                });
            }

            // 11: sending, 12: send failed
            if (messageDto.getStatus() == 11) {
                holder.sendProgress.setVisibility(View.VISIBLE);
                holder.sendStatus.setVisibility(View.GONE);
            } else if (messageDto.getStatus() == 12) {
                holder.sendStatus.setVisibility(View.VISIBLE);
                // Retry posts a new Message to sendHandler; the row's indicators do not change
                // until the list is bound again with a new status.
                holder.sendStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.obj = messageDto;
                        sendHandler.sendMessage(msg);
                    }
                });
                holder.sendProgress.setVisibility(View.GONE);
            } else {
                holder.sendStatus.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);
            }

            // Each bind shows one bubble and hides the other, so a recycled row never shows both.
            holder.from_layout.setVisibility(View.GONE);

        } else {
            holder.from_layout.setVisibility(View.VISIBLE);
            setHeadFromImage(messageDto, holder.head_from);


            if (messageDto.getType() == IMManager.TYPE_TEXT) {
                holder.message_from.setText(TextUtils.isEmpty(messageDto.getMessage())
                        ? messageDto.getMessage() : SmileyParser.getInstance(context).strToSmiley(messageDto.getMessage()));
                holder.message_from.setVisibility(View.VISIBLE);
                holder.message_from.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.message_from.setOnClickListener(null);
                holder.img_from.setVisibility(View.GONE);

            } else if (messageDto.getType() == IMManager.TYPE_IMAGE) {
                holder.img_from.setVisibility(View.VISIBLE);
                holder.message_from.setVisibility(View.GONE);

                final DFile dfile = IMManager.getIMManager().getDownloadFile(messageDto);
                // The local file is used only for a finished DFile. Otherwise the row shows a
                // placeholder.
                if (dfile != null && dfile.getType() == DFile.TYPE_FINISHED) {

                    // A finished download is shown from its local file, and the full-screen viewer
                    // receives that local path rather than the message text.
                    setImageMessage(holder.img_from, dfile.getLocalFileUri());
                    holder.img_from.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImageFullScreenActivity.class);
                            intent.putExtra("data", dfile.getLocalFileUri());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.img_from.setImageResource(R.drawable.img_default_small);
                    // Clearing the listener keeps a recycled row from opening the full-screen view
                    // of an earlier image.
                    holder.img_from.setOnClickListener(null);
                }

            } else if (messageDto.getType() == IMManager.TYPE_VOICE) {
                holder.message_from.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatting_voice_playing_f3_left, 0, 0, 0);
                holder.message_from.setVisibility(View.VISIBLE);
                // Duration text needs the local file, so until the download finishes the bubble
                // shows a downloading label instead.
                final DFile dfile = IMManager.getIMManager().getDownloadFile(messageDto);
                if (dfile != null && dfile.getType() == DFile.TYPE_FINISHED) {
                    holder.message_from.setText("  " + Math.round(MediaUtil.getInstance().getDuration(dfile.getLocalFileUri()) / 1000f) + "\"");
                } else {
                    holder.message_from.setText("  " + "downloaing");

                }


                holder.img_from.setVisibility(View.GONE);
                final ViewHolder fromHolder = holder;
                holder.message_from.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // dfile is captured when the row is bound. Taps do nothing until the file
                        // has finished and the row has been bound again.
                        if (dfile != null && dfile.getType() == DFile.TYPE_FINISHED) {
                            fromHolder.message_from.setCompoundDrawablesWithIntrinsicBounds(R.anim.voice_palying_anim_left, 0, 0, 0);

                            // Index 0 of getCompoundDrawables is the left drawable, matching the
                            // left-side icon that incoming voice bubbles use.
                            AnimationDrawable ad = (AnimationDrawable) (fromHolder.message_from.getCompoundDrawables()[0]);
                            ad.start();

                            MediaUtil.getInstance().playVoice(dfile.getLocalFileUri(), new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    fromHolder.message_from.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatting_voice_playing_f3_left, 0, 0, 0);
                                }
                            });
                        }
                    }
                });


            }
            holder.to_layout.setVisibility(View.GONE);
        }

        // The first row always shows both the day and the hour header. Every later row compares
        // its starttime with the previous item's, each divided by 1000 before the TimeUtil and
        // DateUtil calls.
        if (position == 0) {
            TimeUtil.getBetweenDays(messageDto.getStarttime() / 1000L, TimeUtil.getCurrentTime());
            holder.time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, TIME_FORMAT));
            holder.time.setVisibility(View.VISIBLE);
            holder.time_hour.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, HOUR_FORMAT));
            holder.time_hour.setVisibility(View.VISIBLE);
            holder.time_split.setVisibility(View.GONE);
        } else {
            MessageDto preDto = getItem(position - 1);
            // A new day shows the day header; time_split stays hidden in every case.
            if (DateUtil.isTheSameDay(preDto.getStarttime() / 1000L, messageDto.getStarttime() / 1000L)) {
                holder.time.setVisibility(View.GONE);
                holder.time_split.setVisibility(View.GONE);
            } else {
                holder.time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, TIME_FORMAT));
                holder.time.setVisibility(View.VISIBLE);
                holder.time_split.setVisibility(View.GONE);
            }
            // The hour header appears only when DateUtil.getBetweenMin reports more than 5 between
            // the two messages; a gap of exactly 5 keeps it hidden.
            if (DateUtil.getBetweenMin(preDto.getStarttime() / 1000L, messageDto.getStarttime() / 1000L) > 5) {
                holder.time_hour.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime() / 1000L, HOUR_FORMAT));
                holder.time_hour.setVisibility(View.VISIBLE);
            } else {
                holder.time_hour.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @SuppressWarnings("deprecation")
    private void setImageMessage(ImageView view, String msg) {
        try {
            // The cache key is the file path itself; a cached bitmap skips the file read and both
            // decodes.
            Bitmap bitmap = imageCache.getCachedBitMap(msg);
            if (bitmap == null) {
                // The file is read into memory once and decoded twice: first with
                // inJustDecodeBounds to get only its dimensions, then at the sample size computed
                // from them.
                byte[] data = IOUtil.toByteArray(new FileInputStream(msg));
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // computeSampleSize receives imgH and the pixel budget imgH * imgW, 202 and 54540
                // on a 1080-pixel-wide screen.
                opts.inSampleSize = imageCache.computeSampleSize(opts, imgH,
                        imgH * imgW, 8);
                // RGB_565 stores two bytes per pixel and drops alpha, halving memory compared with
                // ARGB_8888.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                        opts);
                imageCache.putCacheBitmap(msg, bitmap);
            }
            view.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.img_default_small);
        }

    }

    /**
     * Views of one message row: from_ views and head_from belong to the incoming bubble; to_
     * views, head_to and the send indicators belong to the outgoing one.
     */
    class ViewHolder {
        private TextView time;
        private TextView time_hour;
        private View time_split;
        private View from_layout;
        private TextView message_from;
        private ImageView img_from;
        private ImageView head_from;
        private View to_layout;
        private TextView message_to;
        private ImageView img_to;
        private ImageView head_to;
        private ProgressBar sendProgress;
        private ImageView sendStatus;
    }

    /**
     * Loads the signed-in user's avatar into the outgoing head; when not logged in or no avatar
     * URL is set, the view keeps whatever image it already had.
     */
    private void setHeadToImage(MessageDto messageDto, ImageView view) {
        view.setClickable(false);
        if (LoginManager.isLogin() && !TextUtils.isEmpty(app.getCurrentUser().getU_avatar())) {
            ImageLoaderUtil.getInstance().displayImage(
                    app.getCurrentUser().getU_avatar(), view);
        }
    }

    /**
     * Loads the conversation partner's avatar into the incoming head; both head loaders make the
     * view unclickable first.
     */
    private void setHeadFromImage(MessageDto messageDto, ImageView view) {
        view.setClickable(false);
        if (to_user != null) {
            ImageLoaderUtil.getInstance().displayImage(
                    to_user.getC_avatar(), view);
        }
    }
}
