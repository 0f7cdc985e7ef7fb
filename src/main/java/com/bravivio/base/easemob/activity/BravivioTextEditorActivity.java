/*
 * Shows one text for editing or just reading and, when editing, returns the final text. The title,
 * hint, starting text and edit flag all come from Intent extras. The text is delivered only when
 * OK is tapped, both as the activity result and as an EventBus event whose action is the class's
 * simple name.
 */
package com.bravivio.base.easemob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.base.easemob.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 文本编辑（如群公告）：EXTRA_TITLE 标题，EXTRA_HINT 提示，EXTRA_DEFAULT_VALUE 原有内容，
 * EXTRA_EDIT 为 false 时只读、没有确定按钮。点“确定”把内容作为 RESULT_CONTENT 交回
 * (setResult and an EventBus Intent named after this class).
 */
public class BravivioTextEditorActivity extends BravivioBaseSlidingActivity {

    private EditText etContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_easemob_activity_text_editor);
        setTitle(getIntent().getStringExtra("EXTRA_TITLE"));

        etContent = getView(R.id.android_base_etContent);
        etContent.setHint(getIntent().getStringExtra("EXTRA_HINT"));
        etContent.setText(getIntent().getStringExtra("EXTRA_DEFAULT_VALUE"));

        // Editing is the default. In read-only mode the field cannot take focus and the OK button
        // is hidden, so nothing is ever returned.
        if (getIntent().getBooleanExtra("EXTRA_EDIT", true)) {
            findViewById(R.id.android_base_btnOk).setOnClickListener(this);
        } else {
            etContent.setFocusable(false);
            findViewById(R.id.android_base_btnOk).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.android_base_btnOk) {
            Intent data = new Intent(BravivioTextEditorActivity.class.getSimpleName());
            // An empty field returns an empty string, not null.
            data.putExtra("RESULT_CONTENT", etContent.getText().toString());
            setResult(RESULT_OK, data);
            EventBus.getDefault().post(data);
            finish();
        }
    }
}
