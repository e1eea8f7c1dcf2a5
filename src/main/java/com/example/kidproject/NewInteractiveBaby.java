/*
 * Runs a chat screen between the user and a device. Typed text goes out over HTTP through
 * UpdateMessage or, when PT33Manager.isAnHuiTel reports true for the device, by SMS through
 * sendMessageBySms. Voice recordings from the device are downloaded, stored and played back. Sent
 * and downloaded messages are written as BabyInteraction rows keyed by device id and nativeTime,
 * and a page of those rows is mirrored in the shared message list that MyAdapter renders.
 * GetDataFromDatabase pages rows through the shared cursor field via getCursor and getMoreData,
 * while the broadcast receiver, the send callbacks and the download tasks patch message, the table
 * and the adapter in place. A handler loop started in onResume polls the server for new recordings
 * until onPause stops it, and the flags isGetData, isUpload and isDownload are checked before
 * another load, send or download starts.
 */
package com.example.kidproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belratro.db.BabyInteraction;
import com.custom.util.AudioUtils;
import com.custom.util.ConstantParams;
import com.custom.util.ConvertUtil;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.HttpUtils;
import com.custom.util.PT33Manager;
import com.custom.util.VibratorUtil;
import com.custom.util.VoiceUtil;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.MainPage;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewInteractiveBaby extends FragmentActivity {
    /**
     * Tag that sendMessageBySms puts in every SMS bundle; the receiver drops SMS results whose tag
     * differs, so it handles only sends made from this screen.
     */
    private static final String SMS_TAG = "newinteractive";
    private ListView mListView;
    private AutoCompleteTextView mEt_input;
    private Button mSend;
    private ImageView btnEmotion, ivGarbage;
    private Fragment emotion;
    private InputMethodManager imm;
    private SwipeRefreshLayout refresh;
    private LinearLayout progress;
    private TextView showDownloadProgress;
    private boolean isVoice,isVibrate;
    private MyAdapter mAdapter;



    /**
     * Loads a page of stored messages for the current device. A non-refresh load reopens the
     * cursor with getCursor and replaces the whole list with the newest rows. A refresh load, used
     * by pull-to-refresh, continues the existing cursor to prepend older rows.
     */
    class GetDataFromDatabase extends AsyncTask<String, Void, ArrayList<Bean_InteractiveMesage>> {
        private int limit, offset;
        private boolean isRefresh;

        public GetDataFromDatabase(int limit, int offset, boolean isRefresh) {
            this.limit = limit;
            this.offset = offset;
            this.isRefresh = isRefresh;
        }

        @Override
        protected ArrayList<Bean_InteractiveMesage> doInBackground(String... params) {
            Log.e("  doInBackground  ", cursor + "  cursor");
            // Set on the worker thread and cleared in onPostExecute; callers check it before
            // starting another load that would reuse the shared cursor.
            isGetData = true;
            // A refresh must keep the current cursor position, because getMoreData continues from
            // it with moveToNext; only a full reload runs a fresh query.
            if(!isRefresh){
                getCursor();
            }
            return getMoreData(isRefresh, limit, offset);
        }

        @Override
        protected void onPostExecute(ArrayList<Bean_InteractiveMesage> result) {
            // Refresh rows are older messages, so they go to the front; a full reload discards the
            // old list because its query restarts from the newest row.
            if (isRefresh) {
                refresh.setRefreshing(false);
                message.addAll(0, result);
            } else {
                message.clear();
                message.addAll(result);
            }
            // Sorts by the bean's own compareTo order, which also places beans added by the
            // receiver among the loaded ones.
            Collections.sort(message);
            mAdapter.notifyDataSetChanged();

            Log.e("  onPostExecute  ", message.hashCode() + "  " + result.hashCode());
            isGetData = false;
            // tempBitmap holds the previous avatar, saved by callers just before getBitmapIcon
            // decodes a new one; it is recycled only after notifyDataSetChanged has been called
            // with the new bitmap in place.
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
        }

    }

    /**
     * Decodes the avatar file named after the current device id into the bitmap field that every
     * voice row shares. When the file does not exist, bitmap is left unchanged, and read errors
     * are only printed.
     */
    private void getBitmapIcon() {
        File file = new File(ConstantParams.imagePath + DemoApplication.getInstance().deviceId);
        FileInputStream stream;
        try {
            if (file.exists()) {
                stream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages shown by MyAdapter, indexed by list position. Positions stored by pending sends
     * (currentMessagePos, the SMS bundle's pos, UpdateMessage.pos) point into this list, so they
     * stay correct only while no items before them are inserted or removed.
     */
    ArrayList<Bean_InteractiveMesage> message = new ArrayList<Bean_InteractiveMesage>();
    /**
     * True while a text send is in flight. UpdateMessage and sendMessageBySms set it, and it is
     * cleared when the HTTP result or SMS receipt arrives; new sends and resends are refused
     * meanwhile.
     */
    private boolean isUpload = false;
    /**
     * Position of the voice row now playing, or -1 when nothing plays.
     */
    int currentPlaying = -1;
    /**
     * Animation of the playing row; it is stopped and parked on frame 2 whenever playback ends or
     * another row starts.
     */
    AnimationDrawable currentAnimation;
    private int currentMessagePos;
    /**
     * Latest download task from getHelloRecordFromService, kept so onPause can cancel it.
     */
    AsyncTask<String, Void, String> currentAsyncTask;
    /**
     * Handles list reloads, SMS send and delivery results, and UI events distinguished by the
     * "from" extra. The "from" checks run for every action registered in onCreate, not for one
     * action only.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Full reload of the five newest rows; the old cursor is closed first because
            // GetDataFromDatabase replaces it with a new query.
            if ("interactive_baby_refresh".equals(action)) {
                if (!isGetData) {
                    if(cursor!=null){
                        cursor.close();
                    }
                    new GetDataFromDatabase(5, 0, false).execute();
                }
            }
            
            if ("action_msm_send".equals(action)
                    || "action_msm_delivered".equals(action)) {
                Log.e("NewInteractiveBaby_MSM", "BroadCast_Action:" + action);
                // SMS results are processed only while the current device sends by SMS; for other
                // devices these actions are ignored here.
                boolean isAnHuiTel = PT33Manager.isAnHuiTel(currentDeviceId);
                
                if (isAnHuiTel) {
                    // 只处理本界面发出的短信回执
                    Bundle bundle = intent.getExtras();
                    String tag = bundle.getString("tag");
                    if (!SMS_TAG.equals(tag)) {
                        return;
                    }
                    // Index in message of the bean this SMS belongs to, as sendMessageBySms put it
                    // in the bundle.
                    int pos = bundle.getInt("pos");
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:// 短信发送成功
                            // The send action reports that the SMS left the phone. A first send
                            // inserts a new row, while a resend updates the row found by the
                            // bean's existing nativeTime. The delivered action, in the else
                            // branch, only changes the feedback on that row.
                            if ("action_msm_send".equals(action)) {
                                ToastUtil.show(NewInteractiveBaby.this,"信息发送成功");
                                isUpload = false;
                                boolean isResend = bundle.getBoolean("resend");
                                String msg = bundle.getString("msg");
                                message.get(pos).feedback = getString(R.string.send_success);
                                if (isResend) {
                                    // updateToDatabase finds the row by the old nativeTime, so it
                                    // must run before setNativeTime below changes the bean's time.
                                    updateToDatabase(message.get(pos).getNativeTime(),getString(R.string.send_success), "");
                                }else{
                                    writeToDatabase(0, msg,
                                            getString(R.string.send_success), null, -1,
                                            DemoApplication.getInstance().deviceId,
                                            "", getCurrentTimeInMillis());
                                }
                                // 更新发送时间
                                message.get(pos).setNativeTime(getCurrentTimeInMillis());
                                Log.wtf("sms_state", "**发送成功");
                            }else{// 对方已经收到信息,已送达
                                message.get(pos).feedback=getString(R.string.had_reached);
                                updateToDatabase(message.get(pos).getNativeTime(),getString(R.string.had_reached), "");
                                Log.wtf("sms_state", "**已送达");
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        // Any result code other than RESULT_OK counts as failure. A first send
                        // still inserts a row, keeping the bean's nativeTime so a later resend can
                        // find and update it. Its null token keeps it out of the downloaded-token
                        // store.
                        default:// 短信发送失败
                            String msg = bundle.getString("msg");
                            Log.wtf("sms_state", "****failer");
                            message.get(pos).feedback = getString(R.string.send_failed);
                            boolean isResend = bundle.getBoolean("resend");
                            if (isResend) {
                                updateToDatabase(message.get(pos).getNativeTime(),getString(R.string.send_failed), "");
                            }else{
                                writeToDatabase(0, msg,
                                        getString(R.string.send_failed), null, -1,
                                        DemoApplication.getInstance().deviceId,
                                        null, message.get(pos).getNativeTime());
                            }
                            ToastUtil.show(NewInteractiveBaby.this,"信息发送失败");
                            isUpload=false;
                            break;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }           
            
            
            // Text chosen on another screen replaces the contents of the input box.
            if ("Message".equals(intent.getStringExtra("from"))) {
                mEt_input.setText(intent.getStringExtra("message"));
            } else if ("Emotion".equals(intent.getStringExtra("from"))) {
                int drawable = intent.getIntExtra("image", -1);
                String code = intent.getStringExtra("code");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        drawable);
                ImageSpan is = new ImageSpan(getApplicationContext(), bitmap);
                int selectionStart = mEt_input.getSelectionStart();
                Editable editable = mEt_input.getText();
                SpannableString spanString = new SpannableString(code);
                spanString.setSpan(is, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                editable.insert(selectionStart, spanString);
            } else if ("broadcast".equals(intent.getStringExtra("from"))) {
                String token = intent.getStringExtra("token");
                String feedback = intent.getStringExtra("feedback");
                String how = intent.getStringExtra("how");
                // addRecord puts an incoming voice bean straight into the list, using ts as both
                // dateTime and nativeTime and marking it unread. parseInt and parseLong throw
                // NumberFormatException if len or ts is missing or not numeric.
                if ("addRecord".equals(how)) {
                    String fn = intent.getStringExtra("fn");
                    String len = intent.getStringExtra("len");
                    String ts = intent.getStringExtra("ts");
                    String tk = intent.getStringExtra("tk");
                    if (message != null) {
                        message.add(new Bean_InteractiveMesage(fn, null, Integer
                                .parseInt(len), null, Long.parseLong(ts),
                                null, Long.parseLong(ts), 0, tk));
                        Collections.sort(message);
                    }
                    // 如果开启语音或振动
                        setVoiceVibrator();
                  
                } else if ("changeFeedback".equals(how)) {
                    // changeFeedback sets the feedback text of every bean that carries this token.
                    addFeedbackAndSerachToken(token, feedback);
                }
                mAdapter.notifyDataSetChanged();
                // Always-scroll mode keeps the list pinned to the bottom, so the newest message
                // stays in view.
                mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else if ("mainPage".equals(intent.getStringExtra("from"))) {
                String how = intent.getStringExtra("how");
                // Acts only when the main page has switched to another device. The old avatar goes
                // to tempBitmap and a new one is decoded, the progress layout is shown, and the
                // list is rebuilt from the new device's five newest rows.
                if ("refresh".equals(how)) {// 切换设备时
                    if (!currentDeviceId.equals(DemoApplication.getInstance().deviceId)) {
                   
                        Log.e("当前执行切换账号", "-------------------------------");
                        if (bitmap != null) {
                            tempBitmap = bitmap;
                            getBitmapIcon();

                        }
                        progress.setVisibility(View.VISIBLE);
                        if (!isGetData) {
                            if(cursor!=null){
                            cursor.close();  
                           }  
                         new GetDataFromDatabase(5, 0, false).execute();
                        }
                        currentDeviceId = DemoApplication.getInstance().deviceId;
                    }
                } else if ("onRefresh".equals(how)) {
                    if (!isGetData) {
                        if(cursor!=null){
                          cursor.close();
                        }
                    
                        // Reloads from the newest row with the page grown by five, so the reload
                        // keeps what was already paged in plus five more. For example,
                        // currentOffset 10 reads up to 15 rows.
                        new GetDataFromDatabase(currentOffset + 5, 0, false).execute();
                    }
                } else if ("notification".equals(how)) {
                    if (bitmap != null) {
                        tempBitmap = bitmap;
                        getBitmapIcon();
                    }
                    if (!isGetData) {
                        if(cursor!=null){
                          cursor.close();
                        }
                
                        new GetDataFromDatabase(currentOffset + 5, 0, false).execute();
                    }
                    currentDeviceId = DemoApplication.getInstance().deviceId;
                } 
            } else if ("BabyInfoActivity".equals(intent.getStringExtra("from"))) {// 来自宝贝信息界面广播
                // Avatar changes matter only for the device on screen; the old bitmap is recycled
                // before getBitmapIcon decodes the new file.
                if (DemoApplication.getInstance().deviceId.equals(currentDeviceId)) {
                    if (bitmap != null) {// 在对话界面更改头像
                        bitmap.recycle();
                        getBitmapIcon();
                    }
                    mAdapter.notifyDataSetChanged();
                }             
            }
        }

    };
    /**
     * Whether the emoticon fragment is shown; the click listeners keep it in step with the button
     * icon.
     */
    private boolean isEmotionShow = false;
    private Bitmap tempBitmap;

    /**
     * Validates the typed text, adds a pending bean that shows the sending text, and hands it to
     * the SMS or HTTP path. The bean's position is passed along so the result can update that bean
     * later.
     */
    private OnClickListener mSendMessage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress layout is visible while recordings download, and sending is refused
            // during that time.
            if(progress.getVisibility()==View.VISIBLE){           
                //正在下载,无法执行消息发送功能
                ToastUtil.show(NewInteractiveBaby.this, "正在下载录音文件,无法执行信息发送!");
            }else{
            if (!isUpload) {
                isEmotionShow = false;
                imm.hideSoftInputFromWindow(
                        mEt_input.getApplicationWindowToken(), 0);
                getSupportFragmentManager().beginTransaction().hide(emotion)
                        .commit();
                btnEmotion.setImageResource(R.drawable.icon_emotion_normal);// 设置按钮图标
                String text = mEt_input.getText().toString();               
                
                char[] chars=text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    Log.e("当前输入",chars[i]+" ");
                }
                
                // isLegal requires 1 to 18 characters after trimming, and isCharIllegal then
                // rejects any character outside the allowed set.
                if (isLegal(text)) {
                    if(isCharIllegal(text)){
                        ToastUtil.show(NewInteractiveBaby.this,"包含不合法字符!请检查之后再发送");
                        return;
                    }
                    boolean isAnHuiTel = PT33Manager.isAnHuiTel(currentDeviceId);
                    // SMS devices ask for confirmation first. The bean is added only when the user
                    // presses the positive button, so cancelling leaves the list and the input
                    // untouched.
                    if (isAnHuiTel) {
                        final AlertDialog_Message adMsg = new AlertDialog_Message(
                                NewInteractiveBaby.this);
                        adMsg.setTitle("提示");
                        adMsg.setMessage("邦邦熊将以短信形式发送互动信息！");
                        adMsg.setPositiveButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A null url marks an outgoing text row, dateTime is 0, and
                                // nativeTime is the current time in seconds.
                                message.add(new Bean_InteractiveMesage(null,
                                        mEt_input.getText(), -1,
                                        getResources().getString(
                                                R.string.sending_message_),
                                        0, null, getCurrentTimeInMillis(), 0,
                                        null));
                                mAdapter.notifyDataSetChanged();
                                mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                currentMessagePos = message.size() - 1;
                                String currentSimCode = DemoApplication
                                        .getInstance().simCode;
                                Log.e("currentSimCode", "" + currentSimCode);
                                // text is the value read before the dialog opened, not the box
                                // contents at the moment of confirming.
                                sendMessageBySms(text, false,
                                        currentMessagePos);
                                adMsg.dismiss();
                                mEt_input.setText("");
                            }
                        });
                        adMsg.setNegativeButton("取消", new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                adMsg.dismiss();
                            }
                        });
                    } else {// 非安徽通设备
                        // HTTP devices skip the dialog: the same pending bean is added and
                        // UpdateMessage posts it in the background.
                        message.add(new Bean_InteractiveMesage(null, mEt_input
                                .getText(), -1, getResources().getString(
                                R.string.sending_message_), 0, null,
                                getCurrentTimeInMillis(), 0, null));
                        mAdapter.notifyDataSetChanged();
                        mListView
                                .setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        currentMessagePos = message.size() - 1;
                        new UpdateMessage(text, false, currentMessagePos)
                                .execute();
                        mEt_input.setText("");
                    }
                } else {
                    ToastUtil.show(
                            NewInteractiveBaby.this,
                            getString(R.string.sendMessageIllegalMessage));
                    ToastUtil.reset();
                }
            } else {
                ToastUtil.show(getApplicationContext(),
                        R.string.sending_message_);
            }
          }
         
        }
    };
    /**
     * Toggles the emoticon fragment and its button icon, hiding the soft keyboard first in both
     * cases.
     */
    private OnClickListener mShowEmotion = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 隐藏键盘
            imm.hideSoftInputFromWindow(mEt_input.getApplicationWindowToken(), 0);
            if (isEmotionShow) {
                getSupportFragmentManager().beginTransaction().hide(emotion)
                        .commit();
                btnEmotion.setImageResource(R.drawable.icon_emotion_normal);// 设置按钮图标
                isEmotionShow = false;
            } else {
                getSupportFragmentManager().beginTransaction().show(emotion)
                        .commit();
                btnEmotion.setImageResource(R.drawable.icon_emotion_pressed);// 设置按钮图标
                isEmotionShow = true;
            }
        }
    };
    /**
     * Tapping the input box closes the emoticon fragment and resets its icon, so the keyboard and
     * the panel are not shown together.
     */
    private OnClickListener mEditOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            isEmotionShow = false;
            btnEmotion.setImageResource(R.drawable.icon_emotion_normal);// 设置按钮图标
            getSupportFragmentManager().beginTransaction().hide(emotion)
                    .commit();
        }
    };

    /**
     * Number of rows paged in so far. getMoreData grows it by five when the list already holds
     * more items than this, and full reloads read currentOffset + 5 rows.
     */
    int currentOffset = 5;// 当前偏移量
    /**
     * Caps the input at 18 characters, the same limit isLegal enforces on send.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        private int editStart;
        private int editEnd;

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEt_input.getSelectionStart();
            editEnd = mEt_input.getSelectionEnd();
            // Past 18 characters, the text from one before the selection start to the selection
            // end is deleted. For example, typing a 19th character at the end leaves the cursor at
            // 19, so range 18 to 19 is removed, which is the character just typed.
            if (temp.length() > 18) {
                ToastUtil.show(NewInteractiveBaby.this, "你的字数超过了限制");
                ToastUtil.reset();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;

                mEt_input.setText(s);
                mEt_input.setSelection(tempSelection);
            }

        }
    };
    /**
     * Guard for GetDataFromDatabase; see its doInBackground.
     */
    private boolean isGetData = false;
    /**
     * Cached avatar shared by every voice row; showBabyPicture loads it lazily and getBitmapIcon
     * reloads it.
     */
    Bitmap bitmap = null;
    /**
     * Device whose messages are on screen; compared with the application's current device id to
     * detect a switch.
     */
    private String currentDeviceId;

    /**
     * Called when new recordings arrive; sound and vibration each depend on the flags read in
     * onResume.
     */
    private void setVoiceVibrator() {
        if (isVoice) {// 开启铃音
            VoiceUtil.voice(this);
        }
        if (isVibrate) {// 开启振动
            long[] pattern = {100, 200, 100, 200};
            VibratorUtil.Vibrate(this, pattern, false);
        }  
    }

    /**
     * Looks up the download progress views; every use of them happens later, in click handlers,
     * receivers or posted runnables.
     */
    private void setProgressBar() {
        progress = (LinearLayout) findViewById(R.id.progressLayout);
        showDownloadProgress = (TextView) findViewById(R.id.progressLog);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_interactive_baby);
        // mAdapter must exist before initView attaches it to the list view.
        mAdapter = new MyAdapter();
        initTitle();
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("recordMessage");
        filter.addAction("getMessage");
        filter.addAction("getImage");
        filter.addAction("com.NewInteractiveBaby.getFromDatabase");
        filter.addAction("changeImage");
        filter.addAction("changeBitmap");
        filter.addAction("interactive_baby_refresh");
        filter.addAction("action_msm_send");
        filter.addAction("action_msm_delivered");
        // Unregistered in onDestroy, so its callbacks, which touch this activity's views, stop
        // with the activity.
        registerReceiver(receiver, filter);
        currentDeviceId = DemoApplication.getInstance().deviceId;
        // isGetData is still false here, so the first five rows load on creation.
        if (!isGetData) {
            new GetDataFromDatabase(5, 0, false).execute();
        }

        setProgressBar();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item 1 resends and item 2 deletes the message at the long-pressed position.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                reSend(info.position);
                break;
            case 2:
                deleteCurrentMessage(info.position);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Walks from the end of the list. token must be non-null, because equals is called on it for
     * each bean that has a token.
     */
    private void addFeedbackAndSerachToken(String token, String feedback) {

        for (int i = message.size() - 1; i >= 0; i--) {
            if (message.get(i).getToken() != null
                    && token.equals(message.get(i).getToken())) {
                message.get(i).setFeedback(feedback);
            }
        }

    }

    /**
     * Deletes the table row whose nativeTime equals the bean's time field for this device, then
     * removes the bean from the list.
     */
    private void deleteCurrentMessage(int position) {

        deleteFromDatabase(message.get(position).time);
        message.remove(position);
    }

    /**
     * Does nothing while another send is in flight. The text comes from message when the bean was
     * typed in this session, and otherwise from readFromDatabase, the span-converted text loaded
     * from the table. The send is flagged as a resend, so the existing row is updated instead of a
     * second row being inserted.
     */
    private void reSend(int position) {
        if (!isUpload) {// 是否上传中
            boolean isAnHuiTel = PT33Manager.isAnHuiTel(currentDeviceId);
            if (isAnHuiTel) {// 安徽通电话手表，短信发送
                if (message.get(position).message == null) {
                    sendMessageBySms(
                            message.get(position).readFromDatabase.toString(),
                            true, position);
                } else {
                    sendMessageBySms(message.get(position).message.toString(),
                            true, position);
                }
            } else {// 非安徽通，以http形式发送
                if (message.get(position).message == null) {
                    new UpdateMessage(
                            message.get(position).readFromDatabase.toString(),
                            true, position).execute();
                } else {
                    new UpdateMessage(message.get(position).message.toString(),
                            true, position).execute();
                }
            }
        }
    }

    /**
     * Wires the title bar. The garbage icon asks before deleting all messages of the device, and
     * the refresh icon shows progress and starts a one-off download of new recordings unless one
     * is already running.
     */
    private void initTitle() {
        ivGarbage = (ImageView) findViewById(R.id.iv_garbage);
        ivGarbage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cleanMsgDialog();

            }
        });

        ImageView ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        ivRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                if(!isDownload){
                    // autoDownloadTemp is emptied so onPostExecute appends only the recordings
                    // from this run.
                    autoDownloadTemp.clear();
                    getHelloRecordFromService(true);
                }
            }
        });
    }

    /**
     * Returning to the screen redraws the list, reloads the avatar when one was cached, rebuilds
     * the list from the five newest rows, and adopts the application's current device id.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mAdapter.notifyDataSetChanged();
        if (!isGetData) {
            if (bitmap != null) {
                tempBitmap = bitmap;
                getBitmapIcon();

            }
                if(cursor!=null){
                  cursor.close();
                
                  }         
                  new GetDataFromDatabase(5, 0, false).execute();
                
          
        }
        currentDeviceId = DemoApplication.getInstance().deviceId;
        Log.wtf("NewInteractiveBaby==size:" + message.size(),
                "onRestart:" + message.toString());
    }

    /**
     * Returns true when the text contains any character outside CJK ideographs U+4E00 to U+9FA5,
     * word characters, the ten symbols in charList, punctuation and whitespace. Java's \w and
     * \p{Punct} are ASCII-only by default, so "hello, 你好" passes while an accented letter such as
     * é or a full-width comma is rejected.
     */
    private boolean isCharIllegal(String str) {
        Pattern p = Pattern.compile("[^\u4E00-\u9FA5\\w\u2615\u273F\u2665\u266B\u2708\u263B\u2605\u2600\u2614\u270C\\p{Punct}\\p{Space}]+");
        Matcher mat = p.matcher(str);     
        return mat.find();
    }

    /**
     * Pull-to-refresh loads five older rows from the cursor's current position. While a download
     * runs, the spinner is stopped at once instead.
     */
    private void initView() {
        refresh=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        refresh.setColorScheme(R.color.blue_bright, R.color.green_light, R.color.orange_light, R.color.red_light);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            
            @Override
            public void onRefresh() {
               if(isDownload){// 正在下载
                   refresh.setRefreshing(false);
               }else{
                   if(!isGetData){
                       new GetDataFromDatabase(5, currentOffset, true).execute();
                   }
                
               }
                
            }
        });
    
        mListView = (ListView) findViewById(R.id.listView1);
        mEt_input = (AutoCompleteTextView) findViewById(R.id.editText1);
        mSend = (Button) findViewById(R.id.rl_send);
        btnEmotion = (ImageView) findViewById(R.id.rl_show_normal_message);
        // The emoticon fragment comes from the layout and starts hidden.
        emotion = getSupportFragmentManager().findFragmentById(R.id.fragment2);
        getSupportFragmentManager().beginTransaction().hide(emotion).commit();

        mListView.setAdapter(mAdapter);
        mEt_input.setOnClickListener(mEditOnClickListener);
        mEt_input.addTextChangedListener(mTextWatcher);
        imm = (InputMethodManager) (getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));

        mSend.setOnClickListener(mSendMessage);
        btnEmotion.setOnClickListener(mShowEmotion);
    }

    /**
     * For example, "  hi  " trims to "hi" and passes, while an all-space string or 19 visible
     * characters fail.
     */
    private boolean isLegal(String str) {
        return str.trim().length() < 19 && !str.trim().equals("");
    }

    /**
     * Returns the response's "tk" field as a decimal string; optInt yields 0 when the field is
     * missing, giving "0".
     */
    private String getToken(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(jsonObject.optInt("tk"));
    }

    /**
     * Despite the name, the value is in seconds, the unit stored in nativeTime here. For example,
     * 1,700,000,000,500 ms becomes 1,700,000,000.
     */
    private long getCurrentTimeInMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() / 1000;// 以秒为单位
    }

    /**
     * Decodes the avatar only while bitmap is still null, so all rows share one decoded bitmap.
     * Without the file, the view keeps its layout image.
     */
    private void showBabyPicture(ImageView babyPicture) {
        File file = new File(ConstantParams.imagePath
                + DemoApplication.getInstance().deviceId);
        FileInputStream stream;
        try {
            if (file.exists()) {
                if (bitmap == null) {
                    stream = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(stream);
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                babyPicture.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player through AudioUtils; used wherever playback must stop.
     */
    private void stopRecord() {
        AudioUtils audio = AudioUtils.newIntance();
        audio.MediaplayerRelease();
    }

    /**
     * Plays the file named by the bean's url under the audio folder. On completion, currentPlaying
     * is cleared and the animation is parked on frame 2, the same frame idle rows show.
     */
    private void playRecord(int position) {
        AudioUtils audio = AudioUtils.newIntance();
        audio.playAudio(ConstantParams.audioPath + message.get(position).url);
        Log.e("当前URL",
                ConstantParams.audioPath + message.get(position).url + "");
        AudioUtils.mediaplayer().setOnCompletionListener(
                new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        currentPlaying = -1;
                        currentAnimation.stop();
                        currentAnimation.selectDrawable(2);
                        mAdapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Attaches a long-press handler that asks for confirmation and then deletes one message.
     * position and time are captured when the row is built, so the dialog acts on the row's values
     * at that moment.
     */
    private void deleteMsg(View view,final int position,final long time) {
        view.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                final AlertDialog_Message msgDia = new AlertDialog_Message(NewInteractiveBaby.this);
                msgDia.setTitle(getString(R.string.comment));
                msgDia.setMessage(getString(R.string.comment_detail));
                msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // A playing row is stopped before removal, so currentPlaying does not keep
                        // pointing at the deleted position.
                        if (currentPlaying==position) {//立即停止
                            currentAnimation.stop();
                            stopRecord();  
                            currentPlaying=-1;
                            currentAnimation=null;
                        }
                        deleteFromDatabase(time);
                        message.remove(position);
                        mAdapter.notifyDataSetChanged();
                        msgDia.dismiss();
                    }
                });
                msgDia.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        msgDia.dismiss();
                    }
                });
                return true;
            }
        });
    }
    
    /**
     * Renders message rows. A null url marks an outgoing text, drawn with the right-hand layout; a
     * non-null url marks an incoming voice recording, drawn with the left-hand layout. Each call
     * inflates a new view instead of reusing convertView.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return message.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean isEnabled(int position) {
            // Rows themselves are not selectable; interaction goes through the click and
            // long-click listeners set on child views.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

                View view = null;
                final int tempPosition=position;// 保存位置
                if (message.get(position).getUrl() == null) {
                    view = getLayoutInflater().inflate(
                            R.layout.item_right_new_interactive_baby, null);

                    String day = ConvertUtil.convertToDate(message.get(
                            position).getNativeTime());
                    TextView tv_day = (TextView) view
                            .findViewById(R.id.textView4);
                    // The date header shows on the first row and on any row whose date differs
                    // from the previous row's. For example, three rows from the same day show one
                    // header, above the first of them.
                    if (position == 0) {
                        tv_day.setText(day);
                        tv_day.setVisibility(View.VISIBLE);
                    } else if (position < message.size()
                            && !ConvertUtil.convertToDate(
                            message.get(position - 1).getNativeTime())
                            .equals(day)) {// 先判断position是否合法
                        tv_day.setVisibility(View.VISIBLE);
                        tv_day.setText(day);
                    }
                    TextView time = (TextView) view
                            .findViewById(R.id.textView2);
                    TextView tvMessage = (TextView) view
                            .findViewById(R.id.textView1);

                    TextView feedback = (TextView) view
                            .findViewById(R.id.textView3);
                    // The resend icon stays hidden unless feedback equals the send_failed string.
                    final ImageView mResend = (ImageView) view
                            .findViewById(R.id.resend);
                    mResend.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            reSend(tempPosition);
                        }
                    });

                    // message holds text typed in this session, and readFromDatabase holds text
                    // loaded from the table.
                    if (message.get(tempPosition).message == null) {
                        tvMessage.setText(message.get(tempPosition).readFromDatabase);
                    } else {
                        tvMessage.setText(message.get(tempPosition).message);
                    }
                    time.setText(ConvertUtil.convertToTime(message.get(
                            position).nativeTime));
                    feedback.setText(message.get(position).feedback);
                    if (getResources().getString(R.string.send_failed)
                            .equals(message.get(position).feedback)) {
                        mResend.setVisibility(View.VISIBLE);
                    }
                    deleteMsg(tvMessage, position,message.get(position).nativeTime);
                } else {

                    view = getLayoutInflater().inflate(
                            R.layout.item_left_new_interactive_baby, null);

                    String day = ConvertUtil.convertToDate(message.get(
                            position).getNativeTime());
                    TextView tv_day = (TextView) view
                            .findViewById(R.id.textView4);
                    if (position == 0) {
                        tv_day.setText(day);
                        tv_day.setVisibility(View.VISIBLE);
                    } else if (position < message.size()
                            && !ConvertUtil.convertToDate(
                            message.get(position - 1).getNativeTime())
                            .equals(day)) {// 先判断position是否合法
                        tv_day.setVisibility(View.VISIBLE);
                        tv_day.setText(day);
                    }

                    LinearLayout ll = (LinearLayout) view
                            .findViewById(R.id.ll_len);
                    TextView tvLen = (TextView) view.findViewById(R.id.textView1);
                    TextView tvTime = (TextView) view.findViewById(R.id.textView2);
                    TextView sos = (TextView) view
                            .findViewById(R.id.textView3);
                    ImageView babyPicture = (ImageView) view
                            .findViewById(R.id.imageView1);
                    showBabyPicture(babyPicture);
                    final ImageView smallPoint = (ImageView) view
                            .findViewById(R.id.iv_samll_point);
                    // The unread dot is hidden once isRead is 1.
                    if (message.get(position).isRead == 1) {
                        smallPoint.setVisibility(View.GONE);
                    }
                    // A length of exactly 10 hides the sos label and uses the narrower bubble set
                    // below.
                    if (message.get(position).len == 10) {
                        sos.setVisibility(View.GONE);
                    }
                    tvLen.setText(message.get(position).len + "'");
                    tvTime.setText(ConvertUtil.convertToTime(message.get(
                            position).nativeTime));
                    ImageView iv_record = (ImageView) view
                            .findViewById(R.id.iv_record);
                    // The iv_record image in the layout must be an AnimationDrawable, or the casts
                    // throw ClassCastException.
                    final AnimationDrawable rowAnimation;
                    AnimationDrawable drawable = (AnimationDrawable) iv_record
                            .getDrawable();
                    // Views are rebuilt on every redraw, so the playing row is found by comparing
                    // with currentPlaying, and its fresh drawable becomes currentAnimation.
                    if (position == currentPlaying) {
                        drawable = (AnimationDrawable) iv_record.getDrawable();
                        drawable.start();
                        currentAnimation = drawable;
                    } else {
                        drawable = (AnimationDrawable) iv_record.getDrawable();
                        drawable.stop();
                        drawable.selectDrawable(2);
                    }
                    rowAnimation = drawable;// 临时保存播放动画
                    // A second click on the playing row stops it. Otherwise any other playback is
                    // stopped, the row is marked read, and its file starts playing with the row
                    // animation.
                    ll.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if (currentPlaying != -1) {
                                if (currentPlaying == tempPosition) {// 正在播放的点击之后停止
                                    stopRecord();
                                    currentAnimation.stop();
                                    currentAnimation.selectDrawable(2);
                                    currentPlaying = -1;
                                    return;
                                }
                                currentAnimation.stop();
                                stopRecord();
                                currentAnimation.selectDrawable(2);
                            }
                            
                            
                            // Marks the row read in memory at once and in the table, by token, on
                            // a pool thread, so the click does not wait on the database.
                            if (message.get(tempPosition).getIsRead() == 0) {// 判断数据库中是否已读过
                                message.get(tempPosition).setIsRead(1);
                                Runnable runnable = new Runnable() {                                
                                    @Override
                                    public void run() {
                                        updateDatabase(message.get(tempPosition).getToken());
                                    }
                                };
                                EventHandlingPoolUtils.newInstance().execute(runnable);
                                smallPoint.setVisibility(View.GONE);
                            }
                            
                            playRecord(tempPosition);
                            rowAnimation.start();// 播放动画
                            currentPlaying = tempPosition;
                            currentAnimation = rowAnimation;
                        }
                    });
                    
                    // Bubble width in pixels from dp: 100 dp for length 10, otherwise 150 dp. For
                    // example, at density 2.0 these are 200 and 300 pixels.
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
                    if (message.get(position).len == 10) {
                        layoutParams.width = (int) (100 * dm.density);
                    } else {
                        layoutParams.width = (int) (150 * dm.density);
                    }

                    deleteMsg(ll, position,message.get(position).nativeTime);
                    
                }
                return view;

        }
    }

    /**
     * Posts a text to the server for the current device and records the outcome in the bean at pos
     * and in the table. isUpload is cleared in onPostExecute.
     */
    class UpdateMessage extends AsyncTask<String, Void, CSSResult<Integer, String>> {
        String text;
        boolean isReSend;
        int pos;

        public UpdateMessage(String msg, boolean isReSend, int pos) {
            this.text = msg;
            this.isReSend = isReSend;
            this.pos = pos;
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params) {
            isUpload = true;
            CSSResult<Integer, String> result = HttpUtils
                    .newInstance(NewInteractiveBaby.this).babyInteraction(
                            DemoApplication.getInstance().deviceId, /* 数据 */text);
            // Only HTTP 200 counts as success; the response's tk becomes the bean's token and is
            // stored with the row.
            if (result.getStatus() == HttpURLConnection.HTTP_OK) {// 上传成功
                message.get(pos).feedback = getString(R.string.send_success);
                // A resend updates the row found by the bean's current nativeTime, which is why
                // setNativeTime runs only afterwards.
                if (isReSend) {
                    updateToDatabase(message.get(pos).getNativeTime(),
                            getString(R.string.send_success),
                            getToken(result.getResp()));
                    message.get(pos).setToken(getToken(result.getResp()));
                } else {
                    writeToDatabase(0, text,
                            getString(R.string.send_success), null, -1,
                            DemoApplication.getInstance().deviceId,
                            getToken(result.getResp()), getCurrentTimeInMillis());
                    message.get(pos).setToken(getToken(result.getResp()));
                }
                // 更新发送时间
                message.get(pos).setNativeTime(getCurrentTimeInMillis());

            } else {
                // On failure, the inserted row keeps the bean's nativeTime so a later resend can
                // match it, and its token stays null.
                message.get(pos).feedback = getString(R.string.send_failed);
                if (isReSend) {
                    updateToDatabase(message.get(pos).getNativeTime(),
                            getString(R.string.send_failed), null);
                } else {
                    writeToDatabase(0, text, getString(R.string.send_failed),
                            null, -1, DemoApplication.getInstance().deviceId,
                            null, message.get(pos).getNativeTime());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result) {
            super.onPostExecute(result);
            // The input box is cleared on either outcome.
            mEt_input.setText("");
            if (result.getStatus() == HttpURLConnection.HTTP_OK) {
                ToastUtil.show(NewInteractiveBaby.this, "信息发送成功");
            } else {
                ToastUtil.show(NewInteractiveBaby.this, "信息发送失败");
            }
            mAdapter.notifyDataSetChanged();
            isUpload = false;
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and any open cursor.
        super.onDestroy();
        unregisterReceiver(receiver);
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * Inserts a new row with isRead 0. When a token is given and the insert succeeded (result not
     * -1), the token is recorded in the token store, so parseHelloRecordListJSON treats that
     * recording as already downloaded.
     */
    private void writeToDatabase(long dateTime, String text, String feedback,
                                 String audio_path, int len, String deviceID, String token,
                                 long nativeTime) {

        BabyInteraction data = new BabyInteraction(getApplicationContext(),
                dateTime, text, feedback, audio_path, len, deviceID, token,
                nativeTime, 0);
        long insert = data.insert();
        
        if (token != null && insert != -1) {
            // 写成功
            writeToSharePreference(this, token);
        }
    }

    /**
     * Shared query cursor over the current device's rows, newest nativeTime first. getCursor
     * replaces it and getMoreData advances it, so its position carries over from one page read to
     * the next.
     */
    private Cursor cursor;

    /**
     * Reads up to limit rows from the cursor and returns them oldest first. A non-refresh read
     * starts at the first row, and a refresh read continues after where the last read stopped. For
     * example, rows with nativeTime 50, 40, 30, 20 and limit 3 give [30, 40, 50], and a later
     * refresh read starts at 20.
     */
    public ArrayList<Bean_InteractiveMesage> getMoreData(boolean isRefresh, int limit, int offset) {
        ArrayList<Bean_InteractiveMesage> tempMessage = new ArrayList<Bean_InteractiveMesage>();
        // Grows the paged count by five once the list already holds more than currentOffset items;
        // for example, currentOffset 5 with 8 items becomes 10.
        if (currentOffset < message.size()) {
            // 早加载过,说明当前是上啦加载
            currentOffset += 5;
        }
        // Returns an empty list, never null, when there is no query or it has no rows.
        if (cursor == null ) {
            return tempMessage;
        }
        if (cursor.getCount() == 0) {
            return tempMessage;
        }
        boolean isHasData;
        if (!isRefresh) {
            isHasData = cursor.moveToFirst();
        } else {
            isHasData = cursor.moveToNext();
        }
        if (isHasData) {// 游标有数据
            do {
                if (tempMessage.size() == 0) {// 当前为空
                    tempMessage.add(getDataFromCursor(cursor));
                } else {
                    tempMessage.add(0, getDataFromCursor(cursor));
                }
            } while ((--limit != 0) && cursor.moveToNext());
        }
        return tempMessage;
    }

    /**
     * Maps the current row to a bean. The text column goes through convertToEmoj, so symbols show
     * as pictures.
     */
    private Bean_InteractiveMesage getDataFromCursor(Cursor cursor) {
        int index_audio = cursor.getColumnIndex("audiopath");
        int index_audioLen = cursor.getColumnIndex("len");
        int index_msg = cursor.getColumnIndex("text");
        int index_date = cursor.getColumnIndex("dateTime");
        int index_feedback = cursor.getColumnIndex("feedback");
        int index_nativeTime = cursor.getColumnIndex("nativeTime");
        int index_token = cursor.getColumnIndex("token");
        int index_isRead = cursor.getColumnIndex("isread");
        String audio = cursor.getString(index_audio);
        int len = cursor.getInt(index_audioLen);
        String msg = cursor.getString(index_msg);
        long date = cursor.getLong(index_date);
        long nativeTime = cursor.getLong(index_nativeTime);
        String feedback = cursor.getString(index_feedback);
        String token = cursor.getString(index_token);
        int isRead = cursor.getInt(index_isRead);
        return new Bean_InteractiveMesage(audio, null, len, feedback, date,
                convertToEmoj(msg), nativeTime, isRead, token);
    }

    /**
     * Queries the current device's rows newest first into the cursor field and reports whether a
     * first row exists.
     */
    private boolean getCursor() {      
        Log.e("getCursor ", "设备id " + DemoApplication.getInstance().deviceId);
        String selection = "did=?";// 指定查询条件
        // 实例化数组
        String[] selectionArgs = {DemoApplication.getInstance().deviceId};
        String orderby = "nativeTime desc ";// 倒序
        cursor = BabyInteraction.selectWithQuery(getApplicationContext(),
                null, selection, selectionArgs, orderby);
        // Returns false for a null or closed cursor without moving it.
        return cursor!= null?!cursor.isClosed()?cursor.moveToFirst():false:false;
    }

    /**
     * Finds the row by nativeTime and device id and sets its feedback, its token and its dateTime
     * (now, in seconds); nativeTime itself is left as it was.
     */
    private void updateToDatabase(long dateTime, String feedback, String token) {
        BabyInteraction data = new BabyInteraction(getApplicationContext());
        data.setFeedback(feedback);
        data.setToken(token);
        data.setDateTime(getCurrentTimeInMillis());// 设置当前时间
        String whereClause = "nativeTime=? and did=?";// 更新条件
        String[] whereArgs = {String.valueOf(dateTime),
                DemoApplication.getInstance().deviceId};
        data.update(whereClause, whereArgs);
    }

    /**
     * Deletes by nativeTime and device id, so rows of other devices with the same time stay.
     */
    private void deleteFromDatabase(long dateTime) {
        BabyInteraction data = new BabyInteraction(getApplicationContext());
        String whereClause = "nativeTime=? and did=?";// 删除条件
        String[] whereArgs = {String.valueOf(dateTime),
                DemoApplication.getInstance().deviceId};
        data.delete(whereClause, whereArgs);
    }

    /**
     * Parallel arrays: the symbol at index i is drawn with drawableList[i], so both arrays must
     * keep the same order and length.
     */
    String[] charList = {"☕", "✿", "♥", "♫", "✈", "☻", "★", "☀", "☔", "✌"};
    int[] drawableList = {R.drawable.emoj_coffee2615,
            R.drawable.emoj_flower273f, R.drawable.emoj_heart2665,
            R.drawable.emoj_music_266b, R.drawable.emoj_plane2708,
            R.drawable.emoj_smile263b, R.drawable.emoj_start2605,
            R.drawable.emoj_sun2600, R.drawable.emoj_umbra2614,
            R.drawable.emoj_ye270c};

    /**
     * Builds a styled copy of the text that covers each charList symbol with an ImageSpan of its
     * drawable; null gives null. Each symbol is a single UTF-16 unit, so the one-character
     * substring comparison finds it. For example, "hi★" gets a picture span over index 2.
     */
    private SpannableStringBuilder convertToEmoj(String str) {
        SpannableStringBuilder ssb;
        if (str == null) {
            ssb = null;
        } else {
            ssb = new SpannableStringBuilder();
            for (int pos = 0; pos < str.length(); pos++) {
                String ch = str.substring(pos, pos + 1);
                ssb.append(ch);
                for (int i = 0; i < charList.length; i++) {
                    if (charList[i].equals(ch)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(
                                getResources(), drawableList[i]);
                        ImageSpan is = new ImageSpan(getApplicationContext(),
                                bitmap);
                        ssb.setSpan(is, pos, pos + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return ssb;
    }

    /**
     * Asks before deleting every message of the current device, and stops any playing recording
     * first.
     */
    protected void cleanMsgDialog(){
        final AlertDialog_Message msgDia = new AlertDialog_Message(NewInteractiveBaby.this);
        msgDia.setTitle(getString(R.string.comment));
        msgDia.setMessage(getString(R.string.comment_detail_delete_all_message));
        msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (currentPlaying!=-1) {//立即停止
                    currentAnimation.stop();
                    stopRecord();  
                    currentPlaying=-1;
                    currentAnimation=null;
                }
                
                cleanmsg();
                msgDia.dismiss();
            }
        });
        
        msgDia.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                msgDia.dismiss();
            }
        });
    }
    
    /**
     * Deletes the device's rows on a background thread. Then, on the UI thread, it closes and
     * drops the cursor and empties the list, so a refresh read returns nothing until getCursor
     * runs again.
     */
    protected void cleanmsg() {
             new AsyncTask<String, Void, String>() {

               @Override
               protected String doInBackground(String... params) {
                BabyInteraction data = new BabyInteraction(getApplicationContext());
                String whereClause = "did=?";// 删除条件
                String[] whereArgs = {DemoApplication.getInstance().deviceId};
                data.delete(whereClause, whereArgs);
                return "ok";
                
            }

               @Override
               protected void onPostExecute(String result) {
                   if("ok".equals(result)){
                       cursor.close();
                       cursor = null;
                       message.clear();
                       mAdapter.notifyDataSetChanged();
                   }else if("false".equals(result)){
                       Toast.makeText(getApplicationContext(),R.string.delete_failed_retry , Toast.LENGTH_SHORT).show();
                   }
                   
               }
            }.execute();
        }

    /**
     * True while a download task runs; the refresh button, pull-to-refresh and the polling loop
     * check it.
     */
    boolean isDownload = false;
    ArrayList<Bean_InteractiveMesage> autoDownloadTemp = new ArrayList<Bean_InteractiveMesage>();// 临时保存从服务器下载完成的录音

    /**
     * 从服务器获取尚未下载到本地的录音文件
     * @param isAutoRefresh
     *          为true时新下载的录音暂存到autoDownloadTemp,完成后加入列表
     */
    private void getHelloRecordFromService(final boolean isAutoRefresh) {
        // Auto mode, used by the refresh button and the polling loop, collects new recordings in
        // autoDownloadTemp and reports "autoRefresh" only on HTTP 200. The other mode rereads
        // currentOffset + 5 rows through getCursor whatever the status, and because getMoreData
        // never returns null it reports "ok".
        currentAsyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                Log.e("当前线程名------------------------", "------------"
                        + Thread.currentThread().getName());

                String result = null;
                isDownload = true;
                CSSResult<Integer, String> recList = HttpUtils.newInstance(
                        getApplicationContext()).getRecList(
                                DemoApplication.getInstance().deviceId);
                if (isAutoRefresh) {
                    if (recList.getStatus() == HttpURLConnection.HTTP_OK) {
                        parseHelloRecordListJSON(recList.getResp(), true);
                        result = "autoRefresh";
                    }
                } else {
                    if (recList.getStatus() == HttpURLConnection.HTTP_OK) {
                        parseHelloRecordListJSON(recList.getResp(), false);
                        getCursor();
                        ArrayList<Bean_InteractiveMesage> moreData = getMoreData(
                                false, currentOffset + 5, 0);
                        if (moreData != null) {
                            result = "ok";
                        }
                    } else {
                        // recList.getStatus()!=200的情况
                        getCursor();
                        ArrayList<Bean_InteractiveMesage> moreData = getMoreData(
                                false, currentOffset + 5, 0);
                        if (moreData != null) {
                            result = "ok";
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Progress is hidden for every outcome, including a failed list request that left
                // result null.
                progress.setVisibility(View.GONE);
                if ("ok".equals(result)) {
                    // When the main page is not on tab 1, a broadcast asks it to show an indicator
                    // for this screen.
                    if (MainPage.currentTab != 1) {
                        Intent intent = new Intent();
                        intent.setAction("mainPage");
                        intent.putExtra("NewInteractiveBaby", "ShowPoint");
                        sendBroadcast(intent);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListView
                            .setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else if ("autoRefresh".equals(result)) {
                    // When nothing new arrived there is no sound and no list change; otherwise the
                    // new beans are merged into the list and sorted.
                    if(autoDownloadTemp.size()!=0){
                        setVoiceVibrator();
                        message.addAll(autoDownloadTemp);
                        Collections.sort(message);
                        mAdapter.notifyDataSetChanged();
                        mListView
                        .setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }

                }

                isDownload = false;
            }
        };
        currentAsyncTask.execute();

    }

  

    /**
     * For each recording the server lists, extracts its token and downloads the recording unless
     * the token store already holds that token. This runs on the worker thread, so view updates
     * are posted to the UI thread. For example, a "cb" value "a:b:c" gives token "c", and fewer
     * than three colon-separated parts throw ArrayIndexOutOfBoundsException.
     */
    private void parseHelloRecordListJSON(String json, boolean isAutoRefresh) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int recordCount = jsonArray.length();
        for (int i = 0; i < jsonArray.length(); i++) {
            String token = jsonArray.optJSONObject(i).optString("cb")
                    .split(":")[2];// 录音token
            // 判断token是否已在本地缓存中
            final int currentNumber = i;
            // Tokens written on an earlier day of the month are wiped by writeToSharePreference
            // when the first token of a new day is saved.
            if (!isInNative(getApplicationContext(), token)) {
                // 显示下载进度
                showDownloadProgress.post(new Runnable() {

                    @Override
                    public void run() {
                        // The counter is zero-based: the first of three listed recordings shows
                        // 0/3.
                        Log.e("", "正在下载" + currentNumber + "/"
                                + recordCount);
                        showDownloadProgress.setText("正在下载" + currentNumber
                                + "/" + recordCount);
                    }
                });

                // Downloads synchronously, one recording at a time, on this worker thread.
                doDownloadRecord(token, isAutoRefresh);             

            }
        }

        progress.post(new Runnable() {

            @Override
            public void run() {
                showDownloadProgress.setText("");
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets isread to 1 on every row with this token; runs on a pool thread when a recording is
     * first played.
     */
    private void updateDatabase(String token) {
        BabyInteraction baby = new BabyInteraction(getApplicationContext());
        baby.setIsRead(1);
        String whereClause = "token=?";
        String[] whereArgs = {token};
        baby.update(whereClause, whereArgs);
    }

    /**
     * Fetches a recording's metadata and then its bytes. The file is written and a row inserted
     * only when bytes arrive and fn stays inside the audio folder, with the server's ts as both
     * dateTime and nativeTime. JSON errors are printed and the recording is skipped, while a
     * non-numeric len throws NumberFormatException.
     */
    private void doDownloadRecord(String tk, boolean isAutoRefresh) {
        CSSResult<Integer, String> audioResource = HttpUtils.newInstance(
                getApplicationContext()).getAudioResource(
                DemoApplication.getInstance().deviceId, tk, true);
        if (audioResource.getStatus() == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject jsonObject = new JSONObject(audioResource.getResp());
                String fn = jsonObject.getString("fn");
                String audioReceipt = jsonObject.getString("r");
                String len = jsonObject.getString("len");// 录音时长
                long ts = jsonObject.getLong("ts");// 创建时间戳
                byte[] downloadFile = HttpUtils.newInstance(
                        getApplicationContext()).downloadFile(
                                DemoApplication.getInstance().deviceId, audioReceipt,
                                fn, "1");
                // 文件不为空
                if (downloadFile != null && isInAudioFolder(fn)) {
                    // 将音文件写入到本地
                    AudioUtils.newIntance().downloadAudioFile(fn, downloadFile);
                    writeToDatabase(ts, null, null, fn,
                            Integer.parseInt(len),
                            DemoApplication.getInstance().deviceId, tk, ts);
                    // In auto mode the bean is also queued, so onPostExecute can add it to the
                    // list without rereading the database.
                    if (isAutoRefresh) {
                        // 主动加载
                        autoDownloadTemp.add(new Bean_InteractiveMesage(fn,
                                null, Integer.parseInt(len), null, ts, null,
                                ts, 0, tk));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Accepts fn only if the canonical path of audioPath + fn lies inside the canonical audio
     * folder. The separator is appended so a sibling folder sharing the prefix does not pass: with
     * base /x/audio, "../audio2/a" resolves to /x/audio2/a, which does not start with "/x/audio/".
     * An I/O error counts as outside.
     */
    private static boolean isInAudioFolder(String fn) {
        try {
            File base = new File(ConstantParams.audioPath).getAbsoluteFile()
                    .getCanonicalFile();
            File target = new File(ConstantParams.audioPath + fn)
                    .getAbsoluteFile().getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the downloaded tokens for one day of the month. A token is added when the stored day
     * matches; otherwise the file is cleared and restarted with today's day, so stored day 14 and
     * today 15 wipes all tokens before saving the new one. Only the day number is compared, so the
     * same day number in another month counts as the same day.
     */
    public static void writeToSharePreference(Context context, String token) {
        SharedPreferences share = context.getSharedPreferences(
                "babyinteraction_token", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int storeDay = share.getInt("day", -1);
        Editor edit = share.edit();
        if (storeDay == currentDay) {
            edit.putBoolean(token, true);
        } else {
            edit.clear();// 清空map
            edit.putInt("day", currentDay);
            edit.putBoolean(token, true);
        }
        edit.commit();
    }

    /**
     * True only when the token was saved by writeToSharePreference and has not been cleared since.
     */
    public static boolean isInNative(Context context, String token) {
        SharedPreferences share = context.getSharedPreferences(
                "babyinteraction_token", Context.MODE_PRIVATE);
        return share.getBoolean(token, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player when the screen is no longer visible.
        AudioUtils.newIntance().MediaplayerRelease();
    }

    /**
     * Keeps the polling loop alive; onResume sets it and onPause clears it.
     */
    boolean isLoop = false;

    /**
     * The first poll runs 2 seconds after the call, then every 5 seconds. Each run reschedules
     * itself before polling, and a run that finds isLoop false returns without rescheduling, which
     * ends the loop. A poll is skipped while a download or a list load is running.
     */
    private void doLoop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoop) {
                    return;
                }

                handler.postDelayed(this, 5000);
                if (!isDownload && !isGetData) {
                    Log.e("", "执行一次下载");
                    autoDownloadTemp.clear();
                    getHelloRecordFromService(true);

                }
            }
        }, 2000);

    }

    /**
     * Created with the activity on the UI thread, so the polling runnables run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show it.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // The app exits only on a second back press within 2000 ms; the first press shows
                // a hint and consumes the key. After finishActivities the case falls through into
                // the default branch.
                if (secondTime - firstTime > 2000) {
                    ToastUtil.show(NewInteractiveBaby.this,"再按一次退出程序");
                    firstTime = secondTime;
                    return true;
                } else {
                    DemoApplication.getInstance().finishActivities();
                }
            default:
                result = super.onKeyUp(keyCode, event);

                break;
        }
        return result;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // A non-null currentAnimation means playback may be running, so it is stopped and reset
        // before the screen goes away.
        if (currentAnimation != null) {
            stopRecord();
            currentAnimation.stop();
            currentAnimation.selectDrawable(2);
            currentPlaying = -1;
        }
        // A running download is cancelled with interruption and its flags are reset here, because
        // AsyncTask does not call onPostExecute after cancel.
        if (currentAsyncTask != null) {
            if (isDownload) { 
            Log.e("停止下载------------------------", "-------------------------");
            currentAsyncTask.cancel(true);
            progress.setVisibility(View.GONE);
            isDownload = false;
            
            }
        

        }
        // The polling loop ends at its next tick.
        isLoop = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are stored per user: the preferences file name is the saved user name followed
        // by "system_setting" ("nullsystem_setting" when none is saved), and sound and vibration
        // both default to on.
        String username = new SharedConfig(this).GetConfig().getString(
                "UserI", null);
        SharedPreferences sp = getSharedPreferences(
                username + "system_setting", Context.MODE_PRIVATE);
        isVibrate = sp.getBoolean("vibrate", true);
        isVoice = sp.getBoolean("voice", true);
        isLoop = true;
        // Restarts the polling that onPause stopped.
        doLoop();

    }

    /**
     * Hands the text to PT33Manager.sendMsmToWatch for the device's SIM code. The bundle carries
     * the tag, the resend flag, the text and the list position, the keys the receiver reads back
     * from the SMS result broadcast. isUpload stays true until that result arrives.
     */
    private void sendMessageBySms(String msg, boolean isReSend, int pos) {
        isUpload = true;
        String currentSimCode = DemoApplication.getInstance().simCode;
        Bundle bundle = new Bundle();
        bundle.putString("tag", SMS_TAG);
        bundle.putBoolean("resend", isReSend);
        bundle.putString("msg", msg);
        bundle.putInt("pos", pos);
        PT33Manager.sendMsmToWatch(this, currentSimCode, msg, bundle);
    }
}
