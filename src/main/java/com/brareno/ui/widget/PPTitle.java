/*
 * A title bar view that inflates pp_widget_title into itself, styles the title text, and sets it
 * from the android:text attribute in layout XML. The right and left buttons are looked up by id on
 * each call. Null or empty right button text hides that button.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPTitle extends LinearLayout {

    public PPTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inf = LayoutInflater.from(context);
        inf.inflate(R.layout.pp_widget_title, this);

        TextView textView = (TextView) findViewById(R.id.pp_title_text);
        // The text appearance is set in code from the pp_diag_title style, not from the layout.
        textView.setTextAppearance(context, R.style.pp_diag_title);

        // The android namespace, so the title reads the standard text attribute from the XML tag.
        String namespace = "http://schemas.android.com/apk/res/android";

        // first try to load resource
        int resource = attrs.getAttributeResourceValue(namespace, "text", -1);
        // A resource reference such as @string/x is used first. Otherwise the raw attribute value
        // is used, which is null when the tag has no text.
        String text = (resource == -1) ? attrs.getAttributeValue(namespace, "text") : getResources().getString(resource);
        textView.setText(text);
    }

    public void setButtonText(String buttonText) {
        Button btn = (Button) findViewById(R.id.pp_right_button);
        if (buttonText == null || buttonText.length() == 0) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(buttonText);
        }
    }

    public Button getButton(){
      return (Button) findViewById(R.id.pp_right_button);
    }

    public Button getLeftButton() { return (Button) findViewById(R.id.pp_left_button); }

    public void setButtonClickListener(View.OnClickListener click) {
        Button btn = (Button) findViewById(R.id.pp_right_button);
        btn.setOnClickListener(click);
    }

    public void setLeftButtonClickListener(View.OnClickListener click) {
        Button btn = (Button) findViewById(R.id.pp_left_button);
        btn.setOnClickListener(click);
    }


    public void setText(String title) {
        TextView titleTv = (TextView) findViewById(R.id.pp_title_text);
        titleTv.setText(title);
    }
}
