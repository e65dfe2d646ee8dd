/*
 * Shows the software version line and a QR code image chosen by brand. onCreateView reads
 * BRAND_NAME for one fixed QR_UUID row of qrcodeTable and maps it to a drawable. For one brand it
 * hides the code and its tip instead. page1Handler makes the same choice from an integer in a
 * message, which lets code holding this fragment switch the image after the page is built.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingPage1 extends Fragment {
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    /********************Layout********************/
    private ImageView qrCode;
    private TextView tvVersion;
    private TextView tvQrCodeTip;
    private View view;

    @SuppressLint("HandlerLeak")
    public Handler page1Handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Values 0 to 8 pick the same images as the brand check in onCreateView, and 8 also
            // hides the code and its tip; 0 to 7 show them again. Any other value is ignored.
            if (msg.what >= 0 && msg.what < 8) {
                qrCode.setVisibility(View.VISIBLE);
                tvQrCodeTip.setVisibility(View.VISIBLE);
            }
            switch (msg.what) {
                case 0:
                    qrCode.setImageResource(R.drawable.test_qrcode);
                    break;
                case 1:
                    qrCode.setImageResource(R.drawable.test_qrcode_apoti);
                    break;
                case 2:
                    qrCode.setImageResource(R.drawable.test_qrcode_citest_plus);
                    break;
                case 3:
                    qrCode.setImageResource(R.drawable.test_qrcode_generic);
                    break;
                case 4:
                    qrCode.setImageResource(R.drawable.test_qrcode_rapidlabs);
                    break;
                case 5:
                    qrCode.setImageResource(R.drawable.test_qrcode_rapidbiotec);
                    break;
                case 6:
                    qrCode.setImageResource(R.drawable.test_qrcode_mp);
                    break;
                case 7:
                    qrCode.setImageResource(R.drawable.test_qrcode_crown);
                    break;
                case 8:
                    qrCode.setImageResource(R.drawable.test_qrcode);
                    qrCode.setVisibility(View.INVISIBLE);
                    tvQrCodeTip.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_page1, container, false);

        // A new helper is created on each view creation, tied to the activity context, and is
        // closed after the single query below.
        databaseHelper = new DatabaseHelper(getActivity());
        db = databaseHelper.getWritableDatabase();

        qrCode = view.findViewById(R.id.qr_code);
        tvVersion = view.findViewById(R.id.tv_version);
        tvQrCodeTip = view.findViewById(R.id.qr_code_tip);

        // The version text is the localized label followed by a suffix fixed in code, so only a
        // code change alters it.
        tvVersion.setText(getContext().getString(R.string.page1_tv_software_version) + " v1.0.61");

        String QRUUID = "24ace00f19ec77134a555fb1afda9467";
        // Selects rows by the QR_UUID column. The first matching row's BRAND_NAME decides the
        // image.
        String sql = "select * from qrcodeTable where QR_UUID=='" + QRUUID + "'";
        String brandName;
        // try-with-resources closes the cursor when the block ends, which is before the helper is
        // closed.
        try (@SuppressLint("Recycle") Cursor cursor = db.rawQuery(sql, null)) {
            // The column read below comes from the first row, so a row with this QR_UUID must
            // exist.
            cursor.moveToFirst();

            brandName = cursor.getString(cursor.getColumnIndex("BRAND_NAME"));
        }
        // This query is the page's only database read, so the helper is closed after it.
        databaseHelper.close();

        // Brand names are compared exactly and case-sensitively, so a name differing only in
        // letter case falls to the default image with the code still visible. The branches set the
        // same drawables as handler cases 1 to 8 in this order, and the final else matches case 0.
        if (brandName.equals("Acro")) {
            qrCode.setImageResource(R.drawable.test_qrcode_apoti);
        } else if (brandName.equals("Citest")) {
            qrCode.setImageResource(R.drawable.test_qrcode_citest_plus);
        } else if (brandName.equals("Generic")) {
            qrCode.setImageResource(R.drawable.test_qrcode_generic);
        } else if (brandName.equals("Rapidlabs")) {
            qrCode.setImageResource(R.drawable.test_qrcode_rapidlabs);
        } else if (brandName.equals("Rapidbiotec")) {
            qrCode.setImageResource(R.drawable.test_qrcode_rapidbiotec);
        } else if (brandName.equals("MP")) {
            qrCode.setImageResource(R.drawable.test_qrcode_mp);
        } else if (brandName.equals("CROWN")) {
            qrCode.setImageResource(R.drawable.test_qrcode_crown);
        } else if (brandName.equals("Novatrend Pro")) {
            qrCode.setImageResource(R.drawable.test_qrcode);
            qrCode.setVisibility(View.INVISIBLE);
            tvQrCodeTip.setVisibility(View.INVISIBLE);
        } else {
            qrCode.setImageResource(R.drawable.test_qrcode);
        }

        return view;
    }
}
