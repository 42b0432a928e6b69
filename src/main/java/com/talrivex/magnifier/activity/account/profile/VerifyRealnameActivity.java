/*
 * Collects a name and an 18-character ID card number, submits them for real-name verification and
 * shows the stored result. Edits to the two fields drive the clear icons, the confirm button and a
 * spaced preview of the ID. submitAuth posts the form through HttpServiceHelper, and the reply is
 * handled on userHandler. On code 200 the returned values go into UserSession, the screen flips to
 * the result layout, and it then either opens BankCardManagerActivity or finishes. onCreate must
 * run bindViews, bindListeners and initStatus in that order: the listeners use the bound views,
 * and initStatus relies on the watchers reacting to pre-filled text.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.Util;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VerifyRealnameActivity extends BaseActivity {
    
    private ImageView            mRealnameClearImageView;
    private ImageView            mIdClearImageView;
    private EditText             mRealnameEditText;
    private EditText             mIdEditText;
    private TextView             mRealnameTextView;
    private TextView             mIdTextView;
    private LinearLayout         mResultLayout;
    private LinearLayout         mVerifyLayout;
    private LinearLayout         mIdTipLayout;
    /**
     * Sends the verification request and posts the server reply to userHandler; one instance is
     * reused for every submit.
     */
    private HttpServiceHelper    mHttpHelper       = new HttpServiceHelper();
    private TextView             mTipTextView;
    private Button               mConfirmBtn;
    /**
     * Request code for the bank card screen; onActivityResult reacts only to this code.
     */
    protected static final int   REQUEST_CODE_BANK = 0;
    private TextView             mTvTipsAbove;
    private TextView             mtvTipsBellow;
    
    /**
     * Intent key under which start stores the caller's action value; this class writes it but
     * never reads it back.
     */
    public static final String   USER_ACTION_EXTRA = "EXTRA_USER_ACTION";
    
    private static final int     LAYOUT            = R.layout.activity_verify_realname;
    /**
     * True while mTipTextView is attached to mIdTipLayout. The ID watcher uses it to add the view
     * once and to detach it only when the field empties, since adding a view that already has a
     * parent throws.
     */
    private boolean              isTipShowed       = false;

    /**
     * Receives the outcome of submitAuth's request. It dismisses the progress dialog and
     * re-enables confirm before looking at the message, so a failed or unparseable reply never
     * leaves the button locked.
     */
    private Handler              userHandler       = new Handler(new Handler.Callback() {
                                                       @Override
                                                       public boolean handleMessage(Message msg) {
                                                           try {
                                                               ProgressDialog.dismissProgress();
                                                               mConfirmBtn.setEnabled(true);
                                                               if (null != msg) {
                                                                   switch (msg.what) {
                                                                   
                                                                   // what 1 carries the response body as a JSON string
                                                                   // in obj; any other what value is treated as a
                                                                   // network failure.
                                                                   case 1:
                                                                       String result = (String) msg.obj;
                                                                       
                                                                       // A missing or non-numeric code makes parseInt
                                                                       // throw; the catch below only prints the trace, so
                                                                       // no toast appears in that case.
                                                                       int code = Integer.parseInt(Util.getJsonValue(result, "code"));
                                                                       String info = Util.getJsonValue(result, "msg");
                                                                       mConfirmBtn.setEnabled(true);
                                                                       if (code == 200) {
                                                                           String data = Util.getJsonValue(result, "data");
                                                                           String realName = Util.getJsonValue(data, "realName");
                                                                           String idCard = Util.getJsonValue(data, "idCard");
                                                                           
                                                                           // The returned realName is stored through
                                                                           // setSessionId and idCard through setRealName. The
                                                                           // result views, bindViews and initStatus read them
                                                                           // back through the same getters, so the pairing must
                                                                           // stay consistent across all of them.
                                                                           UserSession.getInstance().setSessionId(realName);
                                                                           UserSession.getInstance().setRealName(idCard);
                                                                           
                                                                           mResultLayout.setVisibility(View.VISIBLE);
                                                                           mVerifyLayout.setVisibility(View.INVISIBLE);
                                                                           mRealnameTextView.setText(UserSession.getInstance()
                                                                                   .getSessionId());
                                                                           mIdTextView.setText(UserSession.getInstance()
                                                                                   .getRealName());
                                                                           
                                                                           // start always puts EXTRA_BANK_STATU, so the
                                                                           // toast-and-finish branch is reached only when the
                                                                           // activity is launched by another Intent without
                                                                           // that extra.
                                                                           if (getIntent() != null
                                                                                   && getIntent()
                                                                                           .hasExtra("EXTRA_BANK_STATU")) {
                                                                               // A value of "1" keeps the user on the result
                                                                               // layout; any other value opens the bank card
                                                                               // screen.
                                                                               if (!getIntent()
                                                                                       .getStringExtra("EXTRA_BANK_STATU")
                                                                                       .equals("1")) {
                                                                                   // Reuses this activity's own Intent with its target
                                                                                   // class switched, so every incoming extra, including
                                                                                   // action and status, is forwarded unchanged.
                                                                                   Intent intent = getIntent();
                                                                                   intent.setClass(VerifyRealnameActivity.this,
                                                                                           BankCardManagerActivity.class);
                                                                                   intent.putExtra("EXTRA_BANK_STATU",
                                                                                           getIntent().getStringExtra(
                                                                                                   "EXTRA_BANK_STATU"));
                                                                                   // The outcome comes back in onActivityResult, which
                                                                                   // hands it to this screen's caller and closes.
                                                                                   startActivityForResult(intent,
                                                                                           REQUEST_CODE_BANK);
                                                                               }
                                                                           } else {
                                                                               ToastUtil.show(info);
                                                                               finish();
                                                                           }
                                                                       } else {
                                                                           ToastUtil.show(info);
                                                                       }
                                                                       break;
                                                                   
                                                                   default:
                                                                       ToastUtil.show(R.string.network_error);
                                                                       break;
                                                                   }
                                                               }
                                                           } catch (Exception e) {
                                                               e.printStackTrace();
                                                           }
                                                           // Returning false lets the Handler's own
                                                           // handleMessage run after this callback.
                                                           return false;
                                                       }
                                                   });
    
    /**
     * Inserts a space after the 6th and after the 14th character for the preview; text of 6 or
     * fewer characters is returned unchanged. For example "1234567890" becomes "123456 7890", and
     * "123456789012345678" becomes "123456 78901234 5678".
     */
    private String formatIdCard(String text) {
        int length = text.length();
        if (length > 6) {
            if (length <= 14) {
                text = text.substring(0, 6) + " " + text.substring(6);
            } else {
                text = text.substring(0, 6) + " " + text.substring(6, 14) + " " + text.substring(14);
            }
        }
        return text;
    }
    
    /**
     * Looks up every view from the layout and hides both clear icons. It also builds the orange
     * preview TextView in code, which stays detached until the ID watcher adds it. The result
     * labels are pre-filled from UserSession when values are present.
     */
    private void bindViews() {
        mRealnameTextView = (TextView) findViewById(R.id.textview_realname);
        mIdTextView = (TextView) findViewById(R.id.textview_id);
        mRealnameEditText = (EditText) findViewById(R.id.edittext_realname);
        mIdEditText = (EditText) findViewById(R.id.edittext_id);
        mRealnameClearImageView = (ImageView) findViewById(R.id.imageview_realname_clear);
        mIdClearImageView = (ImageView) findViewById(R.id.imageview_id_clear);
        mVerifyLayout = (LinearLayout) findViewById(R.id.layout_verify);
        mIdTipLayout = (LinearLayout) findViewById(R.id.layout_id_tip);
        mResultLayout = (LinearLayout) findViewById(R.id.layout_result);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mTvTipsAbove = (TextView) findViewById(R.id.tv_tips_above);
        mtvTipsBellow = (TextView) findViewById(R.id.tv_tips_bellow);
        
        mRealnameClearImageView.setVisibility(View.INVISIBLE);
        mIdClearImageView.setVisibility(View.INVISIBLE);
        
        mTipTextView = new TextView(this);
        mTipTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTipTextView.setTextColor(getResources().getColor(R.color.color_orange));
        mTipTextView.setPadding(10, 15, 10, 15);
        mTipTextView.setTextSize(24);
        if (!TextUtils.isEmpty(UserSession.getInstance().getSessionId())) {
            mRealnameTextView.setText(UserSession.getInstance().getSessionId());
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().getRealName())) {
            mIdTextView.setText(UserSession.getInstance().getRealName());
        }
        
    }
    
    /**
     * status and buttonStatus are stored as strings because initStatus and the reply handler
     * compare them with "1" and "2" as strings.
     */
    public static void start(Context context, int action, int status,int buttonStatus) {
        Intent intent = new Intent(context, VerifyRealnameActivity.class);
        intent.putExtra(USER_ACTION_EXTRA, action);
        intent.putExtra("status", "" + status);
        intent.putExtra("EXTRA_BANK_STATU", "" + buttonStatus);
        context.startActivity(intent);
    }
    
    /**
     * Chooses the starting layout from the status extra. "1" shows the stored result, "2" shows
     * the form pre-filled from UserSession, and any other value, including a missing extra, shows
     * an empty form.
     */
    private void initStatus() {
        String status = getIntent().getStringExtra("status");
        if (!TextUtils.isEmpty(status) && status.equals("1")) {
            mResultLayout.setVisibility(View.VISIBLE);
            mVerifyLayout.setVisibility(View.INVISIBLE);
            mRealnameTextView.setText(UserSession.getInstance().getSessionId());
            mIdTextView.setText(UserSession.getInstance().getRealName());
        } else {
            if (!TextUtils.isEmpty(status) && status.equals("2")) {
                // The name is set before the ID, so that when the ID watcher fires on the next
                // setText it already sees a non-empty name and can enable confirm for an
                // 18-character ID.
                mRealnameEditText.setText(UserSession.getInstance().getSessionId());
                mIdEditText.requestFocus();
                mIdEditText.setText(UserSession.getInstance().getRealName());
                // Places the cursor at the end of the pre-filled ID.
                mIdEditText.setSelection(UserSession.getInstance().getRealName().length());
            }
            // GONE here, unlike the INVISIBLE used for the form elsewhere, so the hidden result
            // layout takes no space.
            mResultLayout.setVisibility(View.GONE);
            mVerifyLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void bindListeners() {
        
        mRealnameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The name clear icon follows the text, hidden when empty and shown otherwise; the
                // confirm button is not recalculated here.
                if (s.toString().length() == 0) {
                    mRealnameClearImageView.setVisibility(View.INVISIBLE);
                } else {
                    mRealnameClearImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        
        mRealnameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A clear icon shows only while its field has focus and holds text, so only the
                // focused field offers clearing.
                if (hasFocus) {
                    if (mRealnameEditText.getText().toString().length() == 0) {
                        mRealnameClearImageView.setVisibility(View.INVISIBLE);
                    } else {
                        mRealnameClearImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRealnameClearImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        mIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the ID hides its clear icon and detaches the preview; the confirm
                // button keeps its previous state in this branch.
                if (s.toString().length() == 0) {
                    mIdClearImageView.setVisibility(View.INVISIBLE);
                    mIdTipLayout.removeView(mTipTextView);
                    isTipShowed = false;
                } else {
                    mIdClearImageView.setVisibility(View.VISIBLE);
                    // Confirm is enabled only for exactly 18 characters with a non-empty name; 17
                    // or 19 characters disable it.
                    if (18 == s.length() && mRealnameEditText.length() > 0) {
                        mConfirmBtn.setEnabled(true);
                    } else {
                        mConfirmBtn.setEnabled(false);
                    }
                    if (!isTipShowed) {
                        mIdTipLayout.addView(mTipTextView);
                        isTipShowed = true;
                    }
                    // The preview is refreshed on every non-empty edit using formatIdCard's
                    // spacing.
                    mTipTextView.setText(formatIdCard(s.toString()));
                }
            }
        });
        mIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mIdEditText.getText().toString().length() == 0) {
                        mIdClearImageView.setVisibility(View.INVISIBLE);
                    } else {
                        mIdClearImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIdClearImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    
    /**
     * 提交实名认证
     */
    private void submitAuth() {
        ProgressDialog.showProgress(this);
        // Disabled to block a second submit until userHandler re-enables it when the reply
        // arrives.
        mConfirmBtn.setEnabled(false);
        List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
        values.add(new BasicNameValuePair("token", UserSession.getInstance().getToken()));
        // Both fields are sent exactly as typed, without trimming.
        values.add(new BasicNameValuePair("realName", mRealnameEditText.getText().toString()));
        values.add(new BasicNameValuePair("idCard", mIdEditText.getText().toString()));
        mHttpHelper.sendRequest("/user/user/authUser", values, userHandler);
    }
    
    /**
     * Click handler shared by both clear icons, choosing the field by view id; setting empty text
     * also fires that field's watcher.
     */
    public void clearListener(View v) {
        if (v.getId() == R.id.imageview_realname_clear) {
            mRealnameEditText.setText("");
            mRealnameClearImageView.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.imageview_id_clear) {
            mIdEditText.setText("");
            mIdClearImageView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Click handler for confirm. Input checks rely on the enabled state the ID watcher sets on the
     * button.
     */
    public void confirmListener(View v) {
        submitAuth();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        bindViews();
        bindListeners();
        initStatus();
    }
    
    /**
     * Forwards the bank card screen's result code to this screen's caller and finishes, so the
     * caller sees the outcome of the whole verify-then-bank flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BANK) {
            setResult(resultCode);
            finish();
        }
    }
}
