/*
 * Shows the update's version and, on install, opens the saved package file through a FileProvider
 * content URI with read permission granted, so the system installer can read a file the app owns.
 * Cancel only dismisses.
 */
package com.brivarel.shop.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.UpdateApp;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;

import java.io.File;

/**
 * Offers to install the downloaded update (UpdateApp.DataBean.saveFileName).
 */
public class UpdateDialog extends DialogFragment {

    private UpdateApp.DataBean updateApp;

    /**
     * Must be called before the view is created, or the version text is empty and install does
     * nothing.
     */
    public void setUpdateApp(UpdateApp.DataBean updateApp) {
        this.updateApp = updateApp;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        ((TextView) view.findViewById(R.id.tv_version)).setText(getString(R.string.orders_update_version,
                updateApp == null ? "" : "" + updateApp.version));
        view.findViewById(R.id.but_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a saved file path there is nothing to open, so the tap is ignored and
                // the dialog stays open.
                if (updateApp == null || updateApp.saveFileName == null) {
                    return;
                }
                // Uses the image picker library's provider authority, so the file must lie in a
                // path that provider exposes, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getContext(),
                        ImagePickerProvider.getFileProviderName(getContext()), new File(updateApp.saveFileName));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The installer runs in another app and needs this flag to read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                dismiss();
            }
        });
        view.findViewById(R.id.but_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
