/*
 * Second step of the password reset: the user enters the code sent to the stored phone number and
 * submits it, while a 60-second countdown holds back resending. onAttach binds the code field and
 * countdown view and starts a TimeCount, whose tick and finish events repaint the countdown.
 * onShow wires the title bar and the next button. The reply arrives through the handler registered
 * in onCreate, which hides the progress dialog and either runs ResetSuccessCase or shows the
 * server's text. Leaving by back or by the title button clears the stored phone number and user
 * name and finishes the activity.
 */
package com.mimevio.app.cases.reset;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.app.Case;
import com.raldavel.app.ICase;
import com.raldavel.event.Event;
import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;
import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.ProgressDialogHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.outlet.card.CardPlug;
import com.raldavel.outlet.card.ICardPlug;
import com.raldavel.service.IMessageService;
import com.mimevio.app.R;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.GlobalHelper;

import javax.inject.Inject;

public class InvalidateResetCase extends Case<Fragment> {

    @Inject
    IMessageService messageService;
    @Inject
    IDataService dataService;
    @Inject
    IUserInfoService userInfoService;
    @Inject
    Resources resources;
   

    /**
     * Card shown in the reset-container outlet; onCreate adds it there and run makes it the active
     * plug.
     */
    ICardPlug self = CardPlug.create(FragmentHolder.create(R.layout.case_invalidate, this));
    ProgressDialogHolder pdhInvalidating;

    private TextView tvNext;// 下一步
    private EditText etInvalidateCode;// 验证码
    private TextView tvCountDown;// 倒计时
    private TimeCount timeCount;// 计时器

    public InvalidateResetCase(ICase<?> parent) {
        super(parent);
    }

    @Override
    public void onCreate() {
    	
        getOutlet("outlet://reset-container").addPlug(self);
        // One dialog is reused for every submission: the next button shows it after sending, and
        // the reply handler cancels it on either outcome.
        pdhInvalidating = ProgressDialogHolder.create(null, null,
                TextHolder.get(R.string.dialog_button_comming), null, null,
                null, null, false);
               
        messageService.addHandler("msg://sned_reset_password_invalidate_loaded",// 验证码提交
                new IMessageHandler() {
                    public void process(Object sender, Message msg) {
                    	
                    	// The reply puts the success flag in the sender and, on failure, the text
                    	// to show in the message data.
                    	boolean isSend = (Boolean) sender;
                        pdhInvalidating.cancel();
                        if (isSend) {
                        	// The user name is set to the phone number that the previous step
                        	// stored, before the next card runs.
                        	userInfoService.setUserName(userInfoService.getPhoneNumber());                        	
                            getCase(ResetSuccessCase.class.getName()).run();//跳转到下一页面
                        } else {
                            String message = (String) msg.getData();
                            GlobalHelper.popupToast(message);
                        }
                    }
                });
    }

    @Override
    public void onShow() {
    	
    	ImageButton ibTitlebarLeftButton = ViewHolder.get(getAttachedObject(),
    			R.id.titlebar_left_button).getView();
    	ibTitlebarLeftButton.setVisibility(View.VISIBLE);
		ibTitlebarLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both values are cleared before finishing, so an abandoned reset leaves no phone
				// number or user name behind; onBack does the same.
				userInfoService.setPhoneNumber("");
				userInfoService.setUserName("");
				getAttachedObject().getActivity().finish();
			}
		});

		TextView tvTitlebarTitleText = ViewHolder.get(getAttachedObject(),
				R.id.titlebar_title_text).getView();
		tvTitlebarTitleText.setText(TextHolder.get(R.string.reset_password_label).getText());

        tvNext = ViewHolder.get(getAttachedObject(), R.id.tvNext).getView();
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String inValidateCode = etInvalidateCode.getText().toString();
            	// Only a code of exactly four characters is sent; "123" or "12345" shows the error
            	// toast and nothing is requested.
            	if (TextUtils.isEmpty(inValidateCode) || inValidateCode.length() != 4) {
            		GlobalHelper.popupToast(TextHolder.get(
                            R.string.invalidate_validateCode_error).getText());                    
                } else {
                	//点击下一步,提交给网络
                	dataService.loadVerifyPasswordValidateCode(inValidateCode,userInfoService.getPhoneNumber());            	                    
                    pdhInvalidating.show(getAttachedObject().getActivity());		                    
                }
            }
        });
    }

    @Override
    public void onAttach(Fragment target) {
        // Colours and strings are read once here and captured as finals by the timer handlers
        // below.
        final int textColor = resources.getColor(R.color.text_color_normal_gary);
        final int textBlackColor = resources.getColor(android.R.color.black);
        final String invalidateRetrySend = TextHolder.get(R.string.invalidate_retry_send).getText();
        final String invalidateCountDown = TextHolder.get(R.string.invalidate_countDown).getText();

        etInvalidateCode = ViewHolder.get(getAttachedObject(), R.id.etInvalidateCode).getView();
        tvCountDown = ViewHolder.get(getAttachedObject(), R.id.tvCountDown).getView();
        // Counts 60000 ms down in 1000 ms steps, so it raises about sixty tick events and then one
        // finish event.
        timeCount = new TimeCount(60000, 1000);//60秒，1秒
        timeCount.getOnFinishEvent().addEventHandler(new IEventHandler<EventArgs>() {
			@Override
			public void process(Object sender, EventArgs args) {
				// On finish the countdown view turns into a retry button with black text.
				tvCountDown.setText(invalidateRetrySend);
				tvCountDown.setTextColor(textBlackColor);
				tvCountDown.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The click restarts the countdown and removes its own listener, so a
						// second click cannot request again before the next finish. It then greys
						// the view and asks for a new code for the same phone number.
						timeCount.start();
						tvCountDown.setOnClickListener(null);
						tvCountDown.setBackgroundResource(R.color.text_color_light_gary);
						tvCountDown.setTextColor(resources.getColor(R.color.text_color_normal_gary));
						dataService.resendInvilidateCode(true, userInfoService.getPhoneNumber());
					}
				});
				tvCountDown.setBackgroundResource(R.color.text_color_light_gary);
			}
		});
        timeCount.getOnTickEvent().addEventHandler(new IEventHandler<EventArgs>() {
			@Override
			public void process(Object sender, EventArgs args) {
				// The tick sender is the remaining milliseconds, and integer division drops the
				// fraction: 42700 gives 42, which is shown in front of the countdown suffix.
				Long left = ((Long)sender) / 1000;			
				tvCountDown.setText(left + invalidateCountDown);
				tvCountDown.setBackgroundResource(R.color.invalidate_countDown_bg);
				tvCountDown.setTextColor(textColor);
			}
		});
        // Starting here treats a code as just sent when the card attaches; with the listener
        // cleared, the view cannot be clicked until the first finish.
        timeCount.start();
        tvCountDown.setOnClickListener(null);
        
        //设置指定电话提示。
        etInvalidateCode.setHint(TextHolder.get(R.string.invalidate_phone_trip,
        		TextUtils.isEmpty(userInfoService.getPhoneNumber()) ? ""
        				: userInfoService.getPhoneNumber()).getText());
    }
    
    /**
     * Consumes back the same way the title button does, then returns true so ResetCase needs to do
     * nothing more.
     */
    @Override
	public boolean onBack() {
    	userInfoService.setPhoneNumber("");
		userInfoService.setUserName("");
		getAttachedObject().getActivity().finish();		
		return true;
	}

    @Override
    public void onDetach(Fragment target) {
        super.onDetach(target);
        etInvalidateCode = null;
        // The timer is cancelled before it is dropped, so no tick or finish event reaches the
        // views of a detached fragment.
        timeCount.cancel();
        timeCount = null;
    }

    @Override
    public void run(Object... args) {
        getOutlet("outlet://reset-container").setActivePlug(self);
    }
    
    /**
     * CountDownTimer that turns its callbacks into Events, so the handlers added in onAttach do
     * the UI work. onTick passes the remaining time as the event sender, and onFinish passes the
     * timer itself.
     */
    class TimeCount extends CountDownTimer {  
        Event<EventArgs> onFinishEvent = new Event<EventArgs>();
        Event<EventArgs> onTickEvent = new Event<EventArgs>();
        
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        public Event<EventArgs> getOnFinishEvent() {
			return onFinishEvent;
		}
        public Event<EventArgs> getOnTickEvent() {
			return onTickEvent;
		}		
        @Override  
        public void onFinish() {//计时完毕时触发 			
        	onFinishEvent.fireEvent(this, null);
        }  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示 	
        	onTickEvent.fireEvent(millisUntilFinished, null);
        }
    }
}
