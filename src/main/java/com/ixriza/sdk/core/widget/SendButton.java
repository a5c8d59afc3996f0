/*
 * A button that pairs a text label with a spinning loading icon and can lock itself while a
 * request is in flight. Construction reads styled attributes, inflates the child layout into this
 * view, builds one endless rotation and pushes the attribute values through the public setters.
 * start() and stop() swap between the loading state and the idle state, guarded by isStart so
 * repeated calls do nothing. EditTexts added through addRelatedEditText share one watcher that
 * enables the button only when none of them is empty.
 */
package com.ixriza.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义动画加载按钮
 */
public class SendButton extends LinearLayout {

    /**
     * Set as this view's own tag in onCreate, so a parent can find any SendButton with
     * findViewWithTag.
     */
    public static final String VIEW_TAG = "send_button_tag";
    /**
     * 控制是否处于开始的状态
     */
    private boolean isStart = false;
    /**
     * 文字
     */
    private String text;
    /**
     * 加载时的文字
     */
    private String sendingText = null;
    /**
     * 默认文本
     */
    private String defaultText = null;
    /**
     * 文字颜色
     */
    private int textColor = 0xFFFF0000;
    /**
     * 文字的大小
     */
    private float textSize;

    /**
     * 加载控件
     */
    private ImageView imageView;
    /**
     * 加载的动画
     */
    private RotateAnimation rotateAnimation;
    /**
     * 文字控件
     */
    private TextView textView;
    /**
     * 文字是否为加粗
     */
    private boolean isBold;

    /**
     * 是否正好居中
     */
    private boolean isCenterInParent = false;

    /**
     * 自定义属性：加载动画图标与文字的距离
     */
    private int mDrawablePadding;

    /**
     * Held weakly so the button does not keep fields alive. Entries are never removed, and cleared
     * references are skipped when scanning.
     */
    private final List<WeakReference<EditText>> editTextList = new ArrayList<>();

    private static final int LOADING_DURATION = 1000;

    /**
     * Registers the shared watcher on the field. The button state is not re-evaluated here, only
     * on the field's next text change.
     */
    public void addRelatedEditText(EditText edt){
        if(edt == null){
            return;
        }
        editTextList.add(new WeakReference<>(edt));
        edt.addTextChangedListener(textWatcher);
    }

    /**
     * Recomputes the enabled state after every edit. For example, with two fields "a" and "",
     * typing in the first scans both, finds the empty one and disables the button.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // If the field that just changed is empty, the button is disabled without scanning the
            // others.
            if(TextUtils.isEmpty(text)){
                setEnabled(false);
            }else{
                for (WeakReference<EditText> editTextReference : editTextList) {
                    if(editTextReference == null){
                        continue;
                    }
                    EditText editText = editTextReference.get();
                    if(editText == null){
                        continue;
                    }
                    if(TextUtils.isEmpty(editText.getText().toString())){
                        setEnabled(false);
                        return;
                    }
                }
                // Reached only when every live related field has text; a loading button stays
                // locked until stop().
                setEnabled(!isStart);
            }
        }
    };

    public SendButton(Context context) {
        this(context, null);
    }

    public SendButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor funnels here, so attribute parsing and view setup run exactly once per
        // instance.
        onCreate(attrs);
    }

    private void onCreate(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.SendButtonStyle);
            // recycle() sits in finally so the TypedArray is returned even if a read throws. With
            // null attrs, every field keeps its default (null text, red, 0 size, 0 padding).
            try {
                textColor = typedArray.getColor(R.styleable.SendButtonStyle_buttonTextColor, textColor);
                text = typedArray.getString(R.styleable.SendButtonStyle_buttonText);
                // Read as whole pixels, which matches the COMPLEX_UNIT_PX unit used by
                // setTextSize.
                textSize = typedArray.getDimensionPixelSize(R.styleable.SendButtonStyle_buttonTextSize, 0);
                isBold = typedArray.getBoolean(R.styleable.SendButtonStyle_buttonTextIsBold, false);
                isCenterInParent = typedArray.getBoolean(R.styleable.SendButtonStyle_buttonLoadingCenter, false);
                mDrawablePadding = typedArray.getDimensionPixelSize(R.styleable.SendButtonStyle_buttonDrawablePadding, 10);
            } finally {
                typedArray.recycle();
            }
        }

        setGravity(Gravity.CENTER);
        // Must run before the findViewById calls below, because both child views come from this
        // layout.
        inflate(getContext(), R.layout.ixriza_animated_send_button, this);
        setTag(VIEW_TAG);

        imageView = findViewById(R.id.loading_iv);
        textView = findViewById(R.id.content_tv);

        // Pivots are at half of the icon's own width and height, so it spins in place. One turn
        // takes LOADING_DURATION ms, repeats forever and runs at constant speed.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(LOADING_DURATION);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The setters dereference textView and imageView, so they must follow the lookups above.
        setTextColor(textColor);
        setText(text);
        // Size 0 (none given) keeps the label's size from the layout.
        setTextSize(textSize > 0 ? textSize : textView.getTextSize());
        setTextBold(isBold);
        setLoadingDrawablePadding(mDrawablePadding);
        setLoadDrawableCenter(isCenterInParent);

    }

    /**
     * A null argument leaves the label unchanged at that transition. start() and stop() only
     * replace the text when the matching value is non-null.
     */
    public void customText(String sendingText, String defaultText){
        this.sendingText = sendingText;
        this.defaultText = defaultText;
    }

    public CharSequence getText(){
        return textView.getText();
    }

    /**
     * 加载图标中心显示，不显示文字
     *
     * @param isCenterInButton 是否居中显示
     */
    public void setLoadDrawableCenter(boolean isCenterInButton) {
        // Only stores the flag; it takes effect at the next start().
        this.isCenterInParent = isCenterInButton;
    }

    /**
     * 加载图标与文字的距离间隔
     *
     * @param pixels 间隔，单位像素
     */
    public void setLoadingDrawablePadding(int pixels) {
        // The cast relies on the icon's parent being this LinearLayout. The gap is applied as a
        // right margin on the icon.
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, pixels, 0);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * 设置加载的drawable
     */
    public void setLoadingImageResource(int resid){
        imageView.setImageResource(resid);
    }

    /**
     * 设置文字
     */
    public void setText(CharSequence charSequence){
        textView.setText(charSequence);
    }

    /**
     * 设置字体粗细
     */
    public void setTextBold(boolean isBold){
        this.isBold = isBold;
        textView.getPaint().setFakeBoldText(this.isBold);
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int colorid){
        textView.setTextColor(colorid);
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(float textSize){
        // The size is always taken as raw pixels, not sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 开始加载动画
     * start
     */
    public void start(){
        // The isStart guard makes a second start() a no-op, so the animation is not restarted.
        if(!isStart){
            setEnabled(false);
            isStart = !isStart;
            if (sendingText != null) {
                textView.setText(sendingText);
            }
            imageView.setVisibility(VISIBLE);
            imageView.startAnimation(rotateAnimation);
            // In centered mode, the label is removed from layout so the icon alone sits in the
            // middle.
            if(isCenterInParent){
                textView.setVisibility(View.GONE);
            }else{
                textView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 停止加载动画
     * stop
     */
    public void stop(){
        // Mirrors start(): re-enables (unless a related field was emptied meanwhile), restores the
        // label, stops the rotation and hides the icon.
        if(isStart){
            setEnabled(true);
            isStart = !isStart;
            for (WeakReference<EditText> editTextReference : editTextList) {
                EditText editText = editTextReference.get();
                if (editText != null && TextUtils.isEmpty(editText.getText().toString())) {
                    setEnabled(false);
                }
            }
            if (defaultText != null) {
                textView.setText(defaultText);
            }
            textView.setVisibility(VISIBLE);
            imageView.clearAnimation();
            imageView.setVisibility(GONE);
        }
    }

}
