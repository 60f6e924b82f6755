/*
 * Shows the signed-in user's nickname and picture, taken from a LoginInfo passed in the
 * "loginInfo" Intent extra, under a title bar.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.fasteastnews.R;

/**
 * The signed-in user's page opened from the Mine page's avatar: the picture and nickname of the
 * Serializable extra "loginInfo".
 */
public class PersonageCentreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personage_centre);
        ((TitleBar) findViewById(R.id.titlebar)).setTitelText(getString(R.string.fm_personage_centre));
        // The cast expects the extra to be a LoginInfo; when the extra is absent, the name and
        // picture keep their layout defaults.
        LoginInfo loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        if (loginInfo != null) {
            ((TextView) findViewById(R.id.tv_nickname)).setText(loginInfo.getNickname());
            // Loading the picture is left to AccountManager, which receives both the target view
            // and the login info.
            AccountManager.getInstance(this).loadUserImage((ImageView) findViewById(R.id.iv_user_image), loginInfo);
        }
    }
}
