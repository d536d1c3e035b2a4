/*
 * Builds share text from the API url resource plus group_buy?id= and the target argument, shows
 * it, and on the share button sends it as plain text through the system chooser, then dismisses.
 */
package com.brivarel.shop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivarel.shop.R;

/**
 * Invites friends to a group buy (argument "target" is the group id) by sharing a link as text.
 */
public class ShareFriendsDialog extends DialogFragment {

    public ShareFriendsDialog() {
    }

    public ShareFriendsDialog(boolean showBottom) {
    }

    public void show(FragmentManager manager) {
        show(manager, ShareFriendsDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_friends, container, false);
        // A Bundle must be set with setArguments before showing; a missing target key yields an
        // empty id, so the link ends in id=.
        Bundle args = getArguments();
        final String text = getString(R.string.orders_share_text,
                getString(R.string.store_api_url) + "group_buy?id=" + args.getString("target", ""));
        ((TextView) view.findViewById(R.id.tv_share_text)).setText(text);
        view.findViewById(R.id.but_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                // createChooser lets the user pick the receiving app each time instead of using a
                // saved default.
                startActivity(Intent.createChooser(send, getString(R.string.orders_share_title)));
                dismiss();
            }
        });
        return view;
    }
}
