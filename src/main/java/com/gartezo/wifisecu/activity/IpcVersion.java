/*
 * Displays a camera's model, device version and SD card capacities and lets the user format the
 * card. The Camera arrives as the Serializable "camera" extra in onCreate, and every onResume
 * calls getIpcamDevinfo. That method queries the device on a background thread into a 1024-byte
 * buffer, then on the UI thread cuts fixed character ranges out of the decoded string and trims
 * each at its first NUL with converString. Tapping the format row opens a confirm dialog whose OK
 * button calls setSdFormate with storage 0, which shows a spinner while the command runs and
 * toasts success or failure.
 */
package com.gartezo.wifisecu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.util.AV_Method;
import com.gartezo.wifisecu.util.Camera;
import com.gartezo.wifisecu.util.Constants;
import com.gartezo.wifisecu.util.ToastUtil;
import com.tutk.IOTC.Packet;

import java.nio.charset.Charset;
import java.util.concurrent.Executors;

public class IpcVersion extends Activity implements View.OnClickListener {
    private View format;
    private TextView model;
    private TextView version;
    private TextView total_capacity;
    private TextView free_capacity;
    private ImageButton backButton;
    private ImageButton backButton1;
    /**
     * Set from the intent extras in onCreate; both background tasks pass it to AV_Method.
     */
    private Camera camera = null;
    private String getInfo;
    private String serFormate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.device_version_activity);
        initView();
        // Read before onResume runs, so the first info query already has the camera to send to.
        camera = (Camera) getIntent().getExtras().getSerializable("camera");
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.version_back);
        backButton1 = (ImageButton) findViewById(R.id.version_back1);
        format = findViewById(R.id.format_sd);
        model = (TextView) findViewById(R.id.model_text);
        version = (TextView) findViewById(R.id.version_text);
        total_capacity = (TextView) findViewById(R.id.total_capacity_text);
        free_capacity = (TextView) findViewById(R.id.free_capacity_text);
        backButton.setOnClickListener(this);
        backButton1.setOnClickListener(this);
        format.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from another screen queries the device again and
        // refreshes all four fields.
        getIpcamDevinfo();
        super.onResume();
    }

    /**
     * get device version information
     */
    private void getIpcamDevinfo() {
        final byte[] reserved = new byte[1024];
        // Each call creates a new cached thread pool and runs the task on it instead of on
        // AsyncTask's default executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                boolean result = AV_Method.getTnstance().getIpcamDevinfo(camera, reserved);

                if (result) {
                    // Decodes the whole 1024-byte buffer, trailing zero bytes included, so the
                    // string keeps NUL characters that converString strips later; the substring
                    // offsets below count characters, which line up with bytes only when the
                    // default charset maps those bytes one-to-one.
                    getInfo = new String(reserved, Charset.defaultCharset());
                    return getInfo;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                if (result != null) {
                	// Each field is a fixed range; for example chars 0 to 14 holding "AB12"
                	// followed by NULs become "AB12" after converString.
                	model.setText(converString(result.substring(0, 15)));    // device model
                	version.setText(converString(result.substring(56, 71)));    // device version
                	total_capacity.setText(converString(result.substring(40, 43)));    // SD card total capacity
                	free_capacity.setText(converString(result.substring(44, 47)));    // SD card free capacity
                } else {
                    ToastUtil.showToast(IpcVersion.this, R.string.ipc_settings_getting_data_fail);
                }

            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Returns the text before the first NUL character, or "0" when the input is null, empty or
     * starts with NUL; input with no NUL comes back unchanged. Examples: "32\0" gives "32",
     * "\0\0\0" gives "0".
     */
    private String converString(String mString) {
        if (mString == null || mString.length() == 0) {
            mString = "0";
            return mString;
        }
        int lenth = mString.length();
        for (int i = 0; i < lenth; i++) {
            char m = mString.charAt(i);
            if (m == '\0') {
                if (i == 0) {
                    mString = "0";
                } else {
                    mString = mString.substring(0, i);
                }
                return mString;
            }
        }
        return mString;
    }

    /**
     * Sends the SD card format command to the device
     */
    private void setSdFormate(final byte storage) {
        // Reply buffer for the format command; only byte 4 is read from it afterwards.
        final byte[] reserved = new byte[8];

        new AsyncTask<Void, Void, String>() {
            private ProgressDialog dlg;

            @Override
            protected void onPreExecute() {

                dlg = new ProgressDialog(IpcVersion.this);
                dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dlg.setIndeterminate(true);
                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(true);
                dlg.setMessage(getString(R.string.ipc_settings_wait));
                dlg.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                boolean result = AV_Method.getTnstance().setSdFormate(camera, storage, reserved);

                if (result) {
                    byte[] currentSetO = new byte[1];
                    // Byte 4 is wrapped in a one-element array, converted to an int by
                    // Packet.byteArrayToInt_Little, then stored as a decimal string in serFormate
                    // and returned.
                    currentSetO[0] = reserved[4];
                    serFormate = new StringBuilder().append(Packet.byteArrayToInt_Little(currentSetO)).toString();
                    Log.i("iii", "currentModule----> " + serFormate);
                    return serFormate;
                }
                // "-1" marks a failed call; onPostExecute treats any negative value as failure, so
                // the reply byte decides the outcome only when the call itself succeeded.
                return "-1";
            }

            @Override
            protected void onPostExecute(String result) {
                // The spinner can be cancelled with back, but that only hides it; the task keeps
                // running and still toasts its result here.
                dlg.dismiss();
                // Success needs a string that parses to a non-negative int; for example a reply
                // byte of 0 gives "0" and the success toast.
                if (result != null && Integer.parseInt(result) >= 0) {
                    ToastUtil.showToast(IpcVersion.this, R.string.ipc_settings_operate_success);
                } else {
                    ToastUtil.showToast(IpcVersion.this, R.string.ipc_settings_operate_fail);
                }
            }
        }.execute();

    }

    /**
     * show format dialog
     */
    private void showFormatDialog(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.format_sd_dialog, null);
        final Dialog dialog = new Dialog(this);
        dialog.show();
        // A transparent background lets the inflated layout's own shape show; the window is then
        // sized to 90% of the screen width and 40% of the height stored in Constants.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(view);
        dialog.getWindow().setLayout((int) (Constants.screenWidth * 0.9), (int) (Constants.screenHeight * 0.4));

        TextView ok = (TextView) view.findViewById(R.id.format_ok);
        final TextView cancel = (TextView) view.findViewById(R.id.format_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirm dialog is closed first, so the progress spinner from setSdFormate is
                // the only dialog shown; storage 0 is the only value this screen sends.
                setSdFormate((byte) 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both back buttons finish the activity; the format row opens the confirmation dialog
        // instead of formatting at once.
        switch (v.getId()) {
            case R.id.version_back:
                finish();
                break;
            case R.id.version_back1:
            	finish();
            	break;
            case R.id.format_sd:
                showFormatDialog(this);
                break;
            default:
                break;
        }
    }
}
