/*
 * Builds styled text for views: a smaller, coloured suffix after plain text, a paragraph whose
 * numbers get their own colour and size, and a masked ID card number, plus a thin wrapper over
 * resource formatting. The methods keep no state and share only the NUMBER pattern.
 */
package com.miberio.magnifier.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextUtil {

    /** 文字中要突出的数字：整数、小数或时间(9:30) */
    private static final Pattern NUMBER = Pattern.compile("\\d+([.:：]\\d+)*");

    private TextUtil() {
    }

    /**
     * 字符串资源按参数格式化，同 Context.getString(res, args)
     */
    public static String getFormattedString(Context context, int formatRes, Object... args) {
        return context.getString(formatRes, args);
    }

    /**
     * text 后接 suffix，suffix 按 relativeSize 缩放并着色
     */
    public static SpannableString buildScaledSpan(String text, float relativeSize, int suffixColor, String suffix) {
        String head = text == null ? "" : text;
        String tail = suffix == null ? "" : suffix;
        // Null parts become empty strings, so the suffix always starts at head.length(). For
        // example, text "12" and suffix "%" put both spans over index 2 to 3.
        SpannableString span = new SpannableString(head + tail);
        int start = head.length();
        int end = start + tail.length();
        // An empty suffix would give a zero-length range, so no spans are set then.
        if (end > start) {
            span.setSpan(new RelativeSizeSpan(relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(suffixColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 整段文字为 textColor / textSizeSp，其中的数字为 numberColor / numberSizeSp
     */
    public static SpannableStringBuilder buildStyledText(String text, int textColor, int numberColor,
                                                         int textSizeSp, int numberSizeSp) {
        String value = text == null ? "" : text;
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        // The whole-text colour and size go on first, with INCLUSIVE_INCLUSIVE flags, so text
        // typed later at either end takes the base style. Each number match then gets its own
        // exclusive spans over the same characters.
        builder.setSpan(new ForegroundColorSpan(textColor), 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(textSizeSp, true), 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Matcher matcher = NUMBER.matcher(value);
        while (matcher.find()) {
            builder.setSpan(new ForegroundColorSpan(numberColor), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(numberSizeSp, true), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 身份证号只留前 4 位和后 4 位，中间用 * 代替
     */
    public static CharSequence hideIdCardNumber(String idCard) {
        // Null, and any ID of 8 characters or fewer, comes back unchanged. For an 18-character ID,
        // characters 0-3 and 14-17 stay and ten stars go between them.
        if (idCard == null || idCard.length() <= 8) {
            return idCard;
        }
        StringBuilder masked = new StringBuilder(idCard.substring(0, 4));
        for (int i = 4; i < idCard.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(idCard.substring(idCard.length() - 4)).toString();
    }
}
