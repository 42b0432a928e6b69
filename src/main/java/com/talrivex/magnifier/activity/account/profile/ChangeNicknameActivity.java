/*
 * Lets a user change their nickname once. When the session reports nick status 0, an edit box and
 * a Save title button are shown; otherwise the current nickname and its change time appear with a
 * warning. Save sends the token and trimmed nickname through HttpServiceHelper, whose reply
 * arrives on responseHandler. On code 200 the new nickname, status 1 and update date go into
 * UserSession and shared preferences, and the screen switches to the warning view.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.filter.MaxLengthFilter;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.MessageDialog;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeNicknameActivity extends BaseActivity {

    private static final int LAYOUT_RES = R.layout.activity_change_nickname;
    private TitleBar titleBar;
    private LinearLayout warningLayout;
    private LinearLayout changeLayout;
    private TextView nicknameText;
    private ImageView clearButton;
    private EditText nickEdit;
    private TextView changeTimeText;

    /**
     * Gate for the Save button. It only changes while titleBar is set, so it stays false once the
     * nickname has been changed.
     */
    private boolean saveEnabled = false;

    private HttpServiceHelper httpHelper = new HttpServiceHelper();

    /**
     * A message with what equal to 1 carries the response body as a String; any other what is
     * treated as a network error. Parse failures, such as parseInt throwing on a non-numeric code,
     * also show the network error and re-enable Save. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                ProgressDialog.dismissProgress();
                if (msg != null) {
                    if (msg.what == 1) {
                        String response = (String) msg.obj;
                        int code = Integer.parseInt(Util.getJsonValue(response, "code"));
                        String message = Util.getJsonValue(response, "msg");
                        String data = Util.getJsonValue(response, "data");
                        String nick = Util.getJsonValue(data, "nick");
                        String nickUpdateDate = Util.getJsonValue(data, "nickUpdateDate");

                        // A refusal from the server shows its msg next to the edit box and allows
                        // a retry.
                        if (code != 200) {
                            ToastUtil.showToastAt(message, nickEdit);
                            setSaveEnabled(true);
                        } else {
                            new MessageDialog.Builder(ChangeNicknameActivity.this).showMessage(message, getString(R.string.positive), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChangeNicknameActivity.this.finish();
                                }
                            });
                            warningLayout.setVisibility(View.VISIBLE);
                            changeLayout.setVisibility(View.INVISIBLE);
                            nicknameText.setText(nick);
                            changeTimeText.setText("修改时间：" + nickUpdateDate);
                            UserSession.getInstance().setNickName(nick);
                            UserSession.getInstance().setNickStatus(1);
                            UserSession.getInstance().setNickUpdateDate(nickUpdateDate);
                            // Persists the session values under sp_file_login, with the status
                            // stored as a string such as "1". commit writes synchronously.
                            SharedPreferences.Editor edit = getSharedPreferences("sp_file_login", MODE_PRIVATE).edit();
                            edit.putString("sp_nick_name", UserSession.getInstance().getNickName());
                            edit.putString("sp_nick_status", UserSession.getInstance().getNickStatus() + "");
                            edit.putString("sp_nick_update_date", UserSession.getInstance().getNickUpdateDate());
                            edit.commit();
                        }
                    } else {
                        ToastUtil.show(R.string.network_error);
                        setSaveEnabled(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(R.string.network_error);
                setSaveEnabled(true);
            }
            return false;
        }
    });

    private TitleBar.ButtonsClickListener rightClickListener = new TitleBar.ButtonsClickListener() {
        @Override
        public void onButtonClick(View view) {
            if (saveEnabled) {
                String nick = nickEdit.getText().toString().trim();
                submitNickname(nick);
            }
        }
    };


    private void bindViews() {
        warningLayout = (LinearLayout) findViewById(R.id.layout_warning);
        changeLayout = (LinearLayout) findViewById(R.id.layout_change);
        nicknameText = (TextView) findViewById(R.id.textview_nickname);
        changeTimeText = (TextView) findViewById(R.id.textview_change_time);
        clearButton = (ImageView) findViewById(R.id.imageView_clear);
        nickEdit = (EditText) findViewById(R.id.editText_nick);

        nicknameText.setText(UserSession.getInstance().getNickName());
        changeTimeText.setText("修改时间：" + UserSession.getInstance().getNickUpdateDate());

        // The Save button is only added in this branch; in the other branch titleBar stays null
        // and setSaveEnabled does nothing.
        if (UserSession.getInstance().getNickStatus() == 0) {
            //未修改过昵称，显示可编辑的昵称
            warningLayout.setVisibility(View.INVISIBLE);
            changeLayout.setVisibility(View.VISIBLE);

            titleBar = (TitleBar) findViewById(R.id.title_bar);
            titleBar.setRightText(R.string.save, rightClickListener);
            setSaveEnabled(false);

        } else {
            //已修改过昵称，显示警告信息
            warningLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.INVISIBLE);
        }


        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and disables saving.
                if(s.toString().length() == 0){
                    clearButton.setVisibility(View.INVISIBLE);
                    setSaveEnabled(false);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // Non-empty text enables Save only when Util.getTextLength gives at least 4.
                    // For example, a value measured as 3 keeps Save disabled.
                    if (Util.getTextLength(s.toString()) < 4) {
                        setSaveEnabled(false);
                        nickEdit.setMaxWidth(1);
                    } else {
                        setSaveEnabled(true);
                    }
                }
            }
        });

        // MaxLengthFilter with a limit of 16 caps what can be typed.
        nickEdit.setFilters(new InputFilter[]{new MaxLengthFilter(16)});
    }

    /**
     * 提交昵称的参数设置
     */
    private void submitNickname(String nick) {
        // When not logged in, a toast appears and no request is sent. Otherwise Save stays
        // disabled until the handler re-enables it on failure, which blocks duplicate submissions.
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtil.show(R.string.not_login_tip);
        } else {
            ProgressDialog.showProgress(this);
            setSaveEnabled(false);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
            params.add(new BasicNameValuePair("nick", nick));
            httpHelper.sendRequest("/user/user/updUserNick", params, responseHandler);
        }
    }

    private void setSaveEnabled(boolean enabled) {
        // Without a Save button this does nothing; when there is one, the text color shows whether
        // it is enabled.
        if (titleBar != null) {
            this.saveEnabled = enabled;
            titleBar.setRightTextColorRes(enabled ? R.color.color_white : R.color.color_text_3);
        }
    }

    /**
     * 清除昵称编辑框内容
     */
    public void clearListener(View view) {
        // Clearing the text also fires the watcher, which disables Save.
        nickEdit.setText("");
        clearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_RES);
        bindViews();
    }
}
