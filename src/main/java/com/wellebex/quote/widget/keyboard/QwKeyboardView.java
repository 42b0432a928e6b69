/*
 * An on-screen keyboard with a number page and an alphabet page that types into whichever EditText
 * is set as its target. initView inflates the keyboard layout, stores the number page in slot 0 of
 * keyboardLayouts and wires its buttons. The alphabet page stays a ViewStub until showKeyboard
 * first asks for slot 1; createKeyboard then inflates it and its buttons are wired. One click
 * listener serves every button, and keyboardLayouts and currentIndex are the state the methods
 * share.
 */
package com.wellebex.quote.widget.keyboard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wellebex.quotewidget.R;

import java.util.ArrayList;

/**
 * num: 数字
 * eng: 字母
 *
 */
public class QwKeyboardView extends LinearLayout{

    /**
     * Receives all typed text. While it is null (before setTargetTextView), every append, delete
     * and clear is skipped.
     */
    private EditText targetTextView;
    private Button switchButton;
    private Context context;

    public static final int TYPE_NUMBER = 0;
    public static final int TYPE_ALPHABET = 1;

    /**
     * Set by the type-taking constructor and advanced by toggleMode. Calling showKeyboard directly
     * does not update it.
     */
    protected int currentIndex = 0;

    /**一共有键盘的类型的数量，目前暂时设置为2**/
    protected LinearLayout[] keyboardLayouts;
    /**
     * toggleMode indexes this by the page now shown, so the label names the other page: after
     * switching to 1 the button reads "123".
     */
    protected String[] modeLabels = new String[]{"abc", "123"};

    public QwKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QwKeyboardView(Context context, int type) {
        super(context);
        this.currentIndex = type;
        initView(context);
        // Only this constructor shows a page right away; the others leave the alphabet page
        // uninflated until showKeyboard is called.
        showKeyboard(this.currentIndex);
    }

    public QwKeyboardView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Ids are checked in order, and any Button whose id matches none of them types its own label,
     * so a key labelled "7" appends "7".
     */
    private View.OnClickListener keyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (R.id.keyboard_num_abc == viewId) {
                //数字键盘页点击abc切换成字母键盘
                showKeyboard(TYPE_ALPHABET);
            } else if (R.id.keyboard_eng_123_button == viewId) {
                //字母键盘页点击123切换成数字键盘
                showKeyboard(TYPE_NUMBER);
            } else if (R.id.keyboard_num_hide_button == viewId
                    || R.id.keyboard_eng_hide_button == viewId) {
                // Focus is cleared before hiding so the target is not left focused after the
                // keyboard goes away.
                if (null != targetTextView && targetTextView.isFocused()) {
                    targetTextView.clearFocus();
                }
                hide();
            } else if (R.id.keyboard_num_delete_button == viewId
                    || R.id.keyboard_eng_delete_button == viewId) {
                deleteLastChar();
            } else if (R.id.keyboard_num_enter_button == viewId
                    || R.id.keyboard_eng_enter_button == viewId) {
                onEnterPressed();
            } else if (R.id.keyboard_num_clear_button == viewId
                    || R.id.keyboard_eng_clear_button == viewId) {
                clearText();
            } else {
                if (v instanceof Button) {
                    // 往输入框中添加文字
                    Button btn = (Button) v;
                    appendText(btn.getText());
                }
            }
        }
    };

    private void appendText(CharSequence str) {
        if (null != targetTextView) {
            targetTextView.append(str);
        }
    }

    /**
     * Removes only the final character: with "12.5", length 4 deletes range [3,4) and leaves
     * "12.". An empty field is left unchanged.
     */
    private void deleteLastChar() {
        if (null != targetTextView) {
            Editable editable = targetTextView.getEditableText();
            int length = editable.length();
            if (length > 0) {
                editable.delete(length - 1, length);
            }
        }
    }

    private void clearText() {
        if (null != targetTextView) {
            Editable editable = targetTextView.getEditableText();
            editable.clear();
        }
    }

    /**
     * 回车事件，目前不做处理
     */
    private void onEnterPressed() {
    }

    private void setActionListener(LinearLayout parentLayout) {
        ArrayList<View> btns = findButtons(parentLayout);
        for (View btn : btns) {
            btn.setOnClickListener(keyClickListener);
        }
    }

    /**
     * Depth-first search that returns Buttons in child order, recursing into nested groups.
     * ViewGroups themselves are never added, and a null group yields an empty list.
     */
    ArrayList<View> findButtons(ViewGroup viewGroup) {
        ArrayList<View> resList = new ArrayList<View>();
        if (null == viewGroup) {
            return resList;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                ArrayList<View> tmp = findButtons((ViewGroup) child);
                resList.addAll(tmp);
            } else if (child instanceof Button) {
                resList.add(child);
            }
        }

        return resList;
    }

    void toggleMode() {
        // Alternates between 0 and 1: from 1, (1 + 1) % 2 gives 0.
        this.currentIndex = (currentIndex + 1) % 2;
        showKeyboard(this.currentIndex);
        this.switchButton.setText(modeLabels[this.currentIndex]);
        return;
    }

    public void showKeyboard(int typeIndex) {
        int length = this.keyboardLayouts.length;
        // For each slot, the requested page is created on first use or made visible, and every
        // other page that exists is set GONE. A page never loaded stays null.
        for (int i = 0; i < length; ++i) {
            LinearLayout curKeyboard = this.keyboardLayouts[i];
            if (typeIndex == i) {
                if (null == curKeyboard) {
                    curKeyboard = createKeyboard(typeIndex);
                    this.keyboardLayouts[i] = curKeyboard;
                    // Listeners are attached only when a page is created, so later shows reuse
                    // them instead of adding them again.
                    setActionListener(curKeyboard);
                } else if (curKeyboard.getVisibility() != View.VISIBLE) {
                    curKeyboard.setVisibility(View.VISIBLE);
                }
            } else {
                // 隐藏的键盘中的INDEX一定不是目标的index，所以键盘可能已经存在，也可能为空(没有加载过)，如果是null，则不用作任何操作
                if (null != curKeyboard && curKeyboard.getVisibility() != View.GONE) {
                    curKeyboard.setVisibility(View.GONE);
                }
            }
        }
        return;
    }

    //inflate 过程相当于去读取 xml 文件变成 node 并加入到父容器中并显示出来
    //最终都会调用 View 的构造函数（因为子 View 必然有父容器来管理）
    void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.keyboard, this);

        // One slot per TYPE constant. Slot 1 stays null until the alphabet page is first shown.
        this.keyboardLayouts = new LinearLayout[2];
        this.keyboardLayouts[TYPE_NUMBER] = (LinearLayout) findViewById(R.id.number_keyboard);
        setActionListener(this.keyboardLayouts[TYPE_NUMBER]);
        // The number keyboard's "abc" key switches modes; toggleMode labels it.
        this.switchButton = (Button) findViewById(R.id.keyboard_num_abc);

        return;
    }

    //创建一个对应类型（数字/字母）的键盘并加入到键盘主布局中
    LinearLayout createKeyboard(int type) {
        // Only the alphabet page is built lazily. Inflating the stub puts the keyboard_alphabet
        // layout in its place, which is then found by id. Other types return null because the
        // number page already exists from initView.
        LinearLayout keyboard = null;
        switch (type) {
            case TYPE_ALPHABET:
                ViewStub engStub = (ViewStub) findViewById(R.id.alphabet_stub);
                engStub.inflate();
                keyboard = (LinearLayout) findViewById(R.id.keyboard_alphabet);
                break;
            case TYPE_NUMBER:
            default:
                break;
        }

        return keyboard;
    }

    public void hide() {
        // Hides the whole view, both pages included, without changing which page is selected.
        this.setVisibility(GONE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public EditText getTargetTextView() {
        return targetTextView;
    }

    public void setTargetTextView(EditText targetTextView) {
        this.targetTextView = targetTextView;
    }
}
