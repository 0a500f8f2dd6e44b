/*
 * Collects feedback text: the button checks that the field is not blank after trimming, shows a
 * thank-you toast and closes the screen. This code does not send the text anywhere.
 */
package com.example.zuizhongban.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.zuizhongban.R;

public class SuggestionActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sug);
        initView();
    }

    private void initView() {
        et = findViewById(R.id.et);
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                submit();
                break;
        }
    }

    private void submit(){
        // Whitespace-only input counts as empty and keeps the screen open.
        if (TextUtils.isEmpty(et.getText().toString().trim())){
            Toast.makeText(this,"请输入",Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this,"我们已收到，感谢您的反馈",Toast.LENGTH_SHORT).show();
        finish();
    }
}
