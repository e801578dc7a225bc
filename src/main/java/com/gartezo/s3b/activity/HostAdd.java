/*
 * Screen for registering a new host under LoginActivity.LASTUSER, using its own BSystemDB helper,
 * which is opened in initData and closed in onDestroy. On confirm, addHost rejects empty fields
 * and host numbers already stored, then inserts the record. On success it stores the new row id in
 * the application's m_HostId and goes on to SubSetting7 with an "add" flag. When the insert
 * returns a non-positive id, it instead sets RESULT_Add with "add" false for the caller. Any
 * exception prints its trace and closes the screen.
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
import com.gartezo.wifisecu.activity.Gartezo;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.telrotor.Const.Const;
import com.telrotor.beans.HostInfo;
import com.telrotor.data.TelroTorPreference;
import com.telrotor.database.BSystemDB;

public class HostAdd extends Activity implements View.OnClickListener {

    EditText edit_Hostname, edit_Hostnumber;
    private Button back;
    private Button back1;
    BSystemDB bdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_add);
        initData();
    }

    void initData() {
        edit_Hostname = (EditText) findViewById(R.id.et_hostname);
        edit_Hostnumber = (EditText) findViewById(R.id.et_hostnum);

        back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        back1 = (Button) findViewById(R.id.btn_back1);
        back1.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Separate from the static helper HostList holds, so this screen owns it and closes it in
        // onDestroy.
        bdb = new BSystemDB(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();

        } else if (id == R.id.btn_back1) {
            finish();

        } else if (id == R.id.btn_ok) {
            addHost();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where bdb was never assigned.
        if (bdb != null) {
            bdb.Close();
        }
        super.onDestroy();
    }

    void addHost() {
        try {
            String host_name = edit_Hostname.getText().toString()
                    .trim();// 主机名
            String host_number = edit_Hostnumber.getText().toString()
                    .trim();//主机序列号
            if (host_name.equals("")) {
                Toast.makeText(getApplicationContext(), R.string.enterhost, Toast.LENGTH_SHORT).show();
            } else if (host_number.equals("")) {
                Toast.makeText(getApplicationContext(), R.string.enterhostno, Toast.LENGTH_SHORT).show();
            } else {
                // Duplicates are checked by host number only, so a repeated name is accepted here.
                HostInfo host = bdb.QueryHostByNumber(host_number);
                if (host != null) {
                    Toast.makeText(getApplicationContext(), R.string.hostnoexists, Toast.LENGTH_SHORT).show();
                } else {

                    Intent it = getIntent();
                    Bundle bundle = new Bundle();
                    TelroTorPreference.getStr(getApplicationContext(), Const.ACCOUNT_NUMBERS, LoginActivity.LASTUSER);
                    // An id above zero means the row was stored; zero or below is handled as a
                    // failed insert.
                    long id = bdb
                            .AddHostInfo1(LoginActivity.LASTUSER, host_name,
                                    host_number);
                    if (id > 0) {
                        setMHost(id);
                        bundle.putBoolean("add", true);

                        // On success the same intent is retargeted to SubSetting7 and started
                        // rather than returned, so no result code is set for HostList on this
                        // path.
                        it.setClass(getApplicationContext(), SubSetting7.class);
                        it.putExtras(bundle);
                        startActivity(it);
                    } else {
                        bundle.putBoolean("add", false);
                        it.putExtras(bundle);
                        setResult(HostList.RESULT_Add, it);

                    }
                    // Runs after either insert outcome, but not when validation fails or the
                    // number already exists, which keeps the screen open.
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Stores the id as a decimal string, for example 7 becomes "7", which is the same form
     * HostList writes on item click.
     */
    void setMHost(long id) {
        Gartezo app = (Gartezo) getApplication();
        app.m_HostId = id + "";
    }

}
