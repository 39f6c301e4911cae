package com.altenia.abappsBackup;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Links a Google account for Drive: the user picks it with the system's account picker and it is
 * stored in SessionDrive. Settings is then opened again so that it shows the account.
 */
public class AddDriveActivity extends AppCompatActivity {
    private static final int REQUEST_ACCOUNT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, null, null, null, null), REQUEST_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && data != null) {
            new SessionDrive(this).logInDrive(true, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            startActivity(new Intent(this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }
}
