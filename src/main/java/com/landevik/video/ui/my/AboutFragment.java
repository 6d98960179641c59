/*
 * Builds the about screen. It shows a formatted version string and turns two text views into
 * underlined links. One click handler serves all three tappable views: the back icon calls
 * playDefaultAnim, and either link packs a URL and a title into a Bundle, then opens FaqFragment
 * through MEContainerCharmingActivity.
 */
package com.landevik.video.ui.my;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.video.ui.BaseMeFragment;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.video.charming.R;

import common.ui.statusbar.StatusBarUtils;

public class AboutFragment extends BaseMeFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the layout's root element are
        // not applied from a parent here.
        return inflater.inflate(R.layout.meet_my_about_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.setColor(containerActivity, Color.LTGRAY);
        ((TextView)view.findViewById(R.id.tv_version)).setText(getString(R.string.meet_version_format, "1.0.0"));
        TextView policy = view.findViewById(R.id.tv_policy);
        // setFlags replaces every flag on the paint, so the result is exactly underline plus
        // anti-aliasing, and any flag set earlier on this paint is dropped.
        policy.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG );
        policy.setOnClickListener(this);
        TextView service = view.findViewById(R.id.tv_terms_service);
        service.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG );
        service.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            playDefaultAnim();
        }else {
            Bundle bundle = new Bundle();
            // The keys url and page_title must match what FaqFragment.onCreate reads; a mismatch
            // leaves that page with its empty defaults.
            if (v.getId() == R.id.tv_policy) {
                bundle.putString("url", "https://app.example/legal/privacy-policy.html");
                bundle.putString("page_title", getString(R.string.meet_privacy_policy));
            } else if (v.getId() == R.id.tv_terms_service) {
                bundle.putString("url", "https://app.example/legal/user-agreement.html");
                bundle.putString("page_title", getString(R.string.meet_terms_of_service));
            } else {
                // Any other id launches nothing, so no Bundle without a URL reaches the container.
                return;
            }
            MEContainerCharmingActivity.start(getActivity(), FaqFragment.class,bundle);
        }
    }
}
