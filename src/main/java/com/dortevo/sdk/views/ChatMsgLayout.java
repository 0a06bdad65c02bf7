/*
 * Shows one chat message in a vertical LinearLayout that holds four reusable children (a text
 * view, a voice icon, an image and a knowledge panel) and makes visible only the ones the message
 * type needs. buildViewWithData is the entry point: it branches on the message's getItp value,
 * fills the chosen children and hides the rest. setData has to run first for text messages,
 * because it stores the state that the emoji rendering reads. The clickable spans and the click
 * listener send user actions back to the hosting ChatActivity, and the rating span reads the
 * evaluateChatId that the last evaluation bind stored.
 */
package com.dortevo.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.utils.ViewSizeUtils;
import com.dortevo.sdk.chatview.state.FlagState;
import com.dortevo.sdk.chatview.widgets.CustomTextView;
import com.dortevo.sdk.compts.ChatActivity;
import com.dortevo.sdk.compts.InfoSubmitActivity;
import com.dortevo.sdk.dialog.EvaluateDialog;
import com.dortevo.sdk.util.ChatMessageFactory;
import com.dortevo.sdk.util.JsonUtil;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.model.ChatMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMsgLayout extends LinearLayout {

	private Context mContext;

	CustomTextView tv_content;
	ImageView iv_voice;
	private LayoutParams imageParams;
	ImageView iv_image;
	LinearLayout layout_knowledge;

	/**
	 * Opens the rating dialog unless SdkConfig reports the state "EVALUATED". On submit, it builds
	 * an evaluation message for the evaluateChatId stored by the last type-5 bind, then asks the
	 * activity to evaluate the session and append that message. The callback works only when this
	 * layout's context is a ChatActivity.
	 */
	protected ClickableSpan evaluateClickSpan = new ClickableSpan() {

		@Override
		public void onClick(View widget) {
			if (!SdkConfig.disabled) {
				String status = SdkConfig.getEvaluateState();
				final EvaluateDialog dialog = new EvaluateDialog(widget.getContext(), true, false);
				dialog.callback = new EvaluateDialog.EvaluateCallback() {

					@Override
					public void onCancel(boolean clickCloseButton, boolean fromResave) {
										
					}

					@Override
					public void onSubmit(boolean fromSurvey, boolean isRobot, int evaluateStatus) {
						Context context = getContext();
						if(context instanceof ChatActivity){
							final ChatActivity activity = (ChatActivity) context;
							final ChatMessage evlmsg = ChatMessageFactory.createEvaluateMessage(context, evaluateStatus, evaluateChatId);
							activity.evaluateSession(evaluateStatus, false, false);
							activity.addMessage(evlmsg, true);
						}
					}

				};
				if(null == status || !"EVALUATED".equals(status))
					dialog.show();

			}
		}

	};
	
	/**
	 * Link on the #…# text of a knowledge answer. The do/while(false) body runs exactly once. When
	 * transfer is enabled and not yet done, it opens InfoSubmitActivity with a flag in the extras
	 * and finishes the chat activity. In every other case the click does nothing.
	 */
	protected ClickableSpan evaluateClickSpan2 = new ClickableSpan() {
		
		@Override
		public void onClick(View widget) {
			if(!SdkConfig.disabled){
				do{
					Context context = getContext();
					if(context instanceof ChatActivity){
						ChatActivity activity = (ChatActivity) context;
						if(SdkConfig.isTransferEnabled() && !SdkConfig.isTransferred()){
							Bundle extras = new Bundle();
							extras.putBoolean("KEY_FROM_TRAFFER_SERVICE", true);
							
							activity.startPageWithExtras(InfoSubmitActivity.class, extras);
							activity.finish();
						}
					}
				}while(false);
			}
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {// 重写此方法可以改变文字颜色和下划线
			ds.setColor(Color.RED);
            ds.setUnderlineText(true);
        };
	};

	RequestOptions options;
	private String evaluateChatId;
	/**
	 * Sends a suggested question as a new outgoing text message. The view's tag holds the question
	 * text, and the JSON carries it in the "wds" array, which is the same field
	 * getExpressionString reads when that message is later rendered.
	 */
	private OnClickListener knowledgeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!SdkConfig.disabled){
				String query = (String) v.getTag();
				Context context = getContext();
				if(context instanceof ChatActivity){
					ChatActivity activity = (ChatActivity) context;
					JSONObject object = new JSONObject();
					JSONObject styleObject = new JSONObject();
					styleObject.put("F", "微软雅黑");
					styleObject.put("S", "13");
					JSONArray wdsList = new JSONArray();
					object.put("C", "0x000000");
					object.put("style", styleObject);
					object.put("wds", wdsList);
					
					wdsList.add(query);
					activity.addMessage(ChatMessageFactory.createTextMessage(context, object.toString()), true);
				}
			}
		}
	};
	private Long identify;
	private FlagState chatViewState;

	public ChatMsgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public ChatMsgLayout(Context context) {
		super(context);
		this.mContext = context;
		initViews();
	}

	/**
	 * Turns stored message text into plain display text. If the text isn't a JSON object, the raw
	 * string is stripped of HTML. Otherwise each "wds" entry is stripped and the entries are
	 * joined with newlines. For example, {"wds":["hi","<b>ok</b>"]} gives "hi\nok". A null string
	 * or a failure while reading the entries leaves whatever was appended so far, which may be "".
	 */
	private String getExpressionString(Context context, String str) {
		SpannableStringBuilder span = new SpannableStringBuilder();
    	JSONObject object = JsonUtil.parseObject(str);
    	if(null == object){
    		String trimed = str == null ? null : Html.fromHtml(str).toString();
    		if(null != trimed){
    			span.append(trimed);
    		}
    	}
    	else{
    		try{
				JSONArray msgwdsList = object.getJSONArray("wds");
				if(null != msgwdsList){
					int elsize = msgwdsList.size();
					for (int i = 0; i < elsize; i++) {
						String trimed = Html.fromHtml(msgwdsList.getString(i)).toString();
						if(null != trimed){
							span.append(trimed);
						}
						if(i != elsize- 1){
							span.append("\n");
						}
					}
				}
			}catch(Throwable tr){
				tr.printStackTrace();
			}
    	}
		return span.toString();
	}

	/**
	 * Inflates each child once with no parent and adds all four. Every bind then only toggles
	 * visibility and content, so this layout can be reused across messages. The images use
	 * centerCrop with no disk cache, at a fixed 70×100 dp.
	 */
	private void initViews() {
		options = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE);
		tv_content = (CustomTextView) LayoutInflater.from(getContext()).inflate(R.layout.chat_item_text, null, false);
		iv_voice = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.chat_item_voice, null, false);
		iv_image = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.chat_item_image, null, false);
		layout_knowledge = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_knowledge_selectable, null, false);
		imageParams = new LinearLayout.LayoutParams(ViewSizeUtils.dpToPx(getContext(), 70.0F),ViewSizeUtils.dpToPx(getContext(), 100.0F));
		
		// At this point the orientation is still the default, so addView gives each child
		// LinearLayout.LayoutParams with WRAP_CONTENT. The casts to LayoutParams in the audio and
		// text branches depend on this.
		addView(tv_content);
		addView(iv_voice);
		addView(iv_image);
		addView(layout_knowledge);
		setOrientation(VERTICAL);
	}
	
	/**
	 * A null message, or a type not handled below, leaves the views exactly as the previous bind
	 * set them.
	 */
	public void buildViewWithData(ChatMessage data){
		if(null != data){
			int type = data.getItp();
			if(1 == type){//图片
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setLayoutParams(imageParams);
				tv_content.setVisibility(View.GONE);
				iv_voice.setVisibility(View.GONE);
				layout_knowledge.setVisibility(View.GONE);
				
				String url = data.getSrc();
				String localPath = data.getLocalFile();
				// A local file is used only when a path is set and the message is not from the
				// customer. Otherwise the remote url is loaded, and a null url leaves the previous
				// image in place. thumbnail(0.6f) shows a 60%-size load first.
				if(!TextUtils.isEmpty(localPath) && !data.isFromCustomer()){
					if(localPath.contains(".gif")){
						Glide.with(getContext()).load(new File(localPath)).apply(options).thumbnail(0.6f).into(iv_image);
					}
					else{
						Glide.with(getContext()).load(new File(localPath)).apply(options).thumbnail(0.6f).into(iv_image);
					}
				}
				else{
					if(url != null){
						if(url.contains(".gif")){
							Glide.with(getContext())
							.load(url)
							.apply(options)
							.thumbnail(0.6f)
							.into(iv_image);
						}
						else{
							Glide.with(getContext())
							.load(url)
							.apply(options)
							.thumbnail(0.6f)
							.into(iv_image);
						}
					}				
				}
				
			}
			else if(2 == type){//文件
				iv_voice.setVisibility(View.GONE);
				layout_knowledge.setVisibility(View.GONE);
				iv_image.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				tv_content.setText("【 暂不支持文件类型  】");
				tv_content.setTextColor(getResources().getColor(R.color.black_3));
			}
			else if(5 == type){//服务评价
				// Customer messages get a clickable "rate" link. The chat id is kept in a field
				// because the span's submit callback runs later and reads it from there.
				if(data.isFromCustomer()){
					evaluateChatId = data.getChatId();
					SpannableString content = new SpannableString("进行评价");
					content.setSpan(evaluateClickSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					tv_content.setText("请您对客服的服务");
					tv_content.append(content);
					// Without LinkMovementMethod the span would be drawn but would not receive
					// clicks.
					tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				}
				else{
					tv_content.setText("您已经对本次服务做了评价");
				}
				tv_content.setVisibility(View.VISIBLE);
				layout_knowledge.setVisibility(View.GONE);
				iv_voice.setVisibility(View.GONE);
				iv_image.setVisibility(View.GONE);
				iv_image.setTag(null);
			}
			else if(3 == type){//音频
				tv_content.setVisibility(View.GONE);
				layout_knowledge.setVisibility(View.GONE);
				iv_image.setVisibility(View.GONE);
				iv_voice.setVisibility(View.VISIBLE);
				// The voice bubble grows with the message length by adding a margin of 3 dp per
				// unit of duration. For example, a duration of 5 adds 15 dp in pixels. It goes on
				// the left margin for non-customer messages and on the right margin for customer
				// messages. The other three margins keep their current values.
				LayoutParams layoutParams = (LayoutParams) iv_voice.getLayoutParams();
				int margin = data.getAudioDuration() * ViewSizeUtils.dpToPx(getContext(), 3.0F);
				if(!data.isFromCustomer()){
					layoutParams.setMargins(margin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
				}
				else{
					layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, margin, layoutParams.bottomMargin);
				}
				iv_voice.setLayoutParams(layoutParams);
				iv_voice.setImageResource(data.isFromCustomer() ? R.drawable.chat_msg_voice_left : R.drawable.chat_msg_voice_right);
			}
			else if(0 == type || 12 == type){//文字类型
				// The width is reset to WRAP_CONTENT on every bind so that the text view's size
				// follows the new text.
				LayoutParams params = (LayoutParams) tv_content.getLayoutParams();
				params.width = LayoutParams.WRAP_CONTENT;

				// chatViewState and identify come from setData, so that must be called before text
				// messages are bound.
				tv_content.setEmojiText(chatViewState, getExpressionString(getContext(),data.getWds()), identify);
				tv_content.setLayoutParams(params);
				if(data.isFromCustomer()){
					tv_content.setTextColor(getResources().getColor(R.color.black_3));
				}
				else{
					tv_content.setTextColor(Color.WHITE);
				}
				tv_content.setVisibility(View.VISIBLE);
				layout_knowledge.setVisibility(View.GONE);
				iv_voice.setVisibility(View.GONE);
				iv_image.setVisibility(View.GONE);
				iv_image.setTag(null);
			}
			else if (10 == type) {
				// Only the first "<p>" is removed before the HTML is rendered. Any later tags are
				// left for Html.fromHtml to handle.
				String content = data.getWds();
				if (!TextUtils.isEmpty(content)) {
					content = content.replaceFirst("<p>", "");
				}
				// No content, or content containing "<img", is shown as empty text.
				if (content == null || content.contains("<img")) {
					tv_content.setText("");
				} else {
					tv_content.setText(Html.fromHtml(content));
				}
				if(data.isFromCustomer()){
					tv_content.setTextColor(Color.parseColor("#333333"));
				} else {
					tv_content.setTextColor(getResources().getColor(R.color.theme_gray));
				}
				tv_content.setVisibility(View.VISIBLE);
				layout_knowledge.setVisibility(View.GONE);
				iv_voice.setVisibility(View.GONE);
				iv_image.setVisibility(View.GONE);
				iv_image.setTag(null);
			} else if (11 == type) {
				String content = data.getWds();
				// The panel's tag keeps the raw JSON of the message, while the body text goes into
				// the panel's own inner tv_content. That local variable hides the field of the
				// same name until this.tv_content further down.
				layout_knowledge.setTag(content);
				JSONObject dataJson = JsonUtil.parseObject(content);
				if (null != dataJson) {
					String originContent = dataJson.getString("content");
					JSONArray related = dataJson.getJSONArray("related");
					dataJson.getString("richContent");
					TextView tv_content = (TextView) layout_knowledge.findViewById(R.id.tv_content);
					
					SpannableString lbl = null;
					String prefix = null;
					String suffix = null;
					if (!TextUtils.isEmpty(originContent) && originContent.contains("#")) {
						Pattern pat = Pattern.compile("(.*)(\\#(.*?)\\#)(.*)", Pattern.DOTALL);
						Matcher mat = pat.matcher(originContent);
						String value = null;
						// The leading (.*) is greedy and crosses lines, so the last #…# pair of the
						// content is taken, with all text before and after it. For "abc #fill in#
						// xyz": prefix "abc ", value "fill in", suffix " xyz".
						while(mat.find()){
							prefix = mat.group(1);
							value = mat.group(3);
							suffix = mat.group(4);
						}
						// If the pattern never matched, value is still null. Whatever this block
						// throws is caught, and the catch shows the unmodified originContent
						// instead.
						try{
							lbl = new SpannableString(value);
							lbl.setSpan(evaluateClickSpan2, 0, lbl.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							tv_content.setText(prefix);
							tv_content.append(lbl);
							tv_content.append(suffix);
							tv_content.setMovementMethod(LinkMovementMethod.getInstance());
						}catch(Exception ex){
							tv_content.setText(originContent);
						}
					} else {
						tv_content.setText(originContent);
					}
					
					tv_content.setVisibility(View.VISIBLE);
					if(data.isFromCustomer()){
						tv_content.setTextColor(getResources().getColor(R.color.black_3));
					} else {
						tv_content.setTextColor(getResources().getColor(R.color.black_3));
					}

					//删除子对象，重新绑定
					int childCount = layout_knowledge.getChildCount();
					// The loop runs from the end down to index 1, so removing a view never shifts
					// the indices still to be visited. It keeps only the first child and drops the
					// question rows added by an earlier bind.
					for (int i = childCount - 1; i > 0; i--) {
						layout_knowledge.removeViewAt(i);
					}
					
					// When there is no answer text, the guide message takes its place. Otherwise a
					// grey prompt line is added under the answer.
					if (related != null && related.size() > 0) {
						if (TextUtils.isEmpty(originContent)) {
							tv_content.append(data.getGuideMsg());
						} else {
							tv_content.append("\n");
							SpannableStringBuilder ssb = new SpannableStringBuilder("你可能想问下面的问题");
				            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
				            ssb.setSpan(colorSpan, 0, "你可能想问下面的问题".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				            tv_content.append(ssb);
						}
						
						int size = related.size();
						for (int i = 0 ; i < size; i++) {
							String item = related.getString(i);
							// Empty entries are skipped, but numbering still uses the array index.
							// So ["a","","b"] shows "1. a" and "3. b".
							if (!TextUtils.isEmpty(item)) {
								TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.chat_item_text, null, false);
								LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				                params.topMargin = ViewSizeUtils.dpToPx(getContext(), 6.0F);
				                tv.setLayoutParams(params);
								tv.setTextColor(Color.parseColor("#00a8fe"));							
								tv.setVisibility(View.VISIBLE);
								tv.setText(String.format("%d. %s", i + 1, related.getString(i)));
								// The row's tag holds the question so that knowledgeClickListener
								// can send it as a message.
								tv.setTag(related.getString(i));
								tv.setOnClickListener(knowledgeClickListener);
								
								layout_knowledge.addView(tv);
							}
						}				
					}
					
					layout_knowledge.setVisibility(View.VISIBLE);
					// this.tv_content refers to the top-level text child, not the panel's inner
					// view. It is hidden so that only the knowledge panel shows.
					this.tv_content.setVisibility(View.GONE);
					iv_voice.setVisibility(View.GONE);
					iv_image.setVisibility(View.GONE);
					iv_image.setTag(null);
				}
			}
		}
	}
	
	public ImageView getVoiceImage() {
		return iv_voice;
	}

	/**
	 * Stores the emoji state and identifier that the text branch passes to setEmojiText. Call this
	 * before binding type 0 or 12 messages; otherwise both values stay null.
	 */
	public void setData(FlagState chatViewState, Long identify) {
	 	this.chatViewState = chatViewState;
	 	this.identify = identify;
	}

}
