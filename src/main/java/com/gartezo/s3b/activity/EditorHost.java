/*
 * Edit screen for the host that HostList has selected. It fills two fields from
 * HostList.sel_HostInfo. On confirm it writes the trimmed name and number back into that same
 * object, persists it through the shared database helper and returns RESULT_Editor with an
 * "edditor" flag so HostList reloads. HostList must set sel_HostInfo before this activity starts,
 * or the getters run on null. Either back button finishes without setting a result.
 */
package com.gartezo.s3b.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gartezo.s3larkipc.R;
import com.telrotor.database.BSystemDB;

public class EditorHost extends Activity implements View.OnClickListener {

    EditText edit_Hostname, edit_Hostnumber;
    private Button back;
    private Button back1;
    BSystemDB bdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editor_host);
        initData();
        super.onCreate(savedInstanceState);
    }

    /**
     * Views must be found before the selected host's name and number are copied into them.
     */
    void initData() {
        edit_Hostname = (EditText) findViewById(R.id.editorhost_hostname);
        edit_Hostnumber = (EditText) findViewById(R.id.editorhost_hostnum);

        back = (Button) findViewById(R.id.editorhost_btn_back);
        back.setOnClickListener(this);
        back1 = (Button) findViewById(R.id.editorhost_btn_back1);
        back1.setOnClickListener(this);
        findViewById(R.id.editorhost_btn_ok).setOnClickListener(this);

        // Same object as HostList.bdb: HostList keeps using it, so this screen never closes it.
        bdb = HostList.bdb;

        edit_Hostname.setText(HostList.sel_HostInfo.getHost_name());
        edit_Hostnumber.setText(HostList.sel_HostInfo.getHost_number());
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.editorhost_btn_back) {
            finish();

        } else if (id == R.id.editorhost_btn_back1) {
            finish();

        } else if (id == R.id.editorhost_btn_ok) {
            // Both inputs are trimmed, so a whitespace-only entry counts as empty and triggers the
            // toasts below.
            String name = edit_Hostname.getText().toString()
                    .trim();// 主机名
            String number = edit_Hostnumber.getText().toString()
                    .trim();//主机序列号
            if (name.equals("")) {
                Toast.makeText(getApplicationContext(), R.string.enterhost, Toast.LENGTH_SHORT).show();
            } else if (number.equals("")) {
                Toast.makeText(getApplicationContext(), R.string.enterhostno, Toast.LENGTH_SHORT).show();
            } else {
                if (!name.equals("") && !number.equals("")) {

                    // Mutates the shared HostInfo in place, so the object HostList holds shows the
                    // edit even before the list is queried again.
                    HostList.sel_HostInfo.setHost_name(name);
                    HostList.sel_HostInfo.setHost_number(number);
                    HostList.bdb
                            .UpdateHost(HostList.sel_HostInfo);

                    // The launching intent carries the result; HostList.onActivityResult switches
                    // on the result code and then checks the "edditor" extra.
                    Intent it = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("edditor", true);
                    it.putExtras(bundle);
                    setResult(HostList.RESULT_Editor, it);
                }

                // Reached only after the save; the empty-field branches above keep the screen open
                // so the user can correct input.
                finish();
            }
        }
    }
}
