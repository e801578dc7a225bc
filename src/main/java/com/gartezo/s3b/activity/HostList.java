/*
 * Fragment that lists the hosts stored for LoginActivity.LASTUSER and routes to the screens that
 * act on them. It holds a static BSystemDB helper and a static selected host. EditorHost reads
 * both, so a long-press must set sel_HostInfo before EditorHost is launched. Query copies rows
 * from bdb.QueryHostList into HostAdapter's own list on every resume, after a delete, and when
 * HostAdd or EditorHost report success through onActivityResult. A tap opens MainHost and records
 * the host id in the application. A long-press opens a dialog to edit or delete the host.
 */
package com.gartezo.s3b.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.s3larkipc.R;
import com.gartezo.wifisecu.activity.Gartezo;
import com.gartezo.wifisecu.activity.LoginActivity;
import com.gartezo.wifisecu.util.Constants;
import com.telrotor.Const.Const;
import com.telrotor.beans.HostInfo;
import com.telrotor.data.TelroTorPreference;
import com.telrotor.database.BSystemDB;
import com.telrotor.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HostList extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initData finds the list inside it.
     */
    private View view;
    /**
     * Static, so it outlives this fragment instance and is shared with EditorHost; initData
     * replaces it each time a new view is built.
     */
    static BSystemDB bdb;
    private ImageButton addImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_host_list, container, false);
        initData();
        return view;
    }

    void initData() {
        // Looked up in the hosting activity's layout, not this fragment's view, so the activity's
        // view must already contain home_add.
        addImage = (ImageButton) getActivity().findViewById(R.id.home_add);
        addImage.setOnClickListener(this);

        ListView listview = (ListView) view.findViewById(R.id.lv_host);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int index, long id) {
                // The host is taken from the adapter's list by position; the id argument is not
                // used, since getItemId gives 0 for every row.
                HostInfo host = (HostInfo) listAdpater.getItem(index);
                Gartezo app = (Gartezo) getActivity().getApplication();
                // Stored as a string, the same form HostAdd.setMHost uses, so later screens can
                // read the current host from the application.
                app.m_HostId = String.valueOf(host.getId());

                Intent it = new Intent(getActivity(), MainHost.class);

                it.putExtra("name", host.getHost_name());
                startActivity(it);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int index, long id) {
                // Kept in a static field because EditorHost reads it after the dialog launches
                // that screen.
                sel_HostInfo = (HostInfo) listAdpater
                        .getItem(index);
                showDialog(getActivity());
                // Returning true consumes the long-press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        listAdpater = new HostAdapter(getActivity());
        listview.setAdapter(listAdpater);

        // The list stays empty until onResume runs Query(). The helper of an earlier view is closed.
        if (bdb != null) {
            bdb.Close();
        }
        bdb = new BSystemDB(getActivity());
    }

    /**
     * Host chosen by the last long-press; EditorHost and both dialogs act on this object.
     */
    static HostInfo sel_HostInfo;

    private static final int DIALOG_SETTING = 2;
    /**
     * Used as the request code when starting HostAdd and as the result code HostAdd sets;
     * onActivityResult matches only the result code.
     */
    public static final int RESULT_Add = 1;
    public static final int RESULT_Editor = 3;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current even when a child screen delivered no
        // result code.
        Query();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_add) {

            Intent intent0 = new Intent(getActivity(),
                    HostAdd.class);
            startActivityForResult(intent0, RESULT_Add);
            System.out.println("add添加账户");
        }
    }

    /**
     * Builds an edit/delete AlertDialog for DIALOG_SETTING and returns null for any other id or
     * when no host is selected.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SETTING:
                if (sel_HostInfo != null) {
                    View dialogView = LayoutInflater.from(
                            getActivity()).inflate(
                            R.layout.dialog_host, null);

                    final EditText text_hostname = (EditText) dialogView
                            .findViewById(R.id.et_hostname);
                    final EditText text_hostnumber = (EditText) dialogView
                            .findViewById(R.id.et_hostnum);
                    text_hostname.setText(sel_HostInfo
                            .getHost_name());
                    text_hostnumber.setText(sel_HostInfo
                            .getHost_number());
                    dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.EditAccount)
                            .setView(dialogView)
                            .setPositiveButton(R.string.Save,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            String name = text_hostname
                                                    .getText().toString()
                                                    .trim();// 主机名
                                            String number = text_hostnumber
                                                    .getText().toString()
                                                    .trim();//主机序列号
                                            // The in-memory host and its database row are updated
                                            // only when both trimmed fields are non-empty.
                                            if (!name.equals("")
                                                    && !number.equals("")) {

                                                sel_HostInfo.setHost_name(name);
                                                sel_HostInfo.setHost_number(number);
                                                bdb.UpdateHost(sel_HostInfo);
                                            }
                                            // These checks run after the update and compare
                                            // against sel_HostInfo, which already holds the saved
                                            // values. Example: saving name A and number 5 sets
                                            // sel_HostInfo to A and 5, so both equality tests
                                            // pass, no toast shows and Query is not called here.
                                            HostInfo host = bdb.QueryHostByName(name);
                                            if (host == null || name.equals(sel_HostInfo.getHost_name())) {
                                                host = bdb.QueryHostByNumber(number);
                                                if (host == null || number.equals(sel_HostInfo.getHost_number())) {
                                                    if (!name.equals(sel_HostInfo.getHost_name()) && !number.equals(sel_HostInfo.getHost_number())) {
                                                        Query();
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), R.string.hostnoexists, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), R.string.hostnameexists, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.Cancel, null)
                            .setNeutralButton(R.string.Delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            // Deletes by the selected host's id converted to a
                                            // string, then reloads the list.
                                            bdb.DeleteHost(
                                                    String.valueOf(sel_HostInfo
                                                            .getId()));
                                            Query();

                                        }
                                    }).create();
                }
                break;

        }

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // Switches on the result code, not the request code, so a cancelled return matches no
        // case; the flag is read only when its extra is present.
        switch (resultCode) {
            case HostList.RESULT_Add:
                if (data.hasExtra("add")) {
                    boolean result = data.getExtras().getBoolean("add");
                    if (result) {
                        Query();
                    }
                }
                break;
            case HostList.RESULT_Editor:
                if (data.hasExtra("edditor")) {
                    boolean result = data.getExtras().getBoolean(
                            "edditor");
                    if (result) {

                        Query();
                    }
                }
                break;
        }
    }

    HostAdapter listAdpater;

    /**
     * Replaces the adapter's contents with the hosts stored for LASTUSER and redraws. If the query
     * throws, the trace is printed and the previous rows stay.
     */
    void Query() {
        try {
            String id = TelroTorPreference.getStr(getActivity().getApplicationContext(), Const.ACCOUNT_NUMBERS, LoginActivity.LASTUSER);
            Log.i("this is query name=" + id);
            List<HostInfo> lst = bdb.QueryHostList(LoginActivity.LASTUSER);
            listAdpater.AddViewData(lst);
            listAdpater.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the resource configuration's locale to French and applies it with the current display
     * metrics, so resources loaded afterwards resolve French values where they exist.
     */
    void ChangeLanguge() {
        Configuration config = getResources().getConfiguration();// 获得设置对象
        DisplayMetrics dm = getResources().getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。

        config.locale = Locale.FRENCH; // 法语
        getResources().updateConfiguration(config, dm);
    }

    /**
     * Keeps its own list; after AddViewData, callers must call notifyDataSetChanged to redraw.
     */
    class HostAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<HostInfo> list = null;

        public HostAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
            list = new ArrayList<HostInfo>();

        }

        public int getCount() {

            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);

        }

        /**
         * Every row reports id 0, so rows are identified only by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Clears before adding, so each call fully replaces the contents, and an empty input
         * empties the list.
         */
        public void AddViewData(List<HostInfo> lst) {
            list.clear();
            list.addAll(lst);
        }

        /**
         * Recycles rows: a new row is inflated once and its two TextViews are cached in a
         * ViewHolder tag, so later calls only rebind the text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_host, null);
                holder.host_name = (TextView) convertView
                        .findViewById(R.id.tv_hostname);
                holder.host_number = (TextView) convertView
                        .findViewById(R.id.tv_hostNumber);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HostInfo host = list.get(position);
            holder.host_name.setText(host.getHost_name());
            holder.host_number.setText(host.getHost_number());

            return convertView;
        }

        final class ViewHolder {
            public TextView host_name;
            public TextView host_number;
        }
    }

    /**
     * Custom dialog with edit, cancel and delete actions for sel_HostInfo.
     */
    private void showDialog(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.host_editor_or_delete, null);
        final Dialog dialog = new Dialog(mContext);
        // The dialog is shown first, then its window background is made transparent so only the
        // layout's own drawing is visible.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(view);
        // Sized from the Constants screen size. Example: a 1080 by 1920 screen gives a 972 by 864
        // window, and the int casts drop any fraction.
        dialog.getWindow().setLayout((int) ((Constants.screenWidth) * 0.9),
                (int) ((Constants.screenHeight) * 0.45));
        TextView ok = (TextView) view.findViewById(R.id.edit_user_ok);
        ok.setEnabled(true);
        ok.setTextColor(getResources().getColor(R.color.dark));
        TextView cancel = (TextView) view.findViewById(R.id.edit_user_cancel);

        Button deleteBtn = (Button) view.findViewById(R.id.Delete_Host_Btn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EditorHost reads HostList.sel_HostInfo and bdb, which the long-press and
                // initData have already set.
                Intent intent0 = new Intent(getActivity(), EditorHost.class);
                startActivityForResult(intent0, RESULT_Editor);
                dialog.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Deletes the row with no further confirmation, then reloads the list before
                // closing the dialog.
                bdb.DeleteHost(String.valueOf(sel_HostInfo.getId()));
                Query();
                dialog.dismiss();
            }
        });
    }

}
