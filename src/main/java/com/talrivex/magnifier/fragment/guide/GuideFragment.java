/*
 * Shows a guide image and two text lines whose content may be set before or after the view exists.
 * Each setter stores its values in fields and touches the views only once they are found.
 * onViewCreated finds the views and then replays the stored values through the same setters.
 */
package com.talrivex.magnifier.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.wenen.miberio.lib_xandroid.ui.OnResponseListener;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.DisplayUtil;

public class GuideFragment extends BaseFragment implements OnResponseListener {


    private ImageView guideImage;
    private TextView guideSpeedText;
    private TextView speedGuideText;
    private int imageResId;
    private boolean imageWeighted;
    private int guideSpeedValue;
    private int speedGuideValue;

    /**
     * Both ints reach TextView.setText(int), which reads them as string resource ids, so valid ids
     * must be set before the view is created; otherwise onViewCreated passes the default 0, which
     * is not a resource id.
     */
    public void setSpeedText(int guideSpeed, int speedGuide) {
        this.guideSpeedValue = guideSpeed;
        this.speedGuideValue = speedGuide;

        if (guideSpeedText != null && speedGuideText != null) {
            guideSpeedText.setText(guideSpeed);
            speedGuideText.setText(speedGuide);
        }
    }

    /**
     * When weighted, the image gets LinearLayout params copied from its current ones, with weight
     * 2 and a left margin of 8 dp converted to pixels; unweighted calls leave the params
     * unchanged. A resId of 0 leaves the image without a drawable.
     */
    public void setGuideImage(int resId, boolean weighted) {
        this.imageResId = resId;
        this.imageWeighted = weighted;
        if (guideImage != null) {
            if (weighted) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(guideImage.getLayoutParams());
                param.weight = 2f;
                param.setMargins((int) DisplayUtil.dpToPx(8), 0, 0, 0);
                guideImage.setLayoutParams(param);
            }
            guideImage.setImageResource(resId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        guideImage = (ImageView) getView().findViewById(R.id.iv_guide);
        guideSpeedText = (TextView) getView().findViewById(R.id.tv_guide_speed);
        speedGuideText = (TextView) getView().findViewById(R.id.tv_speed_guide);
        setGuideImage(this.imageResId, this.imageWeighted);
        setSpeedText(guideSpeedValue, speedGuideValue);
    }

    @Override
    public <SV extends XDTO> SV onResponse(SV sv) {
        return null;
    }
}
