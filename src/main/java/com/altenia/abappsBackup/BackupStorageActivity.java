package com.altenia.abappsBackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.altenia.abappsBackup.sdCard.SdCardUtility;

/**
 * Lets the user keep backups in internal storage or on the SD card. The card is reached through
 * the document tree that the user grants, whose Uri is kept in SharedPreferenceUri.
 */
public class BackupStorageActivity extends AppCompatActivity {
    private static final int REQUEST_SD_TREE = 42;

    private SharedPreferenceStorage sharedPreferenceStorage;
    private SharedPreferenceUri sharedPreferenceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_storage);
        sharedPreferenceStorage = new SharedPreferenceStorage(this);
        sharedPreferenceUri = new SharedPreferenceUri(this);

        findViewById(R.id.btnInternal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferenceStorage.change("internal");
                finish();
            }
        });

        findViewById(R.id.btnSdCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SdCardUtility.isSdExist()) {
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SD_TREE);
                } else {
                    Toast.makeText(BackupStorageActivity.this, "No Sd Card found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SD_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sharedPreferenceUri.createUriDIR(treeUri.toString(), null, null, treeUri.toString(), null);
            sharedPreferenceStorage.change("removable");
            finish();
        }
    }
}
