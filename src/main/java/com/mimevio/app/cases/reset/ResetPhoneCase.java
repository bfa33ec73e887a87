/*
 * First step of the password reset: the user types a phone number, which is checked locally and
 * then sent to request a code. onShow binds the views and the next button, and
 * checkAndSendRegisterCode validates and sends. The handler registered in onCreate takes the
 * reply: on success it stores the number and runs InvalidateResetCase, otherwise it shows the
 * server's text.
 */
package com.mimevio.app.cases.reset;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.app.Case;
import com.raldavel.app.ICase;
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

public class ResetPhoneCase extends Case<Fragment> {

    @Inject
    IMessageService messageService;
    @Inject
    IDataService dataService;
    @Inject
    IUserInfoService userInfoService;

    /**
     * Plug for the reset-container outlet that ResetCase creates; onCreate adds it and run makes
     * it active.
     */
    ICardPlug self = CardPlug.create(FragmentHolder.create(R.layout.case_register_phone, this));
    ProgressDialogHolder pdhRegisting;

    private TextView tvNext;// 下一步
    private EditText etPhoneNumber;// 手机号
    // The number of the last code request, kept for its reply.
    private String number;

    public ResetPhoneCase(ICase<?> parent) {
        super(parent);
    }

    @Override
    public void onCreate() {
        getOutlet("outlet://reset-container").addPlug(self);
        pdhRegisting = ProgressDialogHolder.create(null, null, TextHolder.get(R.string.dialog_button_comming), null, null,
                null, null, false);
        messageService.addHandler("msg://send_reset_password_validatecode_loaded",// 手机号提交
                new IMessageHandler() {
                    public void process(Object sender, Message msg) {
                        // The reply carries the success flag as the sender and, on failure, the
                        // message to show in its data.
                        boolean isSend = (Boolean) sender;
                        pdhRegisting.cancel();
                        if (isSend) {
                            // The number is stored only after the server accepts it: the one
                            // the code was requested for, as the field is gone if the card was
                            // detached meanwhile. InvalidateResetCase and ResetSuccessCase read it
                            // back.
                            userInfoService.setPhoneNumber(number);
                            getCase(InvalidateResetCase.class.getName()).run();// 跳转到下一页面
                        } else {
                            String message = (String) msg.getData();
                            GlobalHelper.popupToast(message);
                        }
                    }
                });
    }

    @Override
    public void onShow() {
        ImageButton ibTitlebarLeftButton = ViewHolder.get(getAttachedObject(), R.id.titlebar_left_button).getView();
        ibTitlebarLeftButton.setVisibility(View.VISIBLE);
        ibTitlebarLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishes the activity, which ends the whole reset flow.
                getAttachedObject().getActivity().finish();
            }
        });

        TextView tvTitlebarTitleText = ViewHolder.get(getAttachedObject(), R.id.titlebar_title_text).getView();
        tvTitlebarTitleText.setText(TextHolder.get(R.string.reset_password_label).getText());

        // Views are looked up on each show, because onAttach binds nothing and onDetach drops this
        // field.
        etPhoneNumber = ViewHolder.get(getAttachedObject(), R.id.etPhoneNumber).getView();
        etPhoneNumber.setHint(TextHolder.get(R.string.reset_password_register_pnhone_tip).getText());

        tvNext = ViewHolder.get(getAttachedObject(), R.id.tvNext).getView();
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSendRegisterCode();
            }
        });
    }

    /**
     * 手机号码检查 发送验证码请求
     */
    private void checkAndSendRegisterCode() {
        number = etPhoneNumber.getText().toString();
        // Empty input and malformed input get different toasts, and nothing is sent in either
        // case.
        if (TextUtils.isEmpty(number)) {
            GlobalHelper.popupToast(TextHolder.get(R.string.register_phone_number_isEmpty).getText());
        } else {
            // Exactly eleven digits and nothing else: "12345678901" passes, while "1234567890"
            // (ten digits) or "123-45678901" fails.
            if (!number.matches("\\d{11}")) {// 检测电话是否合法
                GlobalHelper.popupToast(TextHolder.get(R.string.register_phone_number_error).getText());
            } else {
                // 点击下一步,提交给网络
                dataService.loadResetValidateCode(number);
                // The dialog stays up until the reply handler cancels it.
                pdhRegisting.show(getAttachedObject().getActivity());
            }
        }
    }

    @Override
    public void onAttach(Fragment target) {

    }

    @Override
    public void onDetach(Fragment target) {
        super.onDetach(target);
        // Drops the view reference along with the fragment; onShow looks it up again.
        etPhoneNumber = null;
    }

    @Override
    public void run(Object... args) {
        getOutlet("outlet://reset-container").setActivePlug(self);
    }
}
