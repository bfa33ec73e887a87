package com.mimevio.app.cases.register;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.app.App;
import com.raldavel.app.Case;
import com.raldavel.app.ICase;
import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.ProgressDialogHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.outlet.card.CardPlug;
import com.raldavel.outlet.card.ICardOutlet;
import com.raldavel.outlet.card.ICardPlug;
import com.raldavel.service.IImageService;
import com.raldavel.service.IMessageService;
import com.mimevio.app.R;
import com.mimevio.app.models.UserInfo;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUploadService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.GlobalHelper;
import com.mimevio.app.widgets.CircleImageView;

import javax.inject.Inject;

public class RegisterUserInfoCase extends Case<Fragment> {

	@Inject
	IUserInfoService userInfoService;

	@Inject
	IMessageService messageService;

	@Inject
	IDataService dataService;

	@Inject
	IUploadService uploadService;

	@Inject
	IImageService imageService;

	@Inject
	IConfigService configService;
	
	/**
	 * Request code that links the picker launched in onAttach to the check in onReqBack.
	 */
	private final int REQUEST_IMPORT_LOCAL_IMAGE = 1;

	ICardPlug self;
	private ProgressDialogHolder pdhChecking;

	private EditText etUserName;
	private TextView tvRegisterTip;
	private EditText etPassword;
	private CircleImageView ivUserIcon;
	
	/**
	 * Null means no avatar is chosen, and the submit then registers with an empty logo URL; it is
	 * reset in onDetach.
	 */
	private Bitmap currBitmap = null;

	public RegisterUserInfoCase(ICase<?> parent) {
		super(parent);
		self = CardPlug.create(FragmentHolder.create(
				R.layout.case_register_user_info, this));
	}

	@Override
	public void onCreate() {

		this.<ICardOutlet> getOutlet("outlet://register-container").addPlug(
				self);
		// Create progress dialog window
		this.pdhChecking = ProgressDialogHolder.create(null, null,
				TextHolder.get(R.string.dialog_button_comming), null, null,
				null, null, false);

		this.messageService.addHandler(
				"msg://sned_register_userinfo_loaded", new IMessageHandler() {

					@Override
					public void process(Object sender, Message msg) {

						RegisterUserInfoCase.this.pdhChecking.cancel();

						// Success is signalled by null data, with the registered UserInfo passed
						// as sender.
						if (msg.getData() == null) {// 注册成功,缓存用户数据

							UserInfo userInfo = (UserInfo) sender;

							userInfoService.setAccessToken(userInfo
									.getAccessToken());
							userInfoService.setPassword(userInfo.getPassword());
							userInfoService.setPhoneNumber(userInfo
									.getPhoneNumber());
							userInfoService.setUserId(userInfo.getUserId());
							userInfoService.setUserLogo(userInfo.getUserLogo());
							userInfoService.setUserName(userInfo.getUserName());
							
							// Sent before the activity finishes so listeners see the cached values
							// just set. A reply after the card was detached finds it gone already.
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

		ImageButton ibTitlebarLeftButton = ViewHolder.<ImageButton> get(
				getAttachedObject(), R.id.titlebar_left_button).getView();
		ibTitlebarLeftButton.setVisibility(View.VISIBLE);
		ibTitlebarLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getAttachedObject().getActivity().finish();
			}
		});

		TextView tvTitlebarTitleText = ViewHolder.<TextView> get(
				getAttachedObject(), R.id.titlebar_title_text).getView();
		tvTitlebarTitleText.setText(TextHolder.get(R.string.register_label)
				.getText());

		etUserName = ViewHolder.<EditText> get(getAttachedObject(),
				R.id.etUserName).getView();
		etPassword = ViewHolder.<EditText> get(getAttachedObject(),
				R.id.etPassword).getView();

		tvRegisterTip = ViewHolder.<TextView> get(getAttachedObject(),
				R.id.tvRegisterTip).getView();

		tvRegisterTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Declared final so the upload callback below can read the name and password after
				// the upload completes.
				final String userNmae = etUserName.getText().toString();

				if (TextUtils.isEmpty(userNmae)) {

					GlobalHelper.popupToast(TextHolder.get(
							R.string.registerUserInfo_username_error).getText());

				} else {
					final String password = etPassword.getText().toString();
					if (TextUtils.isEmpty(password)) {
						GlobalHelper.popupToast(TextHolder.get(
								R.string.registerUserInfo_password_error)
								.getText());

					} else {

						// The length must be 6 to 16: "12345" gets the length toast, while
						// "123456" and a 16-character password pass.
						if (password.length() > 5 && password.length() < 17) {//完成提交数据
							
							//选择了头像
                            if(currBitmap != null){ 
                            	// The upload completes asynchronously. A non-null URL continues
                            	// registration with that URL; a null URL closes the dialog and
                            	// toasts, and nothing is sent to register.
                            	uploadService.doUpload(
								configService.getUploadUserLogUrl(), null, currBitmap, 
								new IUploadService.OnSingleListener(){ 
									@Override 
									public void onCompleted(String url) { 
										if (url != null){//上传头像成功 
											dataService.loadRegisterByMobile(userInfoService.getPhoneNumber(),
													userNmae, password, url,
													dataService.getValidateCode());
										} else {
											RegisterUserInfoCase.this.pdhChecking.cancel();
											GlobalHelper.popupToast(TextHolder.get(
											R.string.registerUserInfo_upload_usericon_error).getText());
										}
									} 
								});
								
							} else {
								//没有选择头像，直接提交信息
								dataService.loadRegisterByMobile(userInfoService.getPhoneNumber(),
										userNmae, password, "",
										dataService.getValidateCode());							
							}

							// Shown after either path starts. It is closed by the reply handler,
							// or by the upload callback when the upload fails.
							pdhChecking.show(getAttachedObject()
									.getActivity());							
						} else {
							GlobalHelper.popupToast(TextHolder.get(
									R.string.registerUserInfo_password_length_error)
									.getText());
						}

					}
				}
			}
		});
	};
	
	/**
	 * Resolves a picked content URI to a file path by querying it through the app's content
	 * resolver and reading the DATA column of the first row. It returns null when the intent, its
	 * URI, the cursor, the column or the value is missing.
	 */
	private String getImageUri(Intent data){
		String imageUri = null;
		if(data != null){  
            Uri mImageCaptureUri = data.getData(); 
            if(mImageCaptureUri != null){ 
                ContentResolver resolver = App.get().getContentResolver(); 
                Cursor cursor = resolver.query(mImageCaptureUri, null, null, null, null); 
                if (cursor != null) { 
                    cursor.moveToFirst(); 
			}
			
			if(cursor!=null){
				cursor.moveToFirst();
				// getColumnIndex returns -1 when the provider has no DATA column, which leaves
				// imageUri null.
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                if(idx>-1){
                                    if(cursor.getString(idx)!=null) {
                                        imageUri = cursor.getString(idx);
                                    }
                                }
				
				cursor.close();
			}
            }
        }
        return imageUri;
    }
	
	@Override
	public void onAttach(final Fragment target) {
		
		ivUserIcon = ViewHolder.<CircleImageView> get(
				getAttachedObject(), R.id.ivUserIcon).getView();
		ivUserIcon.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				Intent intentBrowseFiles = new Intent(Intent.ACTION_GET_CONTENT);  
				intentBrowseFiles.setType("image/*");  
				intentBrowseFiles.addCategory(Intent.CATEGORY_OPENABLE);  
				// Started from the activity rather than the fragment, so the result is delivered
				// to the activity; RegisterCase forwards it to the active case's onReqBack.
				target.getActivity().startActivityForResult(intentBrowseFiles, REQUEST_IMPORT_LOCAL_IMAGE); 
			} 
			
		});
		
		
	}
	
	@Override 
	public void onReqBack(int requestCode, int resultCode, Intent data) { 
		// Results with other request codes, or with a result other than RESULT_OK, are ignored.
		if(requestCode == REQUEST_IMPORT_LOCAL_IMAGE) { 
			boolean isLoadSucc = false;
			if(resultCode == Activity.RESULT_OK){ 
				
				String imageUri = getImageUri(data);
				if (imageUri != null) {
					imageUri = "file://" + imageUri; 
					imageUri = imageService.getFullUri(imageUri,
							320,
							320); 
					Bitmap bm = imageService.loadBitmap(imageUri); 
					if (bm != null) {
						ivUserIcon.setImageBitmap(bm);
						currBitmap = bm;
						isLoadSucc = true;
					} 
				} 
				
				// The error shows only if this pick failed and no earlier avatar exists; a failed
				// re-pick silently keeps the previous image and bitmap.
				if(!isLoadSucc && currBitmap == null){ 
					GlobalHelper.popupToast(TextHolder.get(R.string.registerUserInfo_select_usericon_error).getText());					
				}
			} 
		} 
	} 

	@Override
	public void onDetach(Fragment target) {
		super.onDetach(target);

		// Dropping the bitmap means that after a detach, a submit registers without an avatar
		// until a new one is picked.
		currBitmap = null;
		etUserName = null;
		etPassword = null;
	}

	@Override
	public void run(Object... args) {
		this.<ICardOutlet> getOutlet("outlet://register-container")
				.setActivePlug(self);
	}
}
