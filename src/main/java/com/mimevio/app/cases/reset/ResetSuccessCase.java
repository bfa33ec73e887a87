/*
 * Last step of the password reset: the user enters a new password, which is length-checked and
 * then sent with the stored phone number and the validate code held by the data service. The
 * handler registered in onCreate takes the reply. On success it stores the password, broadcasts
 * update_user_icon_and_name_succ and finishes the activity; otherwise it shows the server's text.
 * onShow binds the views each time the card is shown.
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
import com.raldavel.service.IImageService;
import com.raldavel.service.IMessageService;
import com.mimevio.app.R;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUploadService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.GlobalHelper;

import javax.inject.Inject;

public class ResetSuccessCase extends Case<Fragment> {
    @Inject
    IMessageService messageService;
    @Inject
    IConfigService configService;
    @Inject
    IDataService dataService;
    @Inject
    IUserInfoService userInfoService;
    @Inject
    IImageService imageService;
    @Inject
    IUploadService uploadService;
    /**
     * Plug for ResetCase's reset-container outlet; onCreate adds it, and run, which
     * InvalidateResetCase calls after a successful code reply, makes it active.
     */
    ICardPlug self = CardPlug.create(FragmentHolder.create(R.layout.case_reset_password, this));

    private EditText etPassword;
    // The password of the last reset request, kept for its reply.
    private String password;
    private TextView tvNext;
    /**
     * Shown after the request is sent, and cancelled first thing in the reply handler on either
     * outcome.
     */
    private ProgressDialogHolder pdhChecking;

    public ResetSuccessCase(ICase<?> parent) {
        super(parent);
    }

    @Override
    public void onCreate() {

        getOutlet("outlet://reset-container").addPlug(self);
        pdhChecking = ProgressDialogHolder.create(null, null, TextHolder.get(R.string.dialog_button_comming), null, null,
                null, null, false);
        messageService.addHandler("msg://sned_reset_password_loaded", new IMessageHandler() {
            @Override
            public void process(Object sender, Message msg) {
                pdhChecking.cancel();
                // The sender holds the success flag; on failure the message data holds the error
                // text.
                boolean isSend = (Boolean) sender;
                if (isSend) {
                    // On success the new password is stored and update_user_icon_and_name_succ is
                    // broadcast. Then the activity is finished, which ends the whole reset flow;
                    // a reply after the card was detached finds it gone already.
                    userInfoService.setPassword(password);
                    messageService.send(this, "msg://update_user_icon_and_name_succ");
                    if (isAttached())
                        getAttachedObject().getActivity().finish();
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
                // Leaves the flow without clearing userInfoService, unlike the title button of
                // InvalidateResetCase.
                getAttachedObject().getActivity().finish();
            }
        });

        TextView tvTitlebarTitleText = ViewHolder.get(getAttachedObject(), R.id.titlebar_title_text).getView();
        tvTitlebarTitleText.setText(TextHolder.get(R.string.reset_password_label).getText());

        etPassword = ViewHolder.get(getAttachedObject(), R.id.etPassword).getView();

        tvNext = ViewHolder.get(getAttachedObject(), R.id.tvNext).getView();
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSendResetPassword();
            }
        });
    }

    /**
     * 密码检查 发送重置密码请求
     */
    private void checkAndSendResetPassword() {
        // Assigned before the checks, so a rejected entry also replaces the kept value; only a
        // later successful reply saves it.
        password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            GlobalHelper.popupToast(TextHolder.get(R.string.registerUserInfo_password_error).getText());
        } else {
            // Accepts six to sixteen characters: "abcde" (5) and any 17-character entry are
            // rejected, while "abcdef" (6) passes.
            if (password.length() <= 5 || password.length() >= 17) {
                GlobalHelper.popupToast(TextHolder.get(R.string.registerUserInfo_password_length_error).getText());
            } else {
                // The phone number is the one ResetPhoneCase stored after the server accepted it;
                // the code comes from the data service, not from this card.
                dataService.loadResetPassword(userInfoService.getPhoneNumber(), password, dataService.getValidateCode());
                pdhChecking.show(getAttachedObject().getActivity());
            }
        }
    }

    @Override
    public void onAttach(Fragment target) {

    }

    @Override
    public void onDetach(Fragment target) {
        super.onDetach(target);
        // Drops the view along with the fragment; onShow binds it again.
        etPassword = null;
    }

    @Override
    public void run(Object... args) {
        getOutlet("outlet://reset-container").setActivePlug(self);
    }
}
