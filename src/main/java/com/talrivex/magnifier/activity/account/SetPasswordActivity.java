/*
 * Lets the user choose a password after phone verification and sends it to one of three server
 * endpoints, chosen by the byte FROM extra: 0 registers, 1 binds the phone to the logged-in
 * account, and 2 resets the login password. onCreate reads the extras first and then builds the
 * views, because the title and the confirm-button text depend on that mode. Both password fields
 * are watched, so the confirm button is enabled only while isInputValid accepts them. A checkbox
 * switches both fields between masked and plain text. Each request shows a progress dialog when it
 * starts and hides it when it ends; on success it either saves the login or opens another screen.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.request.RequestBuilder2;
import com.miberio.magnifier.ui.activity.user.ProfileActivity;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends BaseActivity {

	private EditText passwordInput, rePasswordInput;
	private CheckBox eyeCheckBox;
	/**
	 * Phone number and verification code are read from the intent extras and stay null when an
	 * extra is absent. They are passed to the server as they are, and bind mode never sends the
	 * code.
	 */
	private String authCode, phoneNumber;

	private static final int LAYOUT_ID = R.layout.activity_set_password;

	private Button confirmButton;
	
	// 0: register, 1: bind phone, 2: reset password
	private byte from;
	
	/**
	 * Starts this screen for a result with request code 0, but only when the intent carries both
	 * PHONE_NUMBER and AUTH_CODE. With a null intent or a missing extra, nothing starts and no
	 * error is reported. FROM is not checked here, so an intent without it opens in register mode.
	 */
	public static void startForResult(Activity activity, Intent intent) {
		if (intent == null)
			return;
		if (!intent.hasExtra("PHONE_NUMBER") || !intent.hasExtra("AUTH_CODE")) {
			return;
		}
		activity.startActivityForResult(intent, 0);
	}

	@Deprecated
	private static void startWithExtras(Context context, String className, String phoneNumber, String authCode) {
		Intent startIntent = new Intent(context, SetPasswordActivity.class);
		startIntent.putExtra("CLASS_NAME", className);
		startIntent.putExtra("PHONE_NUMBER", phoneNumber);
		startIntent.putExtra("AUTH_CODE", authCode);
		context.startActivity(startIntent);
	}
	
	/**
	 * Both helpers open MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the
	 * task, the activities above it are closed. They differ only in the extra they carry: a
	 * boolean true, or a string, under the given key.
	 */
	private void goToMainWithFlag(String key) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(key, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void goToMainWithExtra(String key, String value) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(key, value);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Posts the phone, code and new password to the find-login-password endpoint. The TypeToken's
	 * anonymous subclass keeps the generic type Response<LoginModel> available at runtime, so Gson
	 * can parse the reply into it.
	 */
	private void resetPassword(String tele, String authCode, String password) {
		String url = ApiConfig.getHost() + "/user/user/findLoginPwd";
		Map<String, Object> params = new HashMap<>();
		params.put("tele", tele);
		params.put("authCode", authCode);
		params.put("password", password);
		Type mType = new TypeToken<Response<LoginModel>>() {
		}.getType();

		RequestBuilder2.create(url).method(Request.Method.POST).params(params).type(mType).callback(new RequestBuilder2.RequestCallback<Response<LoginModel>>() {

			@Override
			public VolleyError createError(Response<LoginModel> response) {
				return new ResponseError(response);
			}

			@Override
			public void onStart(Request request) {
				ProgressDialog.showProgress(SetPasswordActivity.this);
			}

			@Override
			public void onSuccess(Response<LoginModel> response) {
				// The returned login is stored before the dialog appears, so the user is already
				// signed in when they reach the main screen.
				SimpleLogger.e("setPassword#onRequestSuccess", response);
				LoginPresenter.saveLogin(response.getData());
				ProgressDialog.dismissProgress();
				showResetSuccessDialog();
			}

			@Override
			public void onFailure(Throwable error) {
				ProgressDialog.dismissProgress();
				// Server-side errors show their own message; any other failure shows a general
				// message.
				if (error instanceof ResponseError) {
					SimpleLogger.log("setpwd", "register#onRequestFailure 重置密码  " + error.getMessage());
					ToastUtil.show(error.getMessage());
				} else {
					SimpleLogger.log("setpwd", "register#onRequestFailure 重置密码  " + error);
					ToastUtil.show("重置失败，请稍后重试");
				}
			}

			@Override
			public boolean isValid(Response<LoginModel> response) {
				// A null response counts as a failure; otherwise the server's own success flag
				// decides.
				return response == null ? false : response.isSuccess();
			}

		}).send();
	}

	/**
	 * Both fields must be at least 6 characters long and of equal length before their contents are
	 * compared, and only then can a mismatch show a toast. For example, "abc123" and "abc124" give
	 * the toast and false. "abc123" and "abc1234" give false with no toast, so nothing pops up
	 * while the second field is still being typed.
	 */
	private boolean isInputValid() {
		String password = passwordInput.getText().toString();
		String rePassword = rePasswordInput.getText().toString();
		if (password.length() >= 6 && rePassword.length() >= 6 && password.length() == rePassword.length()) {
			if (!password.equals(rePassword)) {
				ToastUtil.show(R.string.two_pwd_not_same);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Success alone does not leave this screen: only the dialog's button click opens MainActivity
	 * with RESET_PASSWORD_SUCCESS set and finishes this activity.
	 */
	private void showResetSuccessDialog() {
		new MessageDialog.Builder(this).showMessage("重置成功，请妥善保管", null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				goToMainWithFlag("RESET_PASSWORD_SUCCESS");
				finish();
			}
		});
	}

	/**
	 * Binds the phone to the account identified by the current session token. Unlike the other two
	 * requests, it sends no verification code. On success this activity is not finished; instead
	 * the profile screen is started through startForUpdate with the PHONE_NUMBER key.
	 */
	private void bindPhone(String tele, String password) {
		String url = ApiConfig.getHost() + "/user/user/bindTele";
		Map<String, Object> params = new HashMap<>();
		params.put("token", UserSession.getInstance().getToken());
		params.put("tele", tele);
		params.put("password", password);
		Type mType = new TypeToken<Response<LoginModel>>() {
		}.getType();

		RequestBuilder2.create(url).method(Request.Method.POST).params(params).flag(true).type(mType).callback(new RequestBuilder2.RequestCallback<Response<LoginModel>>() {

			@Override
			public VolleyError createError(Response<LoginModel> response) {
				return new ResponseError(response);
			}

			@Override
			public void onStart(Request request) {
				ProgressDialog.showProgress(SetPasswordActivity.this);
			}

			@Override
			public void onSuccess(Response<LoginModel> response) {
				ProgressDialog.dismissProgress();
				ToastUtil.show(R.string.bind_success);
				ProfileActivity.startForUpdate(SetPasswordActivity.this, "PHONE_NUMBER");
			}

			@Override
			public void onFailure(Throwable error) {
				ProgressDialog.dismissProgress();
				if (error instanceof ResponseError) {
					SimpleLogger.log("setpwd", "register#onRequestFailure 绑定手机  " + error.getMessage());
					ToastUtil.show(error.getMessage());
				} else {
					// Failures that did not come from the server response show the generic
					// network-error string.
					ToastUtil.show(R.string.network_error);
				}
			}

			@Override
			public boolean isValid(Response<LoginModel> response) {
				return response == null ? false : response.isSuccess();
			}

		}).send();
	}

	/**
	 * Creates the account from the phone, verification code and password, and reuses the same
	 * callback pattern as the other two requests.
	 */
	private void register(String tele, String authCode, String password) {
		String url = ApiConfig.getHost() + "/user/register";
		Map<String, Object> params = new HashMap<>();
		params.put("tele", tele);
		params.put("authCode", authCode);
		params.put("password", password);
		Type mType = new TypeToken<Response<LoginModel>>() {
		}.getType();

		RequestBuilder2.create(url).method(Request.Method.POST).params(params).flag(true).type(mType).callback(new RequestBuilder2.RequestCallback<Response<LoginModel>>() {

			@Override
			public VolleyError createError(Response<LoginModel> response) {
				return new ResponseError(response);
			}

			@Override
			public void onStart(Request request) {
				ProgressDialog.showProgress(SetPasswordActivity.this);
			}

			@Override
			public void onSuccess(Response<LoginModel> response) {
				ProgressDialog.dismissProgress();
				ToastUtil.show(R.string.register_success_message);
				SimpleLogger.e("register#onRequestSuccess", response);
				// The login is saved before the main screen opens, so it starts with the new
				// session. RESULT_OK is set before finish() so that it reaches a caller that used
				// startForResult. The broadcast then sends the portrait-update action.
				LoginPresenter.saveLogin(response.getData());
				goToMainWithExtra("REGISTER_SUCCESS", response.getMsg());
				setResult(RESULT_OK);
				finish();
				sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.ACTION_UPDATE_PORTRAIT"));
			}

			@Override
			public void onFailure(Throwable error) {
				ProgressDialog.dismissProgress();
				if (error instanceof ResponseError) {
					SimpleLogger.log("setpwd", "register#onRequestFailure 注册  " + error.getMessage());
					ToastUtil.show(error.getMessage());
				} else {
					ToastUtil.show(R.string.network_error);
				}
			}

			@Override
			public boolean isValid(Response<LoginModel> response) {
				return response == null ? false : response.isSuccess();
			}

		}).send();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// from has already been set by parserIntent in onCreate. Value 2 gets the reset title; any
		// other value gets the set-password title.
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		if (from == 2) {
			mTitleBar.setTitle(R.string.reset_password);
		} else {
			mTitleBar.setTitle(R.string.set_password);
		}
		passwordInput = (EditText) findViewById(R.id.et_password);
		rePasswordInput = (EditText) findViewById(R.id.et_re_password);
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			// confirmButton is assigned further down this method, after both watchers are
			// attached, so it can still be null when one of them runs.
			@Override
			public void afterTextChanged(Editable arg0) {
				if (confirmButton != null) {
					confirmButton.setEnabled(isInputValid());
				}
			}

		});

		rePasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (confirmButton != null) {
					confirmButton.setEnabled(isInputValid());
				}
			}

		});

		eyeCheckBox = (CheckBox) findViewById(R.id.cb_eye);
		eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checked shows both fields as plain text; unchecked masks them again.
				if (isChecked) {
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					rePasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					rePasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				passwordInput.postInvalidate();
				// Moving the selection to the end keeps the cursor after the text once the
				// transformation has been swapped.
				passwordInput.setSelection(passwordInput.getText().length());
				rePasswordInput.postInvalidate();
				rePasswordInput.setSelection(rePasswordInput.getText().length());
			}

		});
		confirmButton = (Button) findViewById(R.id.confirm);
		// A from value outside 0 to 2 keeps the button text from the layout, and the click handler
		// below then does nothing.
		switch (from) {
		case 0:
			confirmButton.setText(R.string.reg);
			break;
		case 1:
			confirmButton.setText(R.string.commit_bind);
			break;
		case 2:
			confirmButton.setText(R.string.commit);
			break;
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every mode sends the first field's text; the second field serves only the match
				// check in isInputValid.
				if (from == 0) {
					register(phoneNumber, authCode, passwordInput.getText().toString());
				} else if (from == 2) {
					resetPassword(phoneNumber, authCode, passwordInput.getText().toString());
				} else if (from == 1) {
					bindPhone(phoneNumber, passwordInput.getText().toString());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are parsed before the views are built because the view setup reads from for
		// the title and the button text.
		parserIntent(getIntent());
		initData();
		initViews(LAYOUT_ID);
	}
	
	@Override
	public void parserIntent(Intent intent) {
		super.parserIntent(intent);
		// A missing FROM extra defaults to 0, which is register mode.
		from = intent.getByteExtra("FROM", (byte) 0);
		if (intent.hasExtra("PHONE_NUMBER")) {
			phoneNumber = intent.getStringExtra("PHONE_NUMBER");
		}
		if (intent.hasExtra("AUTH_CODE")) {
			authCode = intent.getStringExtra("AUTH_CODE");
		}
	}
}
