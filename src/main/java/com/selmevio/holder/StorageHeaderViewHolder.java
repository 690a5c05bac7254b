/*
 * Fills the storage header card with the device name in parentheses and the used and total bytes
 * of the primary scan target. It also sets a progress bar to the used percentage, orange at 50% or
 * more and green below. Sizes live in public fields, so a failed or empty target lookup leaves the
 * values from the previous bind, or zeros before any.
 */
package com.selmevio.holder;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;
import com.selmevio.model.StorageHeaderItem;
import com.albeno.security.pro.selmevio.R;
import com.selritec.scan.target.ScanTargetProvider;

import java.util.Locale;

public final class StorageHeaderViewHolder extends CleanCardHolder {
    private Context context;
    private TextView phoneView;
    private ProgressBar progressBar;
    public long totalBytes = 0;
    private TextView titleView;
    public long usedBytes = 0;

    public StorageHeaderViewHolder(Context context, View view) {
        super(context, view);
        this.context = context;
        this.titleView = view.findViewById(R.id.header_title);
        this.phoneView = view.findViewById(R.id.header_phone);
        this.progressBar = view.findViewById(R.id.header_progress);
    }

    public final void bind(Object data) {
        super.bind(data);
        if (data != null && (data instanceof StorageHeaderItem)) {
            // Devices without Bluetooth have no default adapter
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String deviceName = bluetoothAdapter != null ? bluetoothAdapter.getName() : null;
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = Build.MODEL;
            }
            ScanTargetProvider.ScanTarget target = null;
            // An exception from the lookup is swallowed and leaves target null, so the previous
            // sizes are shown again.
            try {
                target = ScanTargetProvider.getPrimaryTarget();
            } catch (Exception e) {
            }
            if (!(target == null || target.sizeInfo == null)) {
                // Used space is derived as total minus free.
                this.usedBytes = target.sizeInfo.total - target.sizeInfo.free;
                this.totalBytes = target.sizeInfo.total;
            }
            this.phoneView.setText("(" + deviceName + ")");
            int progress = 0;
            // A zero total keeps progress at 0 and avoids dividing by zero. Otherwise integer
            // division truncates to a whole percent; for example, 37 GB used of 64 GB gives 3700 /
            // 64 = 57.
            if (this.totalBytes != 0) {
                progress = (int) ((this.usedBytes * 100) / this.totalBytes);
            }
            this.titleView.setText(String.format(Locale.US, this.context.getResources().getString(R.string.string_device_used_storage), new Object[]{SizeFormatter.formatSize(this.usedBytes, false), SizeFormatter.formatSize(this.totalBytes, false)}));
            this.progressBar.setProgress(progress);
            // At 57 the orange drawable is chosen; at 49 or less, the green one.
            if (progress >= 50) {
                this.progressBar.setProgressDrawable(this.context.getDrawable(R.drawable.dc_header_progressbar_orange));
            } else {
                this.progressBar.setProgressDrawable(this.context.getDrawable(R.drawable.dc_header_progressbar_green));
            }
        }
    }
}
