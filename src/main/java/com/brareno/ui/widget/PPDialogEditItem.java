/*
 * Compound input view that inflates pp_diag_edititem into itself and takes its label text, hint
 * and text size from XML attributes. A TextWatcher keeps an EditStatus in step with the EditText.
 * Callers reach the check icons, progress bar and EditText through the getters. Within this class,
 * status is read only by DefaultOnClickListener, which clears non-empty text.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * PP 에서 쓰는 common 컴포넌트 : customEdit
 */
public class PPDialogEditItem extends RelativeLayout {

    TextView label;
    EditText edit;

    ImageView iv_ok;
    ImageView iv_no;

    ProgressBar loading;
    /**
     * Starts as EMPTY; the watcher only ever sets EMPTY or NON_EMPTY, so ERROR and OK arise only
     * from setStatus calls.
     */
    EditStatus status;

    public PPDialogEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.pp_diag_edititem, this, true);

        String text = Utility.getString(getResources(), attrs, "text");
        String hint = Utility.getString(getResources(), attrs, "hint");
        String textSize = Utility.getString(getResources(), attrs, "textSize");
        // The container itself does not take focus; taps on it are forwarded to the EditText by
        // the click listener below.
        setFocusable(false);

        label = (TextView) findViewById(R.id.diag_tv1);
        edit = (EditText) findViewById(R.id.diag_et1);
        iv_ok = (ImageView) findViewById(R.id.diag_iv_check_ok);
        iv_no = (ImageView) findViewById(R.id.diag_iv_check_no);
        loading = (ProgressBar) findViewById(R.id.pp_edit_prog);
        status = EditStatus.EMPTY;

        // label은 텍스트가 없으면 제거한다.
        if(text!=null && text.length() >= 1) {
            label.setText(text);
            label.setVisibility(View.VISIBLE);
        } else {
            // The field still refers to the removed label, so getLabel returns a view that is no
            // longer on screen.
            removeView(label);
        }
        edit.setHint(hint);

        if(textSize != null) {
            // The last two characters are dropped as the unit and the rest is applied as sp:
            // "16sp" becomes 16. A value under two characters, or a non-numeric remainder, throws
            // during construction.
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
        }

        // Keeps the keyboard from switching to the full-screen extract editor, for instance in
        // landscape.
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // label 클릭시 ep1 autofocus 되도록
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.requestFocus();
            }
        });

        // edit 값 변경되면 status 변경
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for programmatic setText, so clearing through DefaultOnClickListener
                // returns status to EMPTY.
                if(s.length() < 1) {
                    setStatus(EditStatus.EMPTY);
                } else {
                    setStatus(EditStatus.NON_EMPTY);
                }
            }

        });
    }

    public class DefaultOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only NON_EMPTY text is cleared; an ERROR or OK status set by a caller leaves the
            // text untouched.
            switch(status) {
                case NON_EMPTY:
                    edit.setText("");
                    break;
                default:
                    break;
            }
        }

    }

    enum EditStatus {
        EMPTY(R.drawable.pp_diag_edititem_icon_blank), NON_EMPTY(R.drawable.pp_diag_edititem_icon_blank), ERROR(
                R.drawable.pp_diag_edititem_icon_blank),

        OK(R.drawable.pp_diag_edititem_icon_blank);

        int resId; // 이미지.

        EditStatus(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Only records the value; no icon or other view is updated here.
     */
    public void setStatus(EditStatus status) {
        this.status = status;
    }

    public EditText getEdit() {
        return edit;
    }

    public TextView getLabel() {
        return label;
    }

    public ImageView getIconOK() {
        return iv_ok;
    }

    public ImageView getIconNO() {
        return iv_no;
    }

    public ProgressBar getLoading() {
        return loading;
    }

    /**
     * Returns the current text as a String, "" when the field is empty.
     */
    public String getEditVal() {
        return edit.getEditableText().toString();
    }
}
