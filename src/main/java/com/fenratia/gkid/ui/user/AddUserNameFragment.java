/*
 * Drives the English-name step of the child profile form, keeping the shared childBean's English
 * name in step with the text field. findViews binds the views, focuses the field and calls
 * refreshViews, which restores any saved name or clears the field and raises the keyboard, then
 * sets a hint worded by gender. Each edit writes the text into childBean and calls
 * finishStep(false). The keyboard's Next action calls finishStep(true) only when the field holds
 * text. isCompleted reports whether a non-empty name is stored.
 */
package com.fenratia.gkid.ui.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.R;

/**
 * 添加或更新孩子资料--名字
 */
public class AddUserNameFragment extends AddUserBaseFragment {
    private EditText et_name;
    private TextView tv_select_name;

    @Override
    public final void findViews(View rootView) {
        super.findViews(rootView);
        et_name = rootView.findViewById(R.id.et_name);
        tv_select_name = rootView.findViewById(R.id.tv_select_name);

        // Focus is requested before refreshViews so that its showSoftInput call targets this
        // field.
        et_name.requestFocus();
        refreshViews();
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next on an empty field shows a toast and returns false, leaving the action
                    // unconsumed.
                    if (et_name.getText().length() > 0) {
                        finishStep(true);
                        return true;
                    }
                    Toast.makeText(getContext(), "请输入宝贝英文名", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return false;
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (childBean != null) {
                    // Edits are stored as typed with no trimming, so a lone space counts as a name
                    // for isCompleted.
                    childBean.setEnglish_name(s.toString());
                }
                // Every edit, including clearing the field, passes false; only the Next action
                // above passes true.
                finishStep(false);
            }
        });
    }

    private void refreshViews() {
        if (childBean == null) return;
        if (!TextUtils.isEmpty(childBean.getEnglish_name())) {
            et_name.setText(childBean.getEnglish_name());
            // Puts the cursor after the restored name so typing continues at its end.
            et_name.setSelection(et_name.getText().length());
        } else {
            et_name.setText("");
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_name, 0);
        }

        // Only "M" picks the boy wording; any other gender value, such as "F", gives the girl
        // wording.
        String text = String.format("没有英文名？选个%s名字", childBean.getGender().equals("M") ? "男孩" : "女孩");
        tv_select_name.setText(text);
    }


    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(childBean.getEnglish_name());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_user_name;
    }
}
