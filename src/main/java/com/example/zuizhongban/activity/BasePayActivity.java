/*
 * Abstract base that fixes three Alipay outcome callbacks for each paying screen to implement and
 * makes every subclass its own click listener. It never calls the callbacks itself.
 */
package com.example.zuizhongban.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.zuizhongban.bean.PayResult;

/**
 * Base of the screens that pay with Alipay.
 */
public abstract class BasePayActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract void alipayConfirm(PayResult payResult);

    protected abstract void alipayFail(PayResult payResult);

    protected abstract void alipaySuccess(PayResult payResult);
}
