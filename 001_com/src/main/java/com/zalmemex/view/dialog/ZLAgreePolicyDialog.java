/*
 * Builds an agreement dialog entirely in code from an entity: a bold centred title, then a scroll
 * area holding the content text and a row of buttons. Listed substrings of the content are shown
 * in red and made tappable, and a tap reports the item's list index and text to the content
 * listener. Each button text becomes an equal-width button. Texts also listed as special get a red
 * background and white text; the others get a white background and black text. Releasing a touch
 * inside a button reports its index and text to the button listener. Both listeners are read at
 * event time, so they may be set any time before the dialog is tapped.
 */
package com.zalmemex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmemex.view.entities.ZLAgreePolicyEntity;
import com.zalmemex.view.listeners.ZLAgreePolicyBtnListener;
import com.zalmemex.view.listeners.ZLAgreePolicyContentListener;
import com.zalmemex.view.utils.ZLAgreePolicyLog;

import java.util.List;

public class ZLAgreePolicyDialog extends Dialog {
    private static final String className = ZLAgreePolicyDialog.class.getName();
    private final ZLAgreePolicyEntity mZLAgreePolicyEntity;
    private ZLAgreePolicyBtnListener mZLAgreePolicyBtnListener;
    private ZLAgreePolicyContentListener mZLAgreePolicyContentListener;

    public ZLAgreePolicyDialog(Context context, ZLAgreePolicyEntity entity) {
        super(context);
        mZLAgreePolicyEntity = entity;
    }

    public void setZLAgreePolicyBtnListener(ZLAgreePolicyBtnListener listener) {
        mZLAgreePolicyBtnListener = listener;
    }

    public void setZLAgreePolicyContentListener(ZLAgreePolicyContentListener listener) {
        mZLAgreePolicyContentListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which initView calls. With a null entity, the
        // dialog is shown with no content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mZLAgreePolicyEntity == null) {
            ZLAgreePolicyLog.e(className, "mZLAgreePolicyEntity is null");
            return;
        }
        initView();
    }

    private void initView() {

        // LinearLayout  全局根节点
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding and margin values given as bare numbers are raw pixels, not dp.
        rootLayout.setPadding(20, 60, 20, 30);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setLayoutParams(layoutParams);

        // title
        TextView titleView = new TextView(getContext());
        titleView.setText(mZLAgreePolicyEntity.getTitle());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // content
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = 30;
        contentParams.bottomMargin = 40;
        TextView contentView = new TextView(getContext());
        String content = mZLAgreePolicyEntity.getContent();
        List<String> enableClickContent = mZLAgreePolicyEntity.getEnableClickContent();
        // A null or empty content, or a null clickable list, shows plain text with no links.
        if (TextUtils.isEmpty(content) || enableClickContent == null) {
            contentView.setText(mZLAgreePolicyEntity.getContent());
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            for (int i = 0; i < enableClickContent.size(); i++) {
                String clickContentItem = enableClickContent.get(i);
                // Only the first occurrence is linked. For content "see Terms, Terms" with item
                // "Terms", only the first "Terms" is red and tappable.
                int index = content.indexOf(clickContentItem);
                if (index < 0) {
                    // 正文中不包含该可点击文本
                    continue;
                }
                // This is the position in the clickable list, not in the content, and it is
                // captured per span.
                final int clickContentItemIndex = i;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);// 去掉默认的下划线
                    }

                    @Override
                    public void onClick(View view) {
                        if (mZLAgreePolicyContentListener != null) {
                            mZLAgreePolicyContentListener.onContentListen(clickContentItemIndex, clickContentItem);
                        }
                    }
                }, index, index + clickContentItem.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // 渲染前景色
                builder.setSpan(new ForegroundColorSpan(Color.RED), index, index + clickContentItem.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Without LinkMovementMethod, the ClickableSpans would still show red but would not
            // receive taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(builder);
        }
        contentView.setPadding(10, 0, 10, 0);// 设置 content 左右内间距
        contentView.setTextColor(Color.BLACK);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setLayoutParams(contentParams);


        // 按钮容器
        int buttonRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonRowHeight);
        layoutParams.gravity = Gravity.CENTER;
        LinearLayout buttonRowLayout = new LinearLayout(getContext());
        buttonRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowLayout.setLayoutParams(buttonLayoutParams);

        // With a null button list the row stays empty but still takes its 50 dp height.
        if (mZLAgreePolicyEntity.getButtonText() != null) {
            List<String> specialButtonText = mZLAgreePolicyEntity.getSpecialButtonText();
            for (int i = 0; i < mZLAgreePolicyEntity.getButtonText().size(); i++) {
                final String btnText = mZLAgreePolicyEntity.getButtonText().get(i);

                // 按钮
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                btnLayoutParams.leftMargin = 10;
                btnLayoutParams.rightMargin = 10;
                btnLayoutParams.weight = 1;
                GradientDrawable normalGradientDrawable = new GradientDrawable();
                GradientDrawable pressGradientDrawable = new GradientDrawable();
                // Matching is by exact string equality, so every button whose text equals a
                // special entry is styled red.
                if (specialButtonText != null && specialButtonText.contains(btnText)) {
                    // 按钮背景为红色
                    normalGradientDrawable.setColor(Color.RED);
                    pressGradientDrawable.setColor(Color.parseColor("#880000"));
                } else {
                    normalGradientDrawable.setColor(Color.WHITE);
                    pressGradientDrawable.setColor(Color.parseColor("#555555"));
                }
                normalGradientDrawable.setCornerRadius(5.0f);
                pressGradientDrawable.setCornerRadius(5.0f);
                normalGradientDrawable.setStroke(1, Color.GRAY);
                pressGradientDrawable.setStroke(1, Color.GRAY);
                final Button button = new Button(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(normalGradientDrawable);
                if (specialButtonText != null && specialButtonText.contains(btnText)) {
                    button.setTextColor(Color.WHITE);
                } else {
                    button.setTextColor(Color.BLACK);
                }
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                button.setText(btnText);
                final int btnIndex = i;
                // Returning false leaves the Button's own touch handling in place. The listener
                // fires on ACTION_UP from here rather than through a click listener.
                button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                button.setBackground(pressGradientDrawable);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                button.setBackground(normalGradientDrawable);
                                break;
                            case MotionEvent.ACTION_UP:
                                button.setBackground(normalGradientDrawable);
                                // The touch coordinates are relative to the button, so a release
                                // counts only if 0 ≤ x < width and 0 ≤ y < height. Dragging off
                                // before release restores the background but reports nothing.
                                if (mZLAgreePolicyBtnListener != null && event.getX() >= 0 && event.getY() >= 0
                                        && event.getX() < v.getWidth() && event.getY() < v.getHeight()) {
                                    mZLAgreePolicyBtnListener.onBtnListen(btnIndex, btnText);
                                }
                                break;
                        }
                        return false;
                    }
                });
                buttonRowLayout.addView(button, btnLayoutParams);
            }
        }

        // Content and buttons scroll together, so long text pushes the buttons down while the
        // title stays fixed above.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // Converts 40 dp to pixels for the current density.
        int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getContext().getResources().getDisplayMetrics());
        scrollView.setPadding(0, 0, 0, bottomPadding);
        LinearLayout scrollRootLayout = new LinearLayout(getContext());
        scrollRootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams scrollRootLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollRootLayout.setLayoutParams(scrollRootLayoutLP);
        scrollRootLayout.addView(contentView);
        scrollRootLayout.addView(buttonRowLayout);
        scrollView.addView(scrollRootLayout);

        rootLayout.addView(titleView);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }
}
