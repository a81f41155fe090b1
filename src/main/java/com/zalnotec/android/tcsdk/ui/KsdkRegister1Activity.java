/*
 * Runs the first step of phone-number registration. Text watchers copy the phone and code fields
 * into shared state and switch the send-code and next buttons on or off. Sending a code first asks
 * the backend whether the number is already registered; only if it is not does it start a
 * countdown and request the SMS. Next submits phone and code and, on success, opens the second
 * step with the returned token. initData must run before any click, because it creates the loading
 * dialog and the API client that the click handlers use.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.MobileVerifyBody;
import com.zalnotec.android.tcsdk.obj.RegisterSetp1Body;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KsdkRegister1Activity extends SdkBaseActivity {
	private RelativeLayout back;//返回按钮
	private RelativeLayout colsed;//退出按钮
	private RelativeLayout send_sms;//发送短信验证码
	private TextView send_sms_text;
	private EditText editText_phone;
	private EditText editText_code;
	private CheckBox checkBox;
	private Button button_next;
	private Context mctx;
	private Retrofit retrofit;
	private KLWSDKApi klwsdkApi;
	private LoadingDialog loadingDialog;
	private String phone;
	private String code;
	/**
	 * result keeps the countdown loop in showTime running; the loop clears it at the end and it is
	 * reset to true once the loop exits.
	 */
	private boolean result=true;
	/**
	 * Seconds left in the SMS countdown; it starts at 60 and is reset to 60 after each run.
	 */
	private int time=60;
	private int count=0;
	/**
	 * Mirrors the agreement checkbox and starts as true, so the next button depends only on the
	 * two fields until the box first changes.
	 */
	private boolean checked=true;
	private TextView go_agreement;//用户协议
	
	@Override
	public int getLayoutId() {
		// Every resource and id lookup below goes through mctx, so the other init methods depend
		// on this one having run first.
		mctx=this;
		return getResources().getIdentifier("activity_ksdk_sdkregister1", "layout",CzUtils.getPackageName(mctx));
	}

	@Override
	public void initViews() {
		/**
		 * 控件初始化
		 */
		go_agreement=(TextView) findViewById(getResources().getIdentifier("reg1_text_agreement", "id", CzUtils.getPackageName(mctx)));
		back = (RelativeLayout) findViewById(getResources().getIdentifier("reg1_back", "id",CzUtils.getPackageName(mctx)));
		colsed=(RelativeLayout) findViewById(getResources().getIdentifier("reg1_colsed", "id",CzUtils.getPackageName(mctx)));
		send_sms=(RelativeLayout)findViewById(getResources().getIdentifier("reg1_send_sms", "id",CzUtils.getPackageName(mctx)));
		send_sms_text=(TextView) findViewById(getResources().getIdentifier("reg1_send_sms_text", "id",CzUtils.getPackageName(mctx)));
		editText_phone=(EditText) findViewById(getResources().getIdentifier("reg1_edittext_phone", "id",CzUtils.getPackageName(mctx)));
		editText_code=(EditText) findViewById(getResources().getIdentifier("reg1_edittext_code", "id",CzUtils.getPackageName(mctx)));
		button_next=(Button) findViewById(getResources().getIdentifier("reg1_button_next", "id",CzUtils.getPackageName(mctx)));
		checkBox=(CheckBox) findViewById(getResources().getIdentifier("reg1_checkbox", "id",CzUtils.getPackageName(mctx)));
	}

	@Override
	public void initListener() {
		/**
		 * 点击
		 */
		go_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpActivity(KsdkAgreementActivity.class,false);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KsdkRegister1Activity.this.finish();
			}
		});
		colsed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KsdkRegister1Activity.this.finish();
			}
		});
		send_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取验证码
				send_sms.setEnabled(false);
				// phone is whatever the watchers last copied from the field; the button was only
				// enabled while that value was non-empty.
				mobile_Verify(phone);
				
			}
		});
		button_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//下一步
				loadingDialog.show();
				loadingDialog.setAnimation();
				button_next.setEnabled(false);
				// The dialog and the disabled button stay that way until reg_Step1 gets a
				// response; its callbacks undo both on failure.
				reg_Step1(phone, code);
			}
		});
		/**
		 * 输入框监听
		 */
		editText_code.addTextChangedListener(phoneAndcodeTextWatcher);
		// This watcher is attached to both fields, so editing either one re-checks the next button
		// with fresh values for phone and code.
		editText_phone.addTextChangedListener(phoneAndcodeTextWatcher);
		// A second watcher on the phone field controls only the send-code button, independent of
		// the code field and the checkbox.
		editText_phone.addTextChangedListener(phoneTextWatcher);
		/**
		 * checkBox 监听
		 */
		checkBox.setOnCheckedChangeListener(mCheckedChangeListener);
	}

	@Override
	public void initData() {
		/**
		 * 初始化
		 */
		loadingDialog=new LoadingDialog(mctx, "校验中···");
		// Both buttons start disabled and are enabled only by the watchers once input exists.
		send_sms.setEnabled(false);
		button_next.setEnabled(false);
		// Each request goes through this client: Gson turns responses into body objects and the
		// RxJava adapter makes each API call return an Observable.
		retrofit = new Retrofit.Builder()
				.baseUrl("https://sdk.demoplay.example")
				.addConverterFactory(GsonConverterFactory.create(new Gson()))
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();
		klwsdkApi = retrofit.create(KLWSDKApi.class);
	}

	@Override
	public void processClick(View v) {
		/**
		 * 用不到这里
		 */
	}
	/**
	 * 手机号和验证码输入框监听
	 */
	private TextWatcher phoneAndcodeTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			phone=editText_phone.getText().toString();
			code=editText_code.getText().toString();
			// Next is allowed only when phone and code are both non-empty and the agreement is
			// checked; for example "13800000000", "" and checked gives false.
			boolean isclick= !TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(code)&&checked;
			button_next.setEnabled(isclick);
			
			if(isclick)
				button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
			else
				button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	};
	/**
	 * 手机号输入框监听
	 */
	private TextWatcher phoneTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			phone=editText_phone.getText().toString();
			boolean isclick= !TextUtils.isEmpty(phone);
			send_sms.setEnabled(isclick);
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	};
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			checked=arg1;
			// Uses the phone and code last stored by the watchers rather than reading the fields
			// again; before any typing both are null, so the button stays disabled.
			boolean isclick= !TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(code)&&checked;
			button_next.setEnabled(isclick);
			if(isclick)
				button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
			else
				button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
		}
	};
	/**
	 * 手机号检测
	 */
	private void mobile_Verify(final String mobile){
		// A TreeMap keeps the keys in alphabetical order, so the signature is computed over the
		// parameters in a fixed order.
		SortedMap<String, String> sorted=new TreeMap<>();
		sorted.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
		sorted.put("gameId", KSDKMsgUtil.getGameId(mctx));
		sorted.put("platformCode", "klwbuy");
		sorted.put("nonceStr", SignUtils.getUUID());
		sorted.put("mobile", mobile);
		// The signature is computed over every parameter in the map together with the key from
		// KSDKMsgUtil; the map and signature are then combined into the single string that is
		// sent.
		String mySign=SignUtils.signForInspiry(sorted, KSDKMsgUtil.getKey(mctx));

		String sended=SignUtils.moveBase64(sorted, mySign);

		// The request runs on an IO thread and the callbacks run on the main thread, so they can
		// update views directly.
		klwsdkApi.getMobileVerify(sended)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<MobileVerifyBody>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable arg0) {
				// Sending was disabled on click; every outcome turns it back on so the user can
				// retry.
				send_sms.setEnabled(true);
				Toast.makeText(mctx, arg0.toString(), Toast.LENGTH_SHORT).show();
				LoggerUtils.i("KLWSDK", "手机号检测onError:"+arg0.toString());
			}

			@Override
			public void onNext(MobileVerifyBody arg0) {
				if(arg0 !=null&& arg0.getCode()==200){
					send_sms.setEnabled(true);
					LoggerUtils.i("KLWSDK", "手机号检测成功mobileStatus=");
					// mobileStatus true means the number is already taken, so no code is
					// requested.
					if(arg0.isMobileStatus())
						showToast("手机号码已经被注册了！");
					else{
						// The countdown starts before the SMS request below returns, so it runs
						// even if that request fails.
						showTime();
						sendCode(mobile);
					}
				}else{
					send_sms.setEnabled(true);
					LoggerUtils.i("KLWSDK", "手机号检测失败msg="+(arg0 != null ? arg0.getMessage() : null));
					Toast.makeText(mctx, "手机号检测失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 请求发送验证码
	 */
	private void sendCode(final String mobile){
		SortedMap<String, String> sorted=new TreeMap<>();
		sorted.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
		sorted.put("gameId", KSDKMsgUtil.getGameId(mctx));
		sorted.put("platformCode", "klwbuy");
		sorted.put("nonceStr", SignUtils.getUUID());
		sorted.put("mobile", mobile);
		String mySign=SignUtils.signForInspiry(sorted, KSDKMsgUtil.getKey(mctx));

		String sended=SignUtils.moveBase64(sorted, mySign);

		klwsdkApi.getSmsCode(sended)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<BaseBody>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable arg0) {
				// A failure here only shows a toast; the countdown already running is not stopped.
				Toast.makeText(mctx, arg0.toString(), Toast.LENGTH_SHORT).show();
				LoggerUtils.i("KLWSDK", "验证码获取onError:"+arg0.toString());
			}

			@Override
			public void onNext(BaseBody arg0) {
				if(arg0 !=null&& arg0.getCode()==200){
					LoggerUtils.i("KLWSDK", "验证码获取成功getMessage="+arg0.getMessage());
					showToast("验证码获取成功");
				}else{
					LoggerUtils.i("KLWSDK", "验证码获取失败msg="+(arg0 != null ? arg0.getMessage() : null));
					Toast.makeText(mctx, "验证码获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 第一步注册
	 */
	private void reg_Step1(final String mobile,String captcha){
		SortedMap<String, String> sorted=new TreeMap<>();
		sorted.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
		sorted.put("gameId", KSDKMsgUtil.getGameId(mctx));
		sorted.put("platformCode", "klwbuy");
		sorted.put("nonceStr", SignUtils.getUUID());
		sorted.put("mobile", mobile);
		// Same signed parameters as the code request, plus the entered captcha and a fixed
		// activeCode.
		sorted.put("captcha", captcha);
		sorted.put("activeCode", "demoplay");
		String mySign=SignUtils.signForInspiry(sorted, KSDKMsgUtil.getKey(mctx));
		
		String sended=SignUtils.moveBase64(sorted, mySign);
		
		klwsdkApi.getReisterSetp1(sended)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<RegisterSetp1Body>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable arg0) {
				Toast.makeText(mctx, arg0.toString(), Toast.LENGTH_SHORT).show();
				LoggerUtils.i("KLWSDK", "注册第一步onError:"+arg0.toString());
				loadingDialog.loaddailogClosed();
				button_next.setEnabled(true);
			}

			@Override
			public void onNext(RegisterSetp1Body arg0) {
				if(arg0 !=null&& arg0.getCode()==200){
					loadingDialog.loaddailogClosed();;
					LoggerUtils.i("KLWSDK", "注册第一步成功");
					Bundle bundle=new Bundle();
					// The token from this step is passed in the Bundle to KsdkRegister2Activity.
					bundle.putString("token", arg0.getToken());
					jumpActivity(KsdkRegister2Activity.class,bundle, true);
					
				}else{
					loadingDialog.loaddailogClosed();
					button_next.setEnabled(true);
					// A null body falls back to the generic failure text instead of the server
					// message.
					String message = arg0 != null ? arg0.getMessage() : "注册失败";
					LoggerUtils.i("KLWSDK", "注册第一步失败msg="+message);
					showToast(message);
				}
			}
		});
	}
	/**
	 * 点击倒计时
	 */
	private void showTime() {
		// The countdown runs on its own thread, and every view change is posted back to the UI
		// thread through send_sms_text.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (result) {
					// time is decremented before each display, so the sequence is 59, 58, … 1.
					time--;
					try {
						send_sms_text.post(new Runnable() {
							@Override
							public void run() {
								send_sms_text.setText("已发送(" + time + ")");
								send_sms.setClickable(false);
							}
						});
						// When time reaches 1, "(1)" has just been posted; the loop then posts the
						// resend label, sleeps one more second and exits. The whole run takes
						// about 59 seconds.
						if (time <= 1) {
							count = 0;
							result = false;
							send_sms_text.post(new Runnable() {
								@Override
								public void run() {
									send_sms_text.setText("重新发送");
									// The countdown toggles clickable, while the watchers toggle
									// enabled, so both must be true for a send-code click to get
									// through.
									send_sms.setClickable(true);
								}
							});
						}
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Resetting after the loop lets the next successful check start a fresh 60-second
				// countdown.
				result = true;
				time = 60;
			}
		});
		thread.start();
	}
}
