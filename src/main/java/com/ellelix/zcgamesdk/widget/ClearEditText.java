package com.ellelix.zcgamesdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ellelix.zcgamesdk.util.Util;

/**
 * EditText that shows a clear mark at its end while it is focused and not empty; tapping the mark
 * empties the text and calls {@link OnClearBtnClick}. The mark is the end/right compound drawable
 * from XML, or drawable zc_edit_clear when none is set. It sets no listeners on itself, so the
 * callers' touch, click and focus listeners stay free.
 */
public class ClearEditText extends EditText {

    public interface OnClearBtnClick {
        void onClick(View v);
    }

    private Drawable mClearDrawable;
    private OnClearBtnClick mOnClearBtnClick;
    /** The current gesture started on the clear icon, so the whole gesture belongs to the icon. */
    private boolean mClearPressed;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable[] relative = relativeDrawables();
        // The end drawable is preferred over the right one, so either XML attribute supplies the
        // mark.
        mClearDrawable = relative[2] != null ? relative[2] : getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            int id = Util.getIdByName(getContext(), "drawable", "zc_edit_clear");
            if (id != 0) {
                mClearDrawable = ContextCompat.getDrawable(getContext(), id);
            }
        }
        // A drawable from ContextCompat has empty bounds, and setCompoundDrawablesRelative draws
        // it at its bounds; without this it would take no space.
        if (mClearDrawable != null && mClearDrawable.getBounds().isEmpty()) {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // A new field is neither focused nor filled, so this removes an XML mark at once.
        updateClearIcon();
    }

    public void setOnClearBtnClick(OnClearBtnClick onClearBtnClick) {
        mOnClearBtnClick = onClearBtnClick;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Decided on DOWN only, and the gesture is consumed, so the EditText neither moves
                // the cursor nor starts a selection on the icon.
                mClearPressed = isClearShown() && isOnClearIcon(event);
                if (mClearPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mClearPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mClearPressed) {
                    mClearPressed = false;
                    // Lifting outside the icon cancels the clear, as with a button.
                    if (isClearShown() && isOnClearIcon(event)) {
                        // setText runs onTextChanged, which hides the icon before the callback
                        // runs.
                        setText("");
                        if (mOnClearBtnClick != null) {
                            mOnClearBtnClick.onClick(this);
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mClearPressed) {
                    mClearPressed = false;
                    // Consumed, since super never saw the DOWN of this gesture.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The icon shows only while the field is focused, focusable and not empty; it is placed at the
     * end and the other compound drawables are kept.
     */
    private void updateClearIcon() {
        // onTextChanged already runs from the EditText constructor, before init().
        if (mClearDrawable == null) {
            return;
        }
        // The isFocusable check hides the mark once the field is made non-focusable.
        boolean show = isFocused() && isFocusable() && length() > 0;
        Drawable[] relative = relativeDrawables();
        Drawable[] absolute = getCompoundDrawables();
        Drawable current = relative[2] != null ? relative[2] : absolute[2];
        Drawable wanted = show ? mClearDrawable : null;
        // Setting compound drawables requests a layout; returning early avoids one on every
        // keystroke.
        if (current == wanted) {
            return;
        }
        // Start, top and bottom come from whichever set holds them, so a drawable set either way
        // stays in place.
        Drawable startDrawable = relative[0] != null ? relative[0] : absolute[0];
        Drawable topDrawable = relative[1] != null ? relative[1] : absolute[1];
        Drawable bottomDrawable = relative[3] != null ? relative[3] : absolute[3];
        TextViewCompat.setCompoundDrawablesRelative(this, startDrawable, topDrawable, wanted, bottomDrawable);
    }

    /**
     * Start, top, end, bottom as set; below API 17 there are only left and right.
     */
    private Drawable[] relativeDrawables() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getCompoundDrawablesRelative();
        }
        return getCompoundDrawables();
    }

    private boolean isClearShown() {
        // Checks the end slot itself, so the hit test matches what is drawn.
        return mClearDrawable != null && isFocusable() && relativeDrawables()[2] == mClearDrawable;
    }

    private boolean isOnClearIcon(MotionEvent event) {
        float x = event.getX();
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // In RTL the end is on the left, so the hit area is the left padding, drawable and
            // drawable padding.
            return x <= getTotalPaddingLeft();
        }
        // getTotalPaddingRight covers the drawable, its padding and the view padding: the whole
        // strip right of the text.
        return x >= getWidth() - getTotalPaddingRight();
    }
}
