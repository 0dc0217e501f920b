/*
 * Chat screen for one peer, identified by the "|"-separated id in the INTENT_YOU extra, that shows
 * the stored conversation and sends text, smileys, photos and voice clips. Each outgoing message
 * is first saved through MessageDBService and then sent by IMManager on a worker thread, whose
 * listener records the final status and broadcasts INTENT_IM_SEND_RESULT. That broadcast, and
 * incoming messages caught by receiverMessage, post codes to messageHander, which reloads the
 * visible list from the database instead of editing it in place. initIntentData must run before
 * initView, which reads top_title and you_user, and initView must run before initData, which fills
 * the adapters it creates. The two receivers registered in initData are unregistered in onDestroy.
 */
package com.jalrarix.bdecoration.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.bdecoration.ui.contacts.ContactManageActivity;
import com.jalrarix.bdecoration.ui.im.adapter.ExtendToolAdapter;
import com.jalrarix.bdecoration.ui.im.adapter.FaceAdapter;
import com.jalrarix.bdecoration.ui.im.adapter.MessageAdapter;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.image.ImageUtil;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.ActivityUtil.ItemDialogOnChooseListener;
import com.jalrarix.core.util.ActivityUtil.PhotoDialogOnChooseListener;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMBigDataTransListener;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.NetworkUtil;
import com.jalrarix.im.client.util.SmileyParser;
import com.jalrarix.im.client.util.SoundUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

import org.jivesoftware.smack.Chat;

public class IMActivity extends BaseCommonActivity {
	/**
	 * The "what" codes handled by messageHander; the unnamed code 5 there only scrolls the list to
	 * its end.
	 */
	public static final int MSG_REFRESH = 1;
	public static final int MSG_MORE = 2;
	public static final int MSG_ADD_FROM = 3;
	public static final int MSG_ADD_TO = 4;
	
	/**
	 * Extra keys read by initIntentData; INTENT_FIRST holds a text that is sent on its own once
	 * the screen is ready.
	 */
	public static final String INTENT_FIRST = "FIRST";
	public static final String INTENT_YOU = "YOU";
	public static final String INTENT_TITLE = "TITLE";
	public static final String INTENT_TYPE = "INTENT_TYPE";
	public static final String INTENT_CONTACT_USER = "intent_contact_user";
	/**
	 * Action broadcast after every finished send attempt; receiverSendResult turns it into a list
	 * reload so the new status is drawn.
	 */
	public static final String INTENT_IM_SEND_RESULT = "com.jalrarix.im.client.broadcast.bdecoration.INTENT_IM_SEND_RESULT";
	/**
	 * Consecutive values 1, 2 and 3, each derived from the one before, so inserting a value shifts
	 * all later ones.
	 */
	public static final int INTENT_TYPE_SECOND = 1;
	public static final int INTENT_TYPE_NEW = INTENT_TYPE_SECOND + 1;
	public static final int INTENT_TYPE_DOCTOR = INTENT_TYPE_NEW + 1;

	private PullToRefreshListView listView;
	private View sendLayout;
	private EditText et;
	private Button btFace;
	private Button btExtendTool;
	private Button send;
	private Button btVoice;
    private View msg_content_layout;
    private TextView voice_content_layout;
	private ImageView backButton;
	private Button rightButton;
	private TextView titleView;

	private GridView faceGrid;
	
	/**
	 * Chooses what a header pull does: true reloads from scratch, false loads older messages;
	 * MSG_REFRESH sets it to false, so every pull after the first load fetches more.
	 */
	private boolean isRefresh = true;

	InputMethodManager imm;

	/**
	 * Most recent result of a database query in messageHander, replaced on each reload.
	 */
	private LinkedList<MessageDto> dtos;

	/**
	 * me is the logged-in account name, set in initData; you is the raw peer id from the intent,
	 * used both as the chat key and as the database key.
	 */
	private String me;
	private String you;
	private String firstMSG;
	/**
	 * Null when the caller passed no contact; setRightBtn then disables the contact button.
	 */
	private Contact you_user;

	/**
	 * Assigned again on worker threads, by doSendMessage and after a reconnect in the failure
	 * path.
	 */
	private Chat chat;

	private MessageAdapter adapter;
	private FaceAdapter faceAdapter;
	private ExtendToolAdapter extendToolAdapter;
	/**
	 * Photo being prepared: the camera writes to filename, while an album pick replaces it with
	 * the resolved local path.
	 */
	private File tempfile;

	/**
	 * One fixed path, so each new photo overwrites the one taken before.
	 */
	String filename = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
	private boolean btn_voice_show = false;//是否是语音录入模式
	/**
	 * 1 while idle, 2 while recording; onTouchEvent only starts a recording on DOWN in state 1 and
	 * only ends one on UP in state 2.
	 */
	private int recordState = 1;
	  /**
	   * Set when a recording is too short, which stops the 300 ms task from swapping the loading
	   * hint for the recording hint; reset 500 ms later.
	   */
	  private boolean isShort = false;
	  
	    /**
	     * Example: with the talk button's top at y=1700 in the window, releasing at y=1550 or
	     * higher up the screen discards the clip.
	     */
	    private static final int CANCEL_DISTANCE = 150;//上滑来取消说话，距离语音录入view的防止范围
	    /**
	     * Period in milliseconds between volume polls during recording.
	     */
	    private static final int VOICE_UPDATE_INTERVAL = 300;
	    /**
	     * Millisecond timestamps; the start time also names the .amr file.
	     */
	    private long startVoiceT, endVoiceT;
	    /**
	     * Minimum length in whole seconds; because the duration is divided by 1000 as an integer,
	     * 999 ms counts as 0 and is too short, while 1000 ms passes.
	     */
	    private int shortTime = 1;
	    private String voicePath;
	    /**
	     * Main-thread handler that runs the volume poll and the delayed hint changes of voice
	     * recording.
	     */
	    private Handler voiceHandler = new Handler();
	    private View voice_popup;
	    private ImageView volume;
	    private LinearLayout voice_pop_record_ll;
	    private View voice_pop_imageView_cancel;
	    private View voice_pop_tv_do;
	    private View voice_pop_tv_undo;
	    private View voice_rcd_hint_rcding;
	    private View voice_rcd_hint_loading;
	    private View voice_rcd_hint_alert;
	    private SoundUtil soundUtil = new SoundUtil();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// The two ERROR calls bracket setContentView with millisecond timestamps.
		CorePreferences.ERROR(System.currentTimeMillis() + "==00");
		setContentView(R.layout.im);
		CorePreferences.ERROR(System.currentTimeMillis() + "==11");
		// Runs here so top_title and you_user are ready before initView reads them.
		initIntentData();
	}

	/**
	 * Builds top_title from the "|"-separated peer id, where names[1] gives the identity. With a
	 * contact the title is "identity-name", falling back to the contact id when the name is empty
	 * and dropping "identity-" when the identity is empty. Without a contact it is identity plus
	 * the last three characters of names[0] (all of a shorter one), and stays empty for a peer id
	 * without "|".
	 */
	private void initIntentData() {
		firstMSG = getIntent().getStringExtra(INTENT_FIRST);
		you = getIntent().getStringExtra(INTENT_YOU);
		you_user = (Contact) getIntent().getSerializableExtra(INTENT_CONTACT_USER);
		String[] names = you.split("\\|");
		if(you_user!=null){
			String identity=null;
			if (names != null && names.length>1) {
				identity=IMConstant.getUserIdentity(names[1]);
			}
			if(!TextUtils.isEmpty(you_user.getC_name())){
				if(TextUtils.isEmpty(identity)){
					top_title=you_user.getC_name();}else{
					top_title=identity+"-"+you_user.getC_name();
				}
			}else{
				if(TextUtils.isEmpty(identity)){
					top_title=you_user.getC_id();
				}else{
					top_title=identity+"-"+you_user.getC_id();}
				}
		}else{
			if (names != null && names.length>1) {
				top_title=IMConstant.getUserIdentity(names[1])+"-"+names[0].substring(Math.max(0, names[0].length()-3));
			}
		}
		
	}

	@Override
	protected void initView() {
		// Title text comes from top_title, already built by initIntentData.
		backButton = (ImageView) findViewById(R.id.back);
		rightButton = (Button) findViewById(R.id.right_button);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(top_title);
		setRightBtn();
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens contact management with request code 273; the button is disabled when you_user is
		// null, so getC_id is only reached with a contact, and a RESULT_OK reply marks the peer as
		// a friend in onActivityResult.
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IMActivity.this, ContactManageActivity.class);
				intent.putExtra("c_id", you_user.getC_id());
				intent.putExtra("isfriend", isfriend());
				startActivityForResult(intent, 273);
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		faceGrid = (GridView) findViewById(R.id.faceGrid);

		faceAdapter = new FaceAdapter(this);
		extendToolAdapter = new ExtendToolAdapter(this);
		// The adapter gets sendHandler, which saves the status again and resends any MessageDto
		// posted to it in obj.
		adapter = new MessageAdapter(this, sendHandler,you_user);

		sendLayout = findViewById(R.id.sendLayout);
		et = (EditText) findViewById(R.id.msg);
		btFace = (Button) findViewById(R.id.btFace);
		btExtendTool = (Button) findViewById(R.id.btExtendTool);
		send = (Button) findViewById(R.id.send);

		listView.setAdapter(adapter);

		// On touch down, message 5 fires 200 ms later and scrolls to the last item; returning
		// false leaves the touch to the EditText so focus and typing still work.
		et.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					messageHander.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							messageHander.sendEmptyMessage(5);
						}
					}, 200);
				}
				return false;
			}
		});
		listView.setOnRefreshListener(new  PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onFooterRefresh() {
			}
			
			@Override
			public void onHeaderRefresh() {
				// isRefresh is true only during the first load, so later pulls call getMoreData.
				if (isRefresh) {
					refreshData();
				} else {
					getMoreData();
				}
			}
			
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// true clears the input box after the message is queued.
				doSendText(et.getText().toString(), true);
			}
		});

		faceGrid.setAdapter(faceAdapter);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Focusing or tapping the input box hides the smiley/tool grid so it does not sit under
		// the keyboard.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceGrid.setVisibility(View.GONE);
			}
		});
		et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceGrid.setVisibility(View.GONE);
			}
		});
		
		// faceGrid is shared: 7 columns with faceAdapter for smileys, 4 columns with
		// extendToolAdapter for tools. Tapping here hides it if smileys are showing, or swaps to
		// smileys if tools are showing or it is hidden, then scrolls the list to its end after 100
		// ms.
		btFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				if (faceGrid.getVisibility() == View.VISIBLE) {
					if (faceGrid.getAdapter() instanceof FaceAdapter) {
						faceGrid.setVisibility(View.GONE);
					} else {
						faceGrid.setNumColumns(7);
						faceGrid.setAdapter(faceAdapter);
						messageHander.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								messageHander.sendEmptyMessage(5);
							}
						}, 100);
					}
				} else {
					faceGrid.setNumColumns(7);
					faceGrid.setAdapter(faceAdapter);
					faceGrid.setVisibility(View.VISIBLE);
					messageHander.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							messageHander.sendEmptyMessage(5);
						}
					}, 100);
				}
			}
		});
		// Same toggle as btFace but for the tool adapter, and without the scroll.
		btExtendTool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				if (faceGrid.getVisibility() == View.VISIBLE) {
					if (faceGrid.getAdapter() instanceof ExtendToolAdapter) {
						faceGrid.setVisibility(View.GONE);
					} else {
						faceGrid.setNumColumns(4);
						faceGrid.setAdapter(extendToolAdapter);
					}
				} else {
					faceGrid.setNumColumns(4);
					faceGrid.setAdapter(extendToolAdapter);
					faceGrid.setVisibility(View.VISIBLE);
				}
			}
		});

		faceGrid.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter currently on the grid decides what a tap means; with smileys the
				// cursor is first moved to the end, so the delete item removes the last character.
				if (faceGrid.getAdapter() instanceof FaceAdapter) {
					et.setSelection(et.getText().length());
					// The last smiley cell acts as a backspace, simulated as a DEL key press on
					// the box.
					if (position == faceAdapter.getCount() - 1) {
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
						et.onKeyDown(KeyEvent.KEYCODE_DEL, event);
					} else {
						// Appends the smiley's text code for that cell and re-parses the whole
						// text into smiley images, then moves the cursor back to the end.
						String s = SmileyParser.getInstance(IMActivity.this).getmSmileyTexts()[position];

						et.setText(SmileyParser.getInstance(IMActivity.this).strToSmiley(et.getText().toString() + s));
						et.setSelection(et.getText().length());
					}
				} else {
					// initData gives the tool grid a single item, so any tap on it opens the photo
					// choice; the camera uses request 12 and the album 13, both handled in
					// onActivityResult.
					ActivityUtil.showPhotoChooseDialog(IMActivity.this, new PhotoDialogOnChooseListener() {

						@Override
						public void choosePhoto(DialogInterface dialog) {
							tempfile = new File(filename);

							startActivityForResult(IntentUtil.getCameraIntent(tempfile), 12);
						}
						
						@Override
						public void chooseAlbum(DialogInterface dialog) {
							tempfile = new File(filename);
							startActivityForResult(IntentUtil.getAlbumIntent(), 13);
						}
					});
				}
			}
		});

		/**
		 * 文本复制
		 */
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only text messages get the copy choice; returning false leaves the long press
				// unconsumed.
				MessageDto messageDto = adapter.getItem(position);
				if (messageDto.getType() == IMManager.TYPE_TEXT) {

					final String text = messageDto.getMessage();
					ActivityUtil.showSingleChooseDialog(IMActivity.this, new String[] { "复制" }, new ItemDialogOnChooseListener() {

						@Override
						public void onChoose(DialogInterface dialog, int which) {
							if (which == 0) {
								TextUtil.copy(IMActivity.this, text);
							}
						}
					});
				}
				return false;
			}
		});
		
		/*
		 * 语音录入
		 */
		btVoice = (Button) findViewById(R.id.btVoice);
		msg_content_layout = findViewById(R.id.msg_content_layout);
		voice_content_layout = (TextView) findViewById(R.id.voice_content_layout);
		voice_popup = findViewById(R.id.voice_popup);
		voice_rcd_hint_rcding = findViewById(R.id.voice_rcd_hint_rcding);
        volume = (ImageView) findViewById(R.id.volume); 
        voice_pop_record_ll = (LinearLayout) findViewById(R.id.record_ll);
        voice_pop_imageView_cancel = findViewById(R.id.imageView_cancel);
        voice_pop_tv_do = findViewById(R.id.voice_pop_tv_do);
        voice_pop_tv_undo = findViewById(R.id.voice_pop_tv_undo);
        voice_rcd_hint_loading = findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_alert = findViewById(R.id.voice_rcd_hint_alert);
		// Swaps between the text input row and the hold-to-talk button; btn_voice_show also
		// decides whether onTouchEvent records voice.
		btVoice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btn_voice_show){
					msg_content_layout.setVisibility(View.VISIBLE);
					voice_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.im_icon_bottom_2_select);
					btn_voice_show = false;
				}else{
					voice_content_layout.setVisibility(View.VISIBLE);
					msg_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.im_icon_bottom_4_selevt);
					btn_voice_show = true;
				}
				
			}
		});
	}
	
	/**
	 * Three states: no contact gives a blank disabled button; an empty is_friend leaves the button
	 * as the layout set it; "1" shows the move-group label and anything else the add-friend label.
	 */
	void setRightBtn(){
		if(you_user == null){
			rightButton.setText("");
			rightButton.setEnabled(false);
			return;
		}
		if(you_user != null && TextUtils.isEmpty(you_user.getIs_friend())){
			return;
		}else if(isfriend()){
			rightButton.setEnabled(true);
			rightButton.setText("移动分组");
		}
		else{
			rightButton.setEnabled(true);
			rightButton.setText("加为好友");
		}
	}
	
	/**
	 * Only the exact string "1" counts as a friend.
	 */
	private boolean isfriend(){
		return you_user != null && "1".equals(you_user.getIs_friend());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A friend change from the contact screen updates the contact and button here and
		// broadcasts "bdecoration.group.change".
		if(requestCode == 273 && resultCode == RESULT_OK){
			you_user.setIs_friend("1");
			setRightBtn();
			
			sendBroadcast(new Intent("bdecoration.group.change"));
			
		}
		
		if (resultCode == RESULT_OK) {

			if (resultCode != RESULT_CANCELED) {
				// Stops the 273 reply from falling into the photo handling below.
				if(requestCode == 273){
					return;
				}
				// When tempfile is null it is rebuilt from filename, where the camera (request 12)
				// wrote the picture.
				if (tempfile == null) {
					tempfile = new File(filename);
				}
				// For an album pick the content URI is resolved to a local file, using tempfile's
				// path as the target; a null result shows the storage error and sends nothing.
				if (requestCode == 13 && data != null){
					Uri uri = data.getData();
					String localPath = FileUtil.getFileFromUri(this, uri, tempfile.getAbsolutePath());
					if (localPath == null) {
						showToast(R.string.sdcard_error);
						return;
					}

					tempfile = new File(localPath);
				}

				if (tempfile != null && tempfile.exists()) {
					faceGrid.setVisibility(View.GONE);
					// Reads the picture's rotation first, loads it as a bitmap, rotates it upright
					// and writes it back over the same file as JPEG at quality 40 out of 100.
					int degree = ImageUtil.readPictureDegree(tempfile.getAbsolutePath());
					try {
						Bitmap bitmap = getImageLoader().getBitmapFromLocalFile(tempfile.getAbsolutePath(), 8);
						if (bitmap != null && !bitmap.isRecycled()) {
							Bitmap retaingImg = ImageUtil.rotaingImageView(degree, bitmap);
							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempfile));
							retaingImg.compress(CompressFormat.JPEG, 40, out);
							out.flush();
							out.close();

							// Both bitmaps are recycled before the file is moved into the IM
							// folder, whose path becomes the message body; a null path, a null
							// bitmap or any exception only shows the failure toast.
							bitmap.recycle();
							retaingImg.recycle();
							final String path = IMManager.getIMManager().moveFileToIM(tempfile.getAbsolutePath());
							if(path!=null){
								// 发送消息
								doSendImage(path);
							}else{
								showToast("获取图片失败");
							}
						
						} else {
							showToast("获取图片失败");
						}
					} catch (Exception e) {
						CorePreferences.ERROR(e);
						showToast("获取图片失败");
					}
				}
			}
		}
	}


	/**
	 * An empty text only shows a toast. Otherwise the message is saved with status code 11 (the
	 * code sendHandler writes before a resend; failures write 12) so its database id exists before
	 * doSendMessage reloads the list from the database.
	 */
	private void doSendText(String msg, boolean isEditor) {
		if (TextUtils.isEmpty(msg)) {
			showToast(R.string.text_im_no_message);
		} else {
			if (isEditor) {
				et.setText("");
			}
			MessageDto messageDto = new MessageDto(System.currentTimeMillis(), IMManager.getIMManager().getPullAccount().getUsername(), you, "", msg, 11, IMManager.TYPE_TEXT);
			int id = MessageDBService.getDBService(IMActivity.this).saveMessageDtoWithId(messageDto);
			messageDto.setId(id);
			doSendMessage(messageDto);

		}
	}
	
	/**
	 * Same steps as doSendText with the IM-folder image path as the body and no empty check.
	 */
	private void doSendImage(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), IMManager.getIMManager().getPullAccount().getUsername(), you, "", msg, 11, IMManager.TYPE_IMAGE);
		int id = MessageDBService.getDBService(IMActivity.this).saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}
	
	/**
	 * Same steps with the recorded .amr path as the body.
	 */
	private void doSendVoice(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), IMManager.getIMManager().getPullAccount().getUsername(), you, "", msg, 11, IMManager.TYPE_VOICE);
		int id = MessageDBService.getDBService(IMActivity.this).saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}

	/**
	 * Reloads the list first so the just-saved row shows right away; without a network the row is
	 * marked 12, yet the send is still attempted.
	 */
	private void doSendMessage(final MessageDto messageDto) {
		messageHander.sendEmptyMessage(MSG_ADD_TO);
		
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(R.string.net_error);
			MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, 12);
		}
		
		// Sending runs off the main thread; the listener writes STATUS_SENT on success or 12 on
		// failure, then broadcasts INTENT_IM_SEND_RESULT so receiverSendResult redraws the status.
		new Thread() {
			public void run() {
				chat = IMManager.getIMManager().getChat(you);

				IMBigDataTransListener imBigDataTransListener = new IMBigDataTransListener() {
					
					@Override
					public void onResult(int result) {
						if (result == IMManager.RESULT_SUCCESS) {
							MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, IMManager.STATUS_SENT);
							//success
						} else {
							MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, 12);
							//fail
							new Thread() {
								public void run() {
									if (!IMManager.getIMManager().isConnectedWithCheckPackage()) {
										IMManager.getIMManager().login(true);
										chat = IMManager.getIMManager().getChat(you);
									}
								}
							}.start();
						}
						sendBroadcast(new Intent(INTENT_IM_SEND_RESULT));
					}
				};
				

				// Types other than text, image and voice are never sent, so their listener never
				// runs and no result broadcast follows.
				if (messageDto.getType() == IMManager.TYPE_TEXT) {
					IMManager.getIMManager().sendText(chat, messageDto, imBigDataTransListener);
				} else if (messageDto.getType() == IMManager.TYPE_IMAGE) {
					IMManager.getIMManager().sendImage(chat, messageDto, imBigDataTransListener);
				} else if (messageDto.getType() == IMManager.TYPE_VOICE) {
					IMManager.getIMManager().sendVoice(chat, messageDto, imBigDataTransListener);
				}
			}
		}.start();
	}

	/**
	 * Resend entry used by MessageAdapter: resets the status to 11, then runs the normal send path
	 * on the posted MessageDto.
	 */
	private Handler sendHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			final MessageDto messageDto = (MessageDto) msg.obj;
			MessageDBService.getDBService(IMActivity.this).updateSendMessageStatus(messageDto, 11);
			doSendMessage(messageDto);
		};
	};
	
	/**
	 * Empty until initIntentData fills it; it stays empty for a peer id without "|" and no
	 * contact.
	 */
	private String top_title="";

	@Override
	protected void initData() {
		// Smiley cells are the parser's icon ids in order, so a cell position matches the index
		// into getmSmileyTexts used on tap.
		faceAdapter.addAll(Arrays.asList(SmileyParser.getInstance(this).sIconIds));
		faceAdapter.notifyDataSetChanged();

		extendToolAdapter.addAll(Arrays.asList(1));

		// The chat and account name must be ready before refreshData, because the queries in
		// messageHander filter on you and me.
		chat = IMManager.getIMManager().getChat(you);

		me = IMManager.getIMManager().getPullAccount().getUsername();

		// Receivers are registered here and unregistered in onDestroy.
		registerReceiver(receiverMessage, new IntentFilter(IMManager.getIMManager().getCallbackBrocastAction()));

		registerReceiver(receiverSendResult, new IntentFilter(INTENT_IM_SEND_RESULT));

		refreshData();
		
		// The first message is sent one second after the screen loads, with isEditor false so
		// whatever is typed in the box is left alone.
		if (!TextUtils.isEmpty(firstMSG)) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doSendText(firstMSG, false);
				}
			}, 1000);
		}
	}

	/**
	 * Clears the list and posts MSG_REFRESH, which loads the newest 10 messages.
	 */
	private void refreshData() {
		adapter.clear();
		isRefresh = true;
		listView.showRefreshView();
		messageHander.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Keeps the current rows and posts MSG_MORE, which loads ten more.
	 */
	private void getMoreData() {
		isRefresh = false;
		listView.showRefreshView();
		messageHander.sendEmptyMessageAtTime(MSG_MORE, 5000);
	}

	/**
	 * Receives only messages for this peer under the "rick:message:all" namespace;
	 * "rick:message:downloaded" only redraws the existing rows, anything else reloads one row
	 * more.
	 */
	private MessageReceiver receiverMessage = new MessageReceiver() {

		@Override
		public String getChater() {
			return you;
		}

		@Override
		public String getNamespace() {
			return "rick:message:all";
		}

		@Override
		public void dealMessage(MessageData messageData) {
			if (messageData.getNamespace().equals("rick:message:downloaded")) {
				adapter.notifyDataSetChanged();
			} else {
				messageHander.sendEmptyMessage(MSG_ADD_FROM);
			}

		}
	};
	
	/**
	 * Any send result broadcast reloads the list, so a status change from the worker thread
	 * reaches the screen on the main thread.
	 */
	private BroadcastReceiver receiverSendResult = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			messageHander.sendEmptyMessage(MSG_ADD_TO);
		}
	};

	private Handler messageHander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REFRESH: {
				// Loads up to 10 rows, marks the chat read, jumps to the end, and clears isRefresh
				// so later pulls load more.
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, 10);
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(you, me);

				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				listView.getActureListView().setSelection(dtos.size());

				isRefresh = false;
			}
				break;
			case MSG_MORE: {

				LinkedList<MessageDto> list = new LinkedList<MessageDto>();

				// Refetches the whole window grown by ten and keeps the old top message in view:
				// with 10 rows shown, 20 are loaded and selection 20-10=10 is used; if only 14
				// exist, selection is 4.
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, adapter.getCount() + 10);
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(dtos);
				list.clear();
				list.addAll(dtos);

				int before = adapter.getCount();
				adapter.clear();
				adapter.addAll(list);
				int after = adapter.getCount();

				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(after-before);
				listView.onRefreshComplete();
			}
				break;

			case MSG_ADD_FROM: {
				// Each incoming message widens the window by one row, e.g. 10 shown gives the
				// newest 11, and marks them read.
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, adapter.getCount() + 1);
				MessageDBService.getDBService(IMActivity.this).setMessageReaded(dtos);

				adapter.clear();
				adapter.addAll(dtos);

				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(dtos.size());
			}
				break;

			case MSG_ADD_TO: {
				// Same one-row widening as MSG_ADD_FROM, but without marking rows read, because
				// these are the user's own messages.
				dtos = MessageDBService.getDBService(IMActivity.this).getMessageDtos(you, me, 0, 0, adapter.getCount() + 1);

				adapter.clear();
				adapter.addAll(dtos);

				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(dtos.size());
			}
				break;
				
			case 5:{
				listView.getActureListView().setSelection(adapter.getList().size());
			}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverMessage);
		unregisterReceiver(receiverSendResult);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open grid; the next one finishes with RESULT_OK.
		if(faceGrid.getVisibility()==View.VISIBLE){
			faceGrid.setVisibility(View.GONE);
			
		}else{
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}
	
	/**
     * 开始说话
     */
    private void startVoice(String voicePath){
    	// Stops any recording still running before starting a new one at voicePath, then starts
    	// the volume polling.
    	soundUtil.stop();
        soundUtil.start(voicePath);
        voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);//放入队列，延迟执行
    }
    
	/**
     * 停止说话录制
     */
    private void stopVoice(){
        // The poll is removed before the recorder stops, so no scheduled poll runs after it; the
        // meter icon goes back to its lowest level.
        voiceHandler.removeCallbacks(updateVolumeTask);
        soundUtil.stop();
        volume.setImageResource(R.drawable.amp1);
    }
    
    /**
     * 根据说话audio的分贝来显示说话进度条
     */
    private Runnable updateVolumeTask = new Runnable(){
    	public void run(){
    		double amp = soundUtil.getAmplitude();//分贝数
            updateVolumeDisplay(amp);
            // Reschedules itself, so polling goes on every 300 ms until stopVoice removes it.
            voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
    	};
    };
    
    /**
     * 更新语音进度条显示
     * @param amplitude
     */
    private void updateVolumeDisplay(double amplitude){ 
        // The amplitude is truncated to an int and each pair maps to one image: 4.9 becomes 4 and
        // shows amp3; 12 and above, and any negative value, fall to amp7.
        switch((int) amplitude){    
                case 0:              
                case 1:    
                    volume.setImageResource(R.drawable.amp1);    
                    break;    
                case 2:    
                case 3:    
                    volume.setImageResource(R.drawable.amp2);    
                    break;    
                case 4:    
                case 5:    
                    volume.setImageResource(R.drawable.amp3);    
                    break;    
                case 6:    
                case 7:    
                    volume.setImageResource(R.drawable.amp4);    
                    break;    
                case 8:    
                case 9:    
                    volume.setImageResource(R.drawable.amp5);    
                    break;    
                case 10:    
                case 11:    
                    volume.setImageResource(R.drawable.amp6);    
                    break;    
                default:   
                    volume.setImageResource(R.drawable.amp7);    
                    break;    
        } 
    } 
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(btn_voice_show){
            // A cancelled gesture resets the button, popup and state flags.
            if (event.getAction() == MotionEvent.ACTION_CANCEL){
                voice_content_layout.setBackgroundResource(R.drawable.im_icon_botton_voice_normal);
                voice_content_layout.setText("按住说话");
                voice_popup.setVisibility(View.GONE);
                recordState = 1;
                isShort = false;
                return super.onTouchEvent(event);
            }
            //检测sdcard是否存在
            if (!FileUtil.isSDCARDMounted())
            {
                Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
                return false;
            }
            
            // The button's window position sets both the start area and the cancel line del_Y, 150
            // pixels above its top.
            int[] location = new int[2];
            voice_content_layout.getLocationInWindow(location);
            final int voice_content_X = location[0];
            final int voice_content_Y = location[1];
            int del_Y = voice_content_Y - CANCEL_DISTANCE;
            
            
            if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1){
                // Only checks that the press is below the button's top edge and right of its left
                // edge, not its full bounds.
                if (event.getY() > voice_content_Y && event.getX() > voice_content_X){//判断手势按下的位置是否是说话按钮
                    voice_content_layout.setBackgroundResource(R.drawable.im_icon_botton_voice_second);
                    voice_content_layout.setText("松开结束");
                    voice_popup.setVisibility(View.VISIBLE);
                    voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_alert.setVisibility(View.GONE);
                    // Starts with the slide-up hint; 300 ms later the loading hint becomes the
                    // recording hint unless the clip was already flagged short.
                    doCancelVoice(true);
                    voiceHandler.postDelayed(new Runnable() {
                        public void run() { 
                            if (!isShort) {  
                                voice_rcd_hint_loading.setVisibility(View.GONE);  
                                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);  
                            }  
                        }  
                    }, 300); 
                    
                    startVoiceT = System.currentTimeMillis();
                    // Each clip gets its own file in the app temp folder, named after its start
                    // time.
                    voicePath =  new File(CorePreferences.getAppTmpSDPath(), startVoiceT + ".amr").getAbsolutePath();
                    startVoice(voicePath);
                    recordState = 2;
                }
            }  else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2){
                voice_content_layout.setBackgroundResource(R.drawable.im_icon_botton_voice_normal);
                voice_content_layout.setText("按住说话");
                // Releasing at or above the cancel line stops recording and deletes the file.
                if(event.getY() <= del_Y){
                    //放弃录音
                    voice_popup.setVisibility(View.GONE);
                    stopVoice();
                    recordState = 1;
                    //移除，放弃录音
                    File file = new File(voicePath);
                    if(file.exists()){
                    	file.delete();
                    }
                }else{
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    endVoiceT = System.currentTimeMillis();
                    recordState = 1;
                    // Clips under shortTime seconds show the too-short alert for 500 ms, and the
                    // recorder stops only when that delay ends; false is returned and nothing is
                    // sent.
                    int time = (int) ((endVoiceT - startVoiceT) / 1000); 
                    if (time < shortTime){  
                        isShort = true;  
                        voice_rcd_hint_loading.setVisibility(View.GONE);  
                        voice_rcd_hint_rcding.setVisibility(View.GONE);  
                        voice_rcd_hint_alert.setVisibility(View.VISIBLE);  
                        voiceHandler.postDelayed(new Runnable() {  
                            public void run() {  
                                voice_rcd_hint_alert.setVisibility(View.GONE);
                                voice_popup.setVisibility(View.GONE);
                                isShort = false;
                                stopVoice();
                            }  
                        }, 500);  
                        return false;  
                    }
                    stopVoice();
                    voice_popup.setVisibility(View.GONE);
                    // A missing file after recording means it failed, so a toast replaces the
                    // send.
                    File file = new File(voicePath);
                    if(file.exists()){
                    	doSendVoice(voicePath);
                    }else{
                        ActivityUtil.showToast(thisInstance,"录音过程中发生错误，请检查SD卡是否存在或者录音权限");
                    }
                }
            }  
            //根据手指位置切换录音提示和取消提示
            if(event.getY() > del_Y){
                //显示上滑来取消的提示
                doCancelVoice(true);
            }else{
                //手指已上滑，显示取消录音的提示
                doCancelVoice(false);
            }              
        } 

        return super.onTouchEvent(event);

    }
    /**
     * 显示松开手进入录音状态及上滑取消录音的提示
     * @param isnormal
     */
    private void doCancelVoice(boolean isnormal){
        // The recording hint and the cancel hint are always set opposite to each other.
        if(isnormal){
            voice_pop_record_ll.setVisibility(View.VISIBLE);
            voice_pop_tv_do.setVisibility(View.VISIBLE);
            voice_pop_imageView_cancel.setVisibility(View.GONE);
            voice_pop_tv_undo.setVisibility(View.GONE);
        }else{
            voice_pop_record_ll.setVisibility(View.GONE);
            voice_pop_tv_do.setVisibility(View.GONE);
            voice_pop_imageView_cancel.setVisibility(View.VISIBLE);
            voice_pop_tv_undo.setVisibility(View.VISIBLE);
        }
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before any view gets the touch: a press outside the input bar, while something has
		// focus, hides the grid and the keyboard, and the event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			Rect rect = getHitRect(sendLayout);
			if (!rect.contains((int) ev.getX(),(int)  ev.getY())) {
				faceGrid.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public Rect getHitRect(View child) {

		// The child's hit rectangle in its parent's coordinates, grown 200 pixels downward so
		// presses just below the bar also count as inside.
		Rect frame = new Rect();
		child.getHitRect(frame);
		frame.bottom += 200;
		return frame;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops any message audio that is playing once the screen is no longer visible.
		MediaUtil.getInstance().stopPlay();
	}
}
