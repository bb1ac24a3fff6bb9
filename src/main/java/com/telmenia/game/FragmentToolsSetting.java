/*
 * Builds the settings page, which shows a user number and a version string and has three tappable
 * items. createView reads the service and privacy URLs from app config into fields before any
 * click can happen. It then inflates the layout, fills the labels, and gives the three image items
 * click handlers: two pass a URL to openUrl and one starts ActivityFeedback. The event, refresh
 * and reward hooks are empty.
 */
package com.telmenia.game;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import lib.sdk.util.AppInfo;
import lib.sdk.util.AppUtils;

// 设置页
public class FragmentToolsSetting extends FragmentBase {
    /**
     * Filled from config in createView. The click handlers read these fields at click time.
     */
    private String privacyUrl = "";
    private String serviceUrl = "";

    //--------------------------------------------------------------------------------------
    private void openUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        // An ACTION_VIEW intent lets the system choose an app that can show this URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    //--------------------------------------------------------------------------------------
    @Override
    protected View createView() {
        Log.e("问题分析", "FragmentMain initView");
        privacyUrl = AppUtils.getConfig(context, "privacyUrl");
        serviceUrl = AppUtils.getConfig(context, "serviceUrl");

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_tools_setting, null, false);

        String version = AppUtils.getVersionName(context);
        int code = AppUtils.getVersionCode(context);
        int build = AppInfo.getBuildCode();
        TextView userIdLabel = rootView.findViewById(R.id.tools_setting_userid);
        TextView versionLabel = rootView.findViewById(R.id.tools_setting_version);
        // %06d pads GameManager.userType to six digits, so 42 is shown as "用户ID:000042".
        userIdLabel.setText(String.format("用户ID:%06d", GameManager.userType));
        // Joins the version name, the version code and the build code with dots.
        versionLabel.setText(String.format("%s.%d.%d", version, code, build));

        ImageView serviceItem = rootView.findViewById(R.id.tools_setting_item1);
        ImageView feedbackItem = rootView.findViewById(R.id.tools_setting_item2);
        ImageView privacyItem = rootView.findViewById(R.id.tools_setting_item3);
        serviceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(serviceUrl);
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityFeedback.class);
                startActivity(intent);
            }
        });
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(privacyUrl);
            }
        });
        return rootView;
    }

    @Override
    protected void  handleEvent(EventMessage msg) {
    }

    //--------------------------------------------------------------------------------------
    @Override
    protected void refreshView() {
    }

    @Override
    protected void checkRewards(){
    }

    //--------------------------------------------------------------------------------------

}
