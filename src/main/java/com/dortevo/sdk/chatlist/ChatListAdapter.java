/*
 * Binds chat messages to list rows of three layouts: notice rows for itp 6 and 7, and incoming or
 * outgoing rows chosen by isFromCustomer. getView inflates each row once, caches its views in a
 * ViewHolder, and then fills in the content, a time label, the avatar, a loading spinner and a
 * resend marker. A click on a row's content opens an image viewer (itp 1) or toggles voice
 * playback (itp 3). Playback drives a Timer-based icon animation through VoiceAnimTask and
 * VoiceAnimHandler, which share timer, timerTask, voiceHandler and animFrame. A resend click puts
 * a failed message back into sending, and a span in a notice row repeats the visitor login and
 * then the config request handled by CompanyConfigCallback.
 */
package com.dortevo.sdk.chatlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dortevo.sdk.R;
import com.dortevo.sdk.base.BaseListAdapter;
import com.dortevo.sdk.chatview.state.FlagState;
import com.dortevo.sdk.chatview.widgets.emotion.utils.EmotionHelper;
import com.dortevo.sdk.compts.ChatActivity;
import com.dortevo.sdk.compts.ChatService;
import com.dortevo.sdk.compts.PhotoViewActivity;
import com.dortevo.sdk.db.MessageDao;
import com.dortevo.sdk.http.ApiCallback;
import com.dortevo.sdk.http.RequestApi;
import com.dortevo.sdk.model.ChatMessage;
import com.dortevo.sdk.util.JsonUtil;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.util.VoicePlayer;
import com.dortevo.sdk.views.ChatMsgLayout;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p><b>消息列表数据适配器</b></p>
 * 
 */
public final class ChatListAdapter extends BaseListAdapter<ChatMessage> {
	
	/**
	 * Handed to every inflated ChatMsgLayout through setData, together with startTime.
	 */
	private FlagState chatViewState;
	/**
	 * Kept separately from parent contexts because reLoginSpan and CompanyConfigCallback need the
	 * constructor's context, which they treat as a ChatActivity.
	 */
	Context context;
	
	private Timer timer;
	private int pendingCount = 0;
	/**
	 * Creation time of this adapter; it goes to each ChatMsgLayout and later to
	 * EmotionHelper.releaseList in release().
	 */
	private Long startTime = 0L;
	
	public ChatListAdapter(Context ctx, FlagState chatViewState){
		this.context = ctx;
		this.startTime = System.currentTimeMillis();
		this.chatViewState = chatViewState;
	}

	/**
	 * Empties messageMap together with the items, so cached messages do not outlast the list.
	 */
	@Override
	public final void clear() {
		super.clear();
		messageMap.clear();
	}
	
	/**
	 * 缓存消息
	 * 
	 * @param message
	 */
	public final void cacheMessage(ChatMessage message) {
		// Null messages are ignored. The key is the src, so a second message with the same src
		// replaces the first.
		if(message != null) {
			messageMap.put(message.getSrc(), message);
		}

	}
	
	/**
	 * 释放资源
	 */

	public final void release() {
		// clear() must run before messageMap is nulled, because clear() also empties that map.
		// After release() the listeners, the span and the map are null, so the adapter is not used
		// again.
		clear();
		chatViewState = null;
		EmotionHelper.releaseList(startTime);
		startTime = null;
		contentClickListener = null;
		resendClickListener = null;
		reLoginSpan = null;
		messageMap = null;
		cancelTimers();
		context = null;
	}
	
	/**
	 * Package-private so VoiceAnimTask can stop its own timer. Both fields are nulled, so a second
	 * call does nothing.
	 */
	final void cancelTimers() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	// 回复语音动画使用-----------------------
	VoiceAnimHandler voiceHandler = null;
	private TimerTask timerTask;
	/**
	 * Current animation frame; VoiceAnimTask advances it modulo 3 and it carries over between
	 * playbacks, so from 1 the first tick shows frame 2.
	 */
	int animFrame = 1;
	
	/**
	 * Created with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that builds it; VoiceAnimTask posts to it from the Timer thread. Frames 0 and 1 are the
	 * playing icons, and 2 and anything else (3 is used for stop) show the resting icon, on the
	 * left or right as fixed at construction.
	 */
	final class VoiceAnimHandler extends Handler {
		ImageView imageView;
		boolean fromCustomer;
		public VoiceAnimHandler(ImageView iv, ChatMessage message) {
			imageView = iv;
			fromCustomer = message.isFromCustomer();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				imageView.setImageResource(fromCustomer ? R.drawable.voice_playing_left_01 : R.drawable.voice_playing_right_01);
				break;
			case 1:
				imageView.setImageResource(fromCustomer ? R.drawable.voice_playing_left_02 : R.drawable.voice_playing_right_02);
				break;
			case 2:
				imageView.setImageResource(fromCustomer ? R.drawable.chat_msg_voice_left : R.drawable.chat_msg_voice_right);
				break;
			default:
				imageView.setImageResource(fromCustomer ? R.drawable.chat_msg_voice_left : R.drawable.chat_msg_voice_right);
				break;
			}
		}
	}
	
	// --------------------------------------
	
	// 点击事件回调-----------------------------
	
	private View.OnClickListener contentClickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
			// The position was stored as the tag when getView bound this row.
			final int position = (Integer) v.getTag();
			final ChatMessage message = getItem(position);
			if(message == null) return;
			
			final int itp = message.getItp();
			switch (itp) {
			// Image message: a local file is preferred and turned into a file URI, otherwise the
			// src is passed to the viewer.
			case 1:
				String src = message.getSrc();
				if (message.getLocalFile() != null) {
					src = new File(message.getLocalFile()).toURI().toString();
				}
				Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
				intent.putExtra("KEY_IMAGE_URL", src);
				v.getContext().startActivity(intent);
			break;
			case 3:
				final ChatMsgLayout chatMessageLayout = (ChatMsgLayout) v;
				final ImageView iv = chatMessageLayout.getVoiceImage();
				// Without a local file, a previously downloaded copy found through
				// SdkConfig.getDownloadFile is used if it is an existing regular file.
				String file = message.getLocalFile();
				if(file == null) {
					File f = SdkConfig.getDownloadFile(v.getContext(), message.getSrc());
					if(f != null && f.exists() && f.isFile()) {
						file = f.getAbsolutePath();
					}
				}
				if(file != null) {
					// 文件存在：更新为已读并播放播放动画。
					VoicePlayer player = VoicePlayer.getInstance();
					// The stop branch is taken only when this message is the one playing; tapping
					// any other voice row goes to the start branch, which stops the current
					// playback first.
					if(player.mediaPlayer != null && player.mediaPlayer.isPlaying() && message.isVoicePlaying()) {
						//正在播放，停止播放
						VoicePlayer.getInstance().stop();
						message.setVoicePlaying(false);
						// The previous row's handler is sent 3 so its icon returns to rest, and
						// voiceHandler is assigned before scheduling because the task runs at
						// delay 0 and reads it. With voicePlaying already false, the new task
						// posts the resting frame.
						cancelTimers();
						timer = new Timer();
						if(voiceHandler != null) {
							Message msg = new Message();
							msg.what = 3;
							voiceHandler.sendMessage(msg);
						}
						voiceHandler = new VoiceAnimHandler(iv, message);
						timerTask = new VoiceAnimTask(ChatListAdapter.this, message);
						timer.schedule(timerTask, 0, 250);
					} else {
						//开始播放
						final VoicePlayer voicePlayer = VoicePlayer.getInstance();
						File voiceFile = new File(file);
						// Completion (normal end, error or failed prepare) repeats the same reset:
						// mark not playing, restart the timer, and reset and replace the handler.
						VoicePlayer.PlayCallback callback = new VoicePlayer.PlayCallback() {
							@Override
							public final void onComplete() {
								message.setVoicePlaying(false);
								cancelTimers();
								timer = new Timer();
								if(voiceHandler != null) {
									Message msg = new Message();
									msg.what = 3;
									voiceHandler.sendMessage(msg);
								}
								voiceHandler = new VoiceAnimHandler(iv, message);
								timerTask = new VoiceAnimTask(ChatListAdapter.this, message);
								timer.schedule(timerTask, 0, 250);
							}
						};
						// Any earlier playback is stopped before its mediaPlayer is replaced; the
						// callback is set after stop().
						voicePlayer.stop();
						voicePlayer.callback = callback;
						try {
							voicePlayer.mediaPlayer = new MediaPlayer();
							voicePlayer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							voicePlayer.mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
							voicePlayer.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									// The callback is cleared after its first use, so completion
									// and error together still reset the animation only once.
									if (voicePlayer.callback != null) {
										voicePlayer.callback.onComplete();
										voicePlayer.callback = null;
									}
									voicePlayer.stop();
									return true;
								}
							});
							voicePlayer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (voicePlayer.callback != null) {
										voicePlayer.callback.onComplete();
										voicePlayer.callback = null;
									}
									voicePlayer.stop();
								}
							});
							// prepare() is synchronous. If it or setDataSource throws, the catch
							// block runs the callback once, and the message is neither marked
							// playing nor read.
							voicePlayer.mediaPlayer.prepare();
							voicePlayer.mediaPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("", "startPlaying prepare() failed");
							if (voicePlayer.callback != null) {
								voicePlayer.callback.onComplete();
								voicePlayer.callback = null;
							}
							// Returning here skips the playing flag, the animation start and the
							// read marking below.
							return;
						}
						// Marked as playing only after start() succeeded. The task then cycles
						// frames every 250 ms: starting from animFrame 1, it shows 2, 0, 1, 2 and
						// so on.
						message.setVoicePlaying(true);
						cancelTimers();
						timer = new Timer();
						if(voiceHandler != null) {
							Message msg = new Message();
							msg.what = 3;
							voiceHandler.sendMessage(msg);
						}
						voiceHandler = new VoiceAnimHandler(iv, message);
						timerTask = new VoiceAnimTask(ChatListAdapter.this, message);
						timer.schedule(timerTask, 0, 250);
						// 标记为已读
						if (message.isFromCustomer() && message.isUnread()) {
							message.setUnread(false);
							MessageDao.markAsRead(v.getContext(), message.getId());
							notifyDataSetChanged();
						}
					}
				} else {
					// 文件不存在，加入下载队列
					cacheMessage(message);
					ChatService.startDownload(v.getContext(), message.getSrc(), false);
				}
			break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener resendClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
            // Resending is ignored once the session has ended. Only send state 3, the failed state
            // that shows statusView, can be resent.
            if (SdkConfig.sessionEnded) {
                return;
            }
            final int position = (Integer) v.getTag();
            final ChatMessage message = getItem(position);
            if (message == null || 3 != message.getSendState()) {
                return;
            }
			// State 1 makes getView show the loading spinner and hide the status marker.
			message.setSendState(1);
			message.setReSend("reSend");
			ChatService.sendMessage(v.getContext(), message);
			notifyDataSetChanged();

		}
	};

	protected ClickableSpan reLoginSpan = new ClickableSpan() {
		public void onClick(View view) {
			// Only acts inside a ChatActivity, because CompanyConfigCallback casts the adapter's
			// context to it. The config is requested only after saveVisitorInfo succeeds; errors
			// are ignored.
			if (context instanceof ChatActivity) {
				RequestApi.saveVisitorInfo().enqueue(new ApiCallback() {
					@Override
					public void onSuccess(Object result) {
						RequestApi.findCompanyConfig().enqueue(new CompanyConfigCallback(ChatListAdapter.this));
					}
					@Override
					public void onError(int errorCode, Throwable t) {
					}
					@Override
					public void onFinish() {
					}
				});
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the span as red underlined link text.
			ds.setColor(Color.RED);
			ds.setUnderlineText(true);
		}
	};

	private static final class ViewHolder {
		ImageView avatarView;
		TextView timeView;
		TextView statusView;	//发送状态(发送失败时显示)
		ProgressBar loadingView;	//loading
		TextView contentView;	//消息
		ChatMsgLayout contentLayout;	//消息
		TextView durationView;
	}
	
	/**
	 * Type 0 is returned for a null item, so the four types 0 to 3 match getViewTypeCount.
	 */
	private static final int VIEW_TYPE_TO = 1;
	private static final int VIEW_TYPE_FROM = 2;
	private static final int VIEW_TYPE_NOTICE = 3;
	
	public HashMap<String, ChatMessage> messageMap = new HashMap<String, ChatMessage>();

	/**
	 * Searches from the newest item and stops at the first msgId match. When the incoming wds is
	 * the sent envelope, only its inner wds is kept; a failed upload's wds leaves the item's.
	 */
	public final void updateMessage(ChatMessage message) {
		if (message == null) {
			return;
		}
		int size = getCount();
		for (int i = size - 1; i >= 0; i --) {
			ChatMessage msg = getItem(i);
            // Parsed on every loop pass from the incoming message, so the result is the same each
            // time. A null parse result leaves the item's wds unchanged.
            JSONObject bean = JsonUtil.parseObject(message.getWds());
			// The incoming msgId must not be null, since equals is called on it.
			if (message.getMsgId().equals(msg.getMsgId())) {
				msg.setSendState(message.getSendState());
				msg.setSrc(message.getSrc());
                if (bean != null) {
                    msg.setWds(bean.getString("wds"));
                }
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = getItem(position);
		
		int viewType = 0;
		if(message != null) {
			int itp = message.getItp();
			// Notice types 6 and 7 take precedence over the customer or visitor direction.
			if(6 == itp || 7 == itp) {
				viewType = VIEW_TYPE_NOTICE;
			} else {
				viewType = message.isFromCustomer() ? VIEW_TYPE_FROM : VIEW_TYPE_TO;
			}
		}
		
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// This local parent context shadows the field for the rest of the method.
		Context context = parent.getContext();
		ChatMessage message = getItem(position);
		if(message != null) {
			int viewType = getItemViewType(position);
			switch (viewType) {
				case VIEW_TYPE_FROM:
					// A recycled convertView is always of the same view type, so it already
					// carries a ViewHolder and is only inflated when null.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item_from, null, false);
						
						ViewHolder cache = new ViewHolder();
						cache.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
						cache.timeView = (TextView) convertView.findViewById(R.id.tv_time);
						cache.durationView = (TextView) convertView.findViewById(R.id.tv_audio_duration);
						cache.statusView = (TextView) convertView.findViewById(R.id.tv_stat);
						cache.loadingView = (ProgressBar) convertView.findViewById(R.id.pbar_loading);
						cache.contentLayout = (ChatMsgLayout) convertView.findViewById(R.id.layout_content);
						cache.contentLayout.setData(chatViewState, startTime);
						convertView.setTag(cache);
					}
				break;
				case VIEW_TYPE_TO:
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item_to, null, false);
						
						ViewHolder cache = new ViewHolder();
						cache.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
						cache.timeView = (TextView) convertView.findViewById(R.id.tv_time);
						cache.statusView = (TextView) convertView.findViewById(R.id.tv_stat);
						cache.loadingView = (ProgressBar) convertView.findViewById(R.id.pbar_loading);
						cache.durationView = (TextView) convertView.findViewById(R.id.tv_audio_duration);
						cache.contentLayout = (ChatMsgLayout) convertView.findViewById(R.id.layout_content);
						cache.contentLayout.setData(chatViewState, startTime);
						convertView.setTag(cache);
					}
				break;
				case VIEW_TYPE_NOTICE: //提示
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item_notice, null, false);
						
						ViewHolder cache = new ViewHolder();
						cache.timeView = (TextView) convertView.findViewById(R.id.tv_time);
						cache.contentView = (TextView) convertView.findViewById(R.id.tv_content);
						convertView.setTag(cache);
					}
				break;
				default:
				break;
			}
		}

        // 绑定数据（填充View）
		message = getItem(position);
		if(message != null) {
			ViewHolder cache = (ViewHolder) convertView.getTag();
			
			//根据消息类型显示内容
			final int itp = message.getItp();
			if(6 == itp || 7 == itp) { //提示
                String wds = message.getWds();
				if(cache.contentView != null) {
					// Only this exact text becomes a clickable span. The compound drawables are
					// cleared, and LinkMovementMethod is needed for the TextView to pass taps to
					// the span.
					if (wds.equals("重新发起会话")) {
						cache.contentView.setCompoundDrawables(null, null, null, null);
						SpannableString string = new SpannableString(wds);
						string.setSpan(reLoginSpan, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						cache.contentView.setText(string);
						cache.contentView.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						cache.contentView.setText(wds);
					}
				}
			} else {
				//其他（文字，图片等）

				if(cache.contentLayout != null) {
					cache.contentLayout.buildViewWithData(message);
					//设置消息内容点击事件，并绑定数据
					cache.contentLayout.setTag(position);
					cache.contentLayout.setOnClickListener(contentClickListener);
					//设置重发点击事件，并绑定数据
					cache.statusView.setTag(position);
					cache.statusView.setOnClickListener(resendClickListener);
				}
				// 语音显示
				if (3 == itp) {
					// The duration is shown for voice messages only, with an unread icon on
					// incoming unread ones; other types hide it, which also clears state left by a
					// recycled voice row.
					cache.durationView.setVisibility(View.VISIBLE);
					cache.durationView.setText(message.getAudioDuration() + "″");
					if (message.isFromCustomer() && message.isUnread()) {
						Drawable drawable = parent.getResources().getDrawable(R.drawable.chat_audio_unread);
						cache.durationView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					} else {
						cache.durationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				} else {
					cache.durationView.setVisibility(View.GONE);
				}
			}
			
			//设置列表时间
			Date ldate = message.getLocalCreateTime();
			// Example: a message 26 hours old gets days 1 and the label "昨天 HH:mm". If the
			// previous item was sent 40 s earlier, seconds is 40, which is at most 60, so the
			// label is blanked and hidden.
			Date previousDate = null;
			if(position != 0) {
				ChatMessage previous = getItem(position - 1);
				previousDate = previous.getLocalCreateTime();
			}
			String time = null;
			if(ldate != null) {
				long interval = 0;
				if(previousDate != null) {
					interval = ldate.getTime() - previousDate.getTime();
				} else {
					// The first row has no previous date, so its label is never blanked by the
					// 60-second rule.
					interval = new Date().getTime() - ldate.getTime();
				}
				// The day label counts from now; the gap to the previous message only decides
				// whether the time is hidden.
				long days = (new Date().getTime() - ldate.getTime()) / (3600 * 24 * 1000); //时间间隔（天）
				long seconds = interval  / 1000;
				String format = null;
				if(days >= 3) {
					//超过两天，显示具体日期加时间
					format = "yyyy-MM-dd HH:mm";
				} else if(days == 2) {
					format = "前天 HH:mm";
				} else if(days == 1) {
					format = "昨天 HH:mm";
				} else {
					format = "HH:mm";
				}
				time = DateFormat.format(format, ldate).toString(); //注意，这里的时间是本地的 Locale.getDefault()  CHINESE
				if(seconds <= 60 && previousDate != null) {
					time = "";
				}
			}
			// A first row with no date gets a single space, so its time view stays visible.
			if (position == 0 && TextUtils.isEmpty(time)) {
				time = " ";
			}
			cache.timeView.setText(time);
			if(TextUtils.isEmpty(time)) {
				cache.timeView.setVisibility(View.GONE);
			} else {
				cache.timeView.setVisibility(View.VISIBLE);
			}
			
			//设置头像
			if(message.isFromCustomer() && cache.avatarView != null) {
				//设置客服头像
				message.isRobot();
				cache.avatarView.setImageResource(R.drawable.avatar_customer);
			}
			
			//设置加载条显示
			if (cache.loadingView != null) {
				// State 1 shows the spinner; any other state hides it.
				int state = message.getSendState();
				if (state == 1) { //加载中
					cache.loadingView.setVisibility(View.VISIBLE);
				} else {
					cache.loadingView.setVisibility(View.GONE);
				}
			}
			
			//设置发送状态文字
			if (cache.statusView != null) {	
				// State 3 shows the status view, which also serves as the resend button.
				int state = message.getSendState();
				if (state == 3) { //未发送(未送达)
					cache.statusView.setVisibility(View.VISIBLE);
				} else {
					cache.statusView.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}
}
