/*
 * Shows the entry login screen and gates it on a privacy consent checkbox. Consent is stored in
 * shared preferences under FIRST_READ_PRIVATE, as "1" when ticked and empty otherwise. Tapping the
 * checkbox area flips the icon and rewrites that key, and onResume copies the key back into the
 * icon. Submitting with the icon unticked opens the privacy page instead of LoginAccountActivity.
 * Two seconds after creation, the privacy page also opens by itself if no consent is stored.
 */
package com.elvelia.bottle.biz.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.elvelia.bottle.GlobalPrivateActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;

import java.util.Calendar;

public class LoginUiActivity extends AppCompatActivity {
    private Context mContext;
    private StatusDialogManager mManager;

    /**
     * Both pages are opened through GlobalPrivateActivity with a timestamp appended as a query
     * string.
     */
    private String privateUrl = "https://www.app.example/privacy.html";
    private String serviceUrl = "https://www.app.example/service.html";

    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.privateBtn)
    View privateBtn;
    @BindView(R.id.serviceBtn)
    View serviceBtn;
    @BindView(R.id.privateImage)
    View privateImage;
    @BindView(R.id.privateImageIcon)
    ImageView privateImageIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_login_ui);
        ButterKnife.bind(this);
        mContext = this;

        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration(1500)
                .create();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!privateImageIcon.isSelected()) {
                    toPrivate();
                    return;
                }
                Intent it = new Intent(LoginUiActivity.this, LoginAccountActivity.class);
                startActivity(it);
                // The entry screen is finished, so going back from the account screen does not
                // return here.
                finish();
            }
        });
        privateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPrivate();
            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toService();
            }
        });
        privateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the flipped old one; the preference is written right after so
                // it always matches the icon.
                privateImageIcon.setSelected(!privateImageIcon.isSelected());

                if(privateImageIcon.isSelected()) {
                    SPUtils.getInstance().put("FIRST_READ_PRIVATE", "1");
                }else{
                    SPUtils.getInstance().put("FIRST_READ_PRIVATE", "");
                }
            }
        });

        // Runs two seconds after creation. If the box was ticked within that time the stored value
        // is "1" and nothing opens; otherwise the icon is cleared and the privacy page is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String isRead = SPUtils.getInstance().getString("FIRST_READ_PRIVATE", "");
                if(isRead.isEmpty()) {
                    privateImageIcon.setSelected(false);
                    toPrivate();
                }else{
                    privateImageIcon.setSelected(true);
                }
            }
        }, 2000);
    }

    /**
     * Opens the privacy page with the current time in milliseconds as the query, e.g.
     * privacy.html?123456, so each call passes a different URL; NEW_TASK is set on the intent.
     */
    public void toPrivate() {
        Intent i = new Intent(mContext, GlobalPrivateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("url", privateUrl + "?" + Calendar.getInstance().getTimeInMillis());
        startActivity(i);
    }
    /**
     * Same as toPrivate but with the service terms URL.
     */
    public void toService() {
        Intent i = new Intent(mContext, GlobalPrivateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("url", serviceUrl + "?" + Calendar.getInstance().getTimeInMillis());
        startActivity(i);
    }

    /**
     * Re-reads the stored consent each time the screen comes back to the front, e.g. after the
     * privacy page closes, so the icon follows the preference rather than its earlier view state.
     */
    @Override
    protected void onResume(){
        super.onResume();
        String isRead = SPUtils.getInstance().getString("FIRST_READ_PRIVATE", "");
        if(isRead.isEmpty()) {
            privateImageIcon.setSelected(false);
        }else{
            privateImageIcon.setSelected(true);
        }
    }
}
