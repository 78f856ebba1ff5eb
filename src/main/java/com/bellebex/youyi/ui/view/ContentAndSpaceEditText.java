/*
 * A single-line EditText that groups the entered characters with spaces according to contentType,
 * which comes from an XML attribute or setContentType. On each change, the watcher strips spaces
 * and rebuilds the string with a space wherever needsSpaceAt says. It writes the result back with
 * itself detached, then places the cursor. getTextWithoutSpace returns the value without those
 * spaces.
 */
package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bellebex.youyi.R;

public class ContentAndSpaceEditText extends EditText {

    private int contentType;

    public ContentAndSpaceEditText(final Context context) {
        this(context, null);
    }

    public ContentAndSpaceEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ContentAndSpaceEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(final Context context, final AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContentAndSpaceEditText, 0, 0);
        // Styleable attribute index 0, defaulting to type 0.
        contentType = typedArray.getInt(0, 0);
        typedArray.recycle();
        applyFilters();
        setSingleLine();
        addTextChangedListener(textWatcher);
    }

    /**
     * Applies the content filters to the {@link EditText}.
     */
    private void applyFilters() {
        // Length limits count spaces. Type 0 yields 3-4-4 groups, e.g. "138 1234 5678", which is
        // 11 digits plus 2 spaces = 13. Type 1 yields groups of 4: 19 digits plus 4 spaces = 23.
        // Type 2 yields 6-4-4… and keeps the current input type, so letters are allowed. Other
        // values change nothing.
        if (contentType == 0) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)}); //手机号
        } else if (contentType == 1) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});  //银行卡
        } else if(contentType ==2)
        {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)}); //可以使英文但必须加长度
        }
    }

    /**
     * Existing text is not reformatted until the next edit. Switching to type 2 keeps whatever
     * input type was set before, since that branch sets only the length.
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
        applyFilters();
    }

    /**
     * 拿空格真实值
     */
    public String getTextWithoutSpace() {
        // This strips every space, including any the user typed.
        return super.getText().toString().replace(" ", "");
    }

    /**
     * 是否在当前位置插空格
     *
     * @param index 位置 注意：这里是已经插完空格之后的点位
     */
    private boolean needsSpaceAt(final int index) {
        // The index is a 1-based position in the formatted text. The watcher asks about character
        // i's successor as i + 2 + spaces so far.
        if (contentType == 0) {
            return isPhoneGapAt(index);
        } else if (contentType == 1) {
            return isEvery5thGapAt(index);
        } else if (contentType == 2){
            return isBankCardGapAt(index);
        }
        return false;
    }

    /**
     * 手机号 第4位开始 每五位之后
     */
    private boolean isPhoneGapAt(final int index) {
        if (index < 4) {
            return false;
        } else if (index == 4) {
            return true;
        } else if ((index + 1) % 5 == 0) {
            return true;
        }
        return false;
    }

    /**
     * 每五位之后是空格
     */
    private boolean isEvery5thGapAt(final int index) {
        return index % 5 == 0;
    }

    /**
     * 第7位开始 每五位之后
     */
    private boolean isBankCardGapAt(final int index) {
        if (index <= 6) {
            return false;
        } else if (index == 7) {
            return true;
        } else if ((index - 2) % 5 == 0) {
            return true;
        }
        return false;
    }

    /**
     * TextWatcher 完成输入完成之后改变光标位置和加上空格
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // Nothing to do here
        }

        @Override
        public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
            if (sequence == null) {
                return;
            }
            // Whether the change happened before the end of the text.
            final boolean cursorAtTheEnd = (start + count) < sequence.length();

            // For edits at the end, reformatting happens only when the new length lands on a gap.
            // In type 0, typing the fourth digit gives length 4, so "1234" becomes "123 4".
            final boolean cursorAtSpecialPoint = !cursorAtTheEnd && needsSpaceAt(sequence.length());  // 光标当前是不是刚好插了一个空格并在此位置

            if (cursorAtTheEnd || cursorAtSpecialPoint) {
                String source = sequence.toString().replace(" ", "");  // 完成输入没有空格的字符串
                int space = 0;  // 已插入空格数量
                final StringBuilder stringBuilder = new StringBuilder(); // 插完空格后的文字
                for (int i = 0; i < source.length(); i++) {
                    stringBuilder.append(source.substring(i, i + 1));
                    // With type 0, i = 2 checks position 4, so a space follows the third
                    // character.
                    if (needsSpaceAt(i + 2 + space)) {  // 再下一个char的index是不是要插入空格
                        space++;
                        stringBuilder.append(" ");
                    }
                }

                // The listener is detached so that setText does not re-enter onTextChanged and
                // reformat recursively.
                removeTextChangedListener(textWatcher);
                setText(stringBuilder);
                int newCursorPosition = stringBuilder.length();

                // A single-character edit in the middle keeps the cursor near the edit. Pastes or
                // multi-character input jump to the end.
                if (cursorAtTheEnd && count <= 1) {  //这里是用于识别一次输入多个数字时候的情况
                    if (cursorAtTheEnd) {
                        // A count of 0 means characters were removed.
                        if (count == 0) {  // 删除
                            // The cursor was before the deleted character: move the cursor
                            // backward by 1 extra position to account for the deleted character.
                            if (needsSpaceAt(start)) {
                                newCursorPosition = (start - 1 <= 0 ? 0 : start - 1);  //不要出现负数
                            } else {  // deleting any other char
                                newCursorPosition = (start > stringBuilder.length() ? stringBuilder.length() : start);  // 正向删除范围不能大于实际字符长度
                            }
                        } else {
                            // Insertion of at least one char.
                            if (needsSpaceAt(start + count)) {  //这里是在输入数字的时候选择插入到点位
                                // An insertion that lands on a gap moves the cursor past the new
                                // space, clamped to the text length.
                                newCursorPosition = (start + count + 1 >= stringBuilder.length() ? stringBuilder.length() : start + count + 1);
                            } else {
                                newCursorPosition = start + count;
                            }
                        }
                    }
                } else {  // quickly input
                    newCursorPosition = stringBuilder.length(); // end of string
                }
                // The cursor is set while the listener is still detached, then the listener is
                // reattached for the next edit.
                setSelection(newCursorPosition);
                addTextChangedListener(textWatcher);
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Nothing to do here
        }
    };
}
