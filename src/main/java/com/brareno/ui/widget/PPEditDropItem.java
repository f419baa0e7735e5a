/*
 * Compound input view around an AutoCompleteTextView with a dropdown arrow and two alternative
 * delete icons. It inflates pp_widget_editdropitem, reads label, hint and text size from XML
 * attributes, styles the suggestion dropdown, and keeps an EditStatus in step with the text. Which
 * delete icon appears after typing depends on whether the arrow is visible. The arrow opens the
 * dropdown only when UIHelper.isHideKeyboard returns false for this view's window. The enable
 * flag, toggled by setEnable and setDisable, decides whether typing reveals a delete icon. No
 * adapter is set here, so suggestions come from callers through getAutoCompleteTextView.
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
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPEditDropItem extends RelativeLayout {
    EditStatus status;
    TextView label;
    AutoCompleteTextView edit;
    RelativeLayout editLayout;
    ImageView iv_del;
    ImageView iv_del2;

    ImageView iv_ok;
    ImageView iv_no;

    ProgressBar loading;
    /**
     * Kept for the UIHelper.isHideKeyboard call in the arrow listener.
     */
    Context ctx;

    /**
     * Still true when the constructor body runs, since field initializers run first; afterwards
     * only setEnable and setDisable change it.
     */
    boolean enable = true; // 활성화여부.
    ImageView arrow_down;

    public PPEditDropItem(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.ctx = ctx;
        LayoutInflater.from(ctx).inflate(R.layout.pp_widget_editdropitem, this, true);

        // Layout around the text field; its background is swapped on focus changes.
        editLayout = (RelativeLayout) findViewById(R.id.pp_editdropitem_layout);

        String text = Utility.getString(getResources(), attrs, "text");
        String hint = Utility.getString(getResources(), attrs, "hint");
        String textSize = Utility.getString(getResources(), attrs, "textSize");
        setFocusable(false);

        label = (TextView) findViewById(R.id.diag_tv1);
        edit = (AutoCompleteTextView) findViewById(R.id.diag_auto_tv1);
        iv_del = (ImageView) findViewById(R.id.diag_iv_delete);
        iv_del2 = (ImageView) findViewById(R.id.diag_iv_delete2);

        iv_ok = (ImageView) findViewById(R.id.diag_iv_check_ok);
        iv_no = (ImageView) findViewById(R.id.diag_iv_check_no);
        arrow_down = (ImageView) findViewById(R.id.diag_arrow_down);
        loading = (ProgressBar) findViewById(R.id.pp_edit_prog);
        status = EditStatus.EMPTY;

        // label은 텍스트가 없으면 제거한다.
        if(text!=null && text.length() >= 1) {
            label.setText(text);
            label.setVisibility(View.VISIBLE);
        } else {
            // The removed label stays referenced, so getLabel returns a detached view.
            removeView(label);
        }

        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edit.setHint(hint);

        // Drops the last two characters as the unit and applies the rest as sp: "16sp" gives 16. A
        // value under two characters, or a non-numeric remainder, throws here.
        if(textSize != null) {
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
        }

        // The offset is in pixels, so the list is drawn 4 pixels higher than its default position
        // just below the field.
        edit.setDropDownVerticalOffset(-4);// 드롭다운 위치 조정
        // Uses the same drawable as the unfocused field frame.
        edit.setDropDownBackgroundResource(R.drawable.pp_edititem_bg_normal);
        Utility.setGlobalFont(edit);

        // enable is always true at this point, so both delete listeners are attached and stay
        // attached after setDisable.
        if(enable) {

            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing fires the watcher, which sets status to EMPTY; the icon hides
                    // itself because the watcher's empty branch leaves the icons alone.
                    edit.setText("");
                    iv_del.setVisibility(View.INVISIBLE);
                }
            });

            iv_del2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit.setText("");
                    iv_del2.setVisibility(View.INVISIBLE);
                }
            });
        }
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
                // Empty text only updates status; the delete icons are hidden solely by their own
                // click handlers.
                if(s.length() < 1) {
                    setStatus(EditStatus.EMPTY);
                } else {
                    setStatus(EditStatus.NON_EMPTY);
                    if(enable) {
                        // 활성화 경우 장제삭제버튼 on
                        if(arrow_down.getVisibility() == View.VISIBLE) {
                            iv_del.setVisibility(View.VISIBLE);
                        } else {
                            iv_del2.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

        });

        // EditText에 포커스 갔을때 backgroud 바뀌도록(layout[펜삭제버튼] 영역을 같이 처리)
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    editLayout.setBackgroundResource(R.drawable.pp_edititem_bg_focused);
                } else {
                    editLayout.setBackgroundResource(R.drawable.pp_edititem_bg_normal);
                }

            }
        });

        // drop box selector
        arrow_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dropdown opens only when UIHelper.isHideKeyboard returns false for this
                // view's window token.
                if(!UIHelper.isHideKeyboard(ctx, PPEditDropItem.this.getWindowToken()))
                    edit.showDropDown();
            }
        });
    }

    public class DefaultOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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

    public void setStatus(EditStatus status) {
        this.status = status;
    }

    // Edit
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

    public ImageView getIconArrow() {
        return arrow_down;
    }

    public ProgressBar getLoading() {
        return loading;
    }

    public String getEditVal() {
        return edit.getEditableText().toString();
    }

    /**
     * Changes only the flag and the field's enabled and clickable state; the delete listeners set
     * in the constructor stay attached.
     */
    public void setEnable() {
        enable = true;
        edit.setEnabled(true);
        edit.setClickable(true);
    }

    public void setDisable() {
        enable = false;
        edit.setEnabled(false);
        edit.setClickable(false);
    }

    /**
     * 드롭다운에서 계정을 선택하면 지정한 뷰로 포커스를 이동한다.
     * 
     * @param nextView
     */
    public void selectedNextFocus(final View nextView) {
        // AutoCompleteTextView holds one item click listener, so each call replaces the previous
        // target view.
        edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nextView.requestFocus();
            }
        });
    }

    /**
     * Same object as getEdit, typed as AutoCompleteTextView for adapter and dropdown calls.
     */
    public AutoCompleteTextView getAutoCompleteTextView() {
        return edit;
    }

    /**
     * box 활성화 시킨다.
     */
    public void showDropDown() {
	// Unlike the arrow, this opens the dropdown without checking the keyboard.
	edit.showDropDown();
    }
}
