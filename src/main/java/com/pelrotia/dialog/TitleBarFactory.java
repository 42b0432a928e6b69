/*
 * Builds a horizontal title bar view in code: a clickable icon on the left, a title that takes all
 * remaining width, and an invisible copy of the icon on the right, all on a solid background. The
 * left icon closes the hosting screen only when the given context is an Activity. Both colors
 * arrive as strings and go through Color.parseColor, so callers must pass a format it accepts,
 * such as "#RRGGBB", or the call throws IllegalArgumentException.
 */
package com.pelrotia.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.util.DPUtil;
import com.pelrotia.util.SMBase64Util;

public class TitleBarFactory {

    public static View createTitleBar(final Context context, String pTitle, String pTextColor, String pBgColor) {
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);

        ImageView leftV = new ImageView(context);
        // The icon bitmap is built at runtime by SMBase64Util.stringtoBitmap from an embedded
        // Base64 string, not loaded from app resources.
        leftV.setImageBitmap(SMBase64Util.stringtoBitmap("iVBORw0KGgoAAAANSUhEUgAAABgAAAArCAYAAABimUj7AAAABGdBTUEAALGPC/xhBQAAACBjSFJNAAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAABmJLR0QAAAAAAAD5Q7t/AAAACXBIWXMAAAsSAAALEgHS3X78AAABxElEQVRYw63XP4jOcRzA8e9zl+t6Lj11OZEbbrikMGBQMhyLKNNZMCmxMSkm4QZmJcOVh5FBUQYmlCKDG5SEgZR/hfJcOXe9DPeTz32z+XynZ3q9n35/Pt/vr5TkhRbOYx7dbHwZrvm75jPxNu5Yus5l4cN4VOEnsvBRPA/wAg5l4evwNuCz2JuFb8XngH/D9ix8F3oBf4+NWfh+zAX8Jcay8OPVk/IUIxlwC1MVfg/LM/B+TFf4dQxk4IO4WeEX0Z+Bd3C/wk//N9zgq/CsejuPZuHjeB3wOezLwjfhY8C/Y2cWvqMB/6xP2JyFT+JnwN9gPAufwK+Az2B1Ct4E4kbxAJ00vAksNPhXDKXipZS+Ukqv+T1UStmQHSi4Ei5RD3uyAyvwqnprj2RHRvC4mjtTaGVG2rhVRa6mjOUQ6celf2ws6Y/uySoyg9HsyAFLN/d3sk4OITJRDcC86Roi65t/H/eHg9mRNdUOB6eyIx3crSKXZRwAQmQA3SpyG+3MSAtnq8gTrMy+ZIfDqGfxoLA2O7IbP0LkC7ZlR7bgQ4jMYjI7MoYX1cg/lh0ZxsPq5p/JjgziRgjkfSeHSB8uWDwKdX8DsY+c2UYbu38AAAAASUVORK5CYII="));
        leftV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain Context, such as an application context, has no screen to finish, so the
                // click does nothing in that case.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // A fixed 30dp square with 8dp above and below and 15dp on each side, so each icon slot is
        // 60dp wide and the bar is about 46dp tall unless the title text is taller.
        LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(DPUtil.Dp2Px(context, 30),
                DPUtil.Dp2Px(context, 30));
        leftLp.topMargin = DPUtil.Dp2Px(context, 8);
        leftLp.bottomMargin = DPUtil.Dp2Px(context, 8);
        leftLp.leftMargin = DPUtil.Dp2Px(context, 15);
        leftLp.rightMargin = DPUtil.Dp2Px(context, 15);
        titleBar.addView(leftV, leftLp);

        TextView title = new TextView(context);
        title.setText(pTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(Color.parseColor(pTextColor));
        // Zero width with weight 1 gives the title all the width left after the two 60dp icon
        // slots, so CENTER_HORIZONTAL places the text at the middle of the whole bar.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.weight = 1;
        titleBar.addView(title, titleLp);

        // invisible placeholder on the right keeps the title centered
        ImageView rightV = new ImageView(context);
        rightV.setScaleType(ImageView.ScaleType.FIT_XY);
        rightV.setImageBitmap(SMBase64Util.stringtoBitmap("iVBORw0KGgoAAAANSUhEUgAAABgAAAArCAYAAABimUj7AAAABGdBTUEAALGPC/xhBQAAACBjSFJNAAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAABmJLR0QAAAAAAAD5Q7t/AAAACXBIWXMAAAsSAAALEgHS3X78AAABxElEQVRYw63XP4jOcRzA8e9zl+t6Lj11OZEbbrikMGBQMhyLKNNZMCmxMSkm4QZmJcOVh5FBUQYmlCKDG5SEgZR/hfJcOXe9DPeTz32z+XynZ3q9n35/Pt/vr5TkhRbOYx7dbHwZrvm75jPxNu5Yus5l4cN4VOEnsvBRPA/wAg5l4evwNuCz2JuFb8XngH/D9ix8F3oBf4+NWfh+zAX8Jcay8OPVk/IUIxlwC1MVfg/LM/B+TFf4dQxk4IO4WeEX0Z+Bd3C/wk//N9zgq/CsejuPZuHjeB3wOezLwjfhY8C/Y2cWvqMB/6xP2JyFT+JnwN9gPAufwK+Az2B1Ct4E4kbxAJ00vAksNPhXDKXipZS+Ukqv+T1UStmQHSi4Ei5RD3uyAyvwqnprj2RHRvC4mjtTaGVG2rhVRa6mjOUQ6celf2ws6Y/uySoyg9HsyAFLN/d3sk4OITJRDcC86Roi65t/H/eHg9mRNdUOB6eyIx3crSKXZRwAQmQA3SpyG+3MSAtnq8gTrMy+ZIfDqGfxoLA2O7IbP0LkC7ZlR7bgQ4jMYjI7MoYX1cg/lh0ZxsPq5p/JjgziRgjkfSeHSB8uWDwKdX8DsY+c2UYbu38AAAAASUVORK5CYII="));
        // INVISIBLE rather than GONE keeps the 60dp slot reserved; a GONE view would hand that
        // width to the title and push its text 30dp right of the bar's center.
        rightV.setVisibility(View.INVISIBLE);
        // Sharing leftLp gives the placeholder exactly the left icon's size and margins, which is
        // what makes the two sides balance.
        titleBar.addView(rightV, leftLp);

        titleBar.setBackgroundColor(Color.parseColor(pBgColor));
        return titleBar;
    }
}
