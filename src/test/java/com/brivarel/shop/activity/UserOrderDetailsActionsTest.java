/*
 * Checks the review, contact, group-buy share and analytics actions of UserOrderDetailsActivity
 * against ShopServer. Each test opens the screen for an order id and taps views through click,
 * which settles and returns the next started intent. It then checks toasts, dialogs, ShopServer's
 * order JSON and the events EventLog records. Where the contact button leads depends on three
 * things: whether a WhatsApp package is installed, the chat types ShopServer returns, and a
 * decline count kept in preferences under IntentKey.whatsapp_number.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivarel.shop.EventLog;
import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.dialog.CancelOrderDialog;
import com.brivarel.shop.dialog.ShareFriendsDialog;
import com.brivarel.shop.utils.IntentKey;
import com.brivarel.shop.utils.PreferencesUtils;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/** Review, contact, group-buy invite and analytics of UserOrderDetailsActivity against the shop stand-in. */
@RunWith(ShopTestRunner.class)
public class UserOrderDetailsActionsTest {
    /**
     * The exact link the WhatsApp VIEW intent must carry. The same value is expected after
     * accepting the tips dialog and when the chat opens at once.
     */
    private static final String WHATSAPP = "https://api.whatsapp.com/send?phone=447700900900&text=Hello%2C%20I%20need%20help%20with%20my%20order";

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        // EventLog.mark is called before every test so that EventLog.last readings are taken after
        // this point.
        EventLog.mark();
    }

    private static UserOrderDetailsActivity open(String id) {
        UserOrderDetailsActivity a = Robolectric.buildActivity(UserOrderDetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        TestServers.settle();
        return a;
    }

    private static Intent click(UserOrderDetailsActivity a, int id) {
        a.findViewById(id).performClick();
        // A null return means nothing was started; the WhatsApp tests use that to show a dialog
        // opened instead.
        TestServers.settle(); // also lets ButterKnife take the next click
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Builds the review screen from the intent the details screen started, types the text and
     * sends it. The same intent is reused for later attempts.
     */
    private static CommentOrderDetailActivity review(Intent intent, String text) {
        CommentOrderDetailActivity a = Robolectric.buildActivity(CommentOrderDetailActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        a.findViewById(R.id.tv_send).performClick();
        TestServers.settle();
        return a;
    }

    /** Answers the WhatsApp tips dialog; returns the decline count then stored. */
    private static int answer(UserOrderDetailsActivity a, boolean yes) {
        // Checks the tips dialog text, then presses sure or cancel. The confirm_whatsapp event
        // records open or close, and the returned count shows declines adding one each while
        // accepting sets it back to 0.
        assertEquals("Chat with us on WhatsApp\nMon-Fri 9:00-18:00 (GMT)",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.but_sure : R.id.but_cancel).performClick();
        TestServers.settle();
        assertEquals(yes ? "open" : "close", EventLog.last("confirm_whatsapp", "value"));
        return PreferencesUtils.getInt(a, IntentKey.whatsapp_number, 0);
    }

    @Test
    public void reviewIsSentOnceAndTheButtonGoes() {
        UserOrderDetailsActivity a = open("T1004");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_reviews).getVisibility());
        Intent intent = click(a, R.id.tv_reviews);
        // release_comments is logged with an empty value.
        assertEquals("", EventLog.last("release_comments", "value"));
        assertEquals("T1004", intent.getStringExtra("trade_id"));

        // Text that is only spaces is refused with a toast and the screen stays open. "Lovely mug"
        // is accepted and stored as the order's comment, and a reopened screen hides the review
        // button.
        assertFalse(review(intent, "  ").isFinishing());
        assertEquals("Please write your review first", ShadowToast.getTextOfLatestToast());
        assertTrue(review(intent, "Lovely mug").isFinishing());
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        assertEquals("Lovely mug", ShopServer.order("T1004").get("comment").getAsString());
        assertEquals(View.GONE, open("T1004").findViewById(R.id.tv_reviews).getVisibility());

        // A second review sent through the old intent is refused with the server's own message.
        assertFalse(review(intent, "Again").isFinishing());
        assertEquals("This order can't be reviewed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWhatsAppTheChatOpensWithTheOrderNumberAndTheBadgeShowsUnread() {
        UserOrderDetailsActivity a = open("T1003");
        // T1003's unread badge shows 2.
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_chat_num)).getText().toString());
        Intent chat = click(a, R.id.tv_contact);
        // With no WhatsApp package installed, a toast asks for it and the chat falls back to
        // MQConversationActivity with the order number as pre-send text. The orderDetailMeiQia
        // event carries the id and the order's totalUSD.
        assertEquals("Please install WhatsApp first", ShadowToast.getTextOfLatestToast());
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Order No. T1003", chat.getStringExtra(MQConversationActivity.PRE_SEND_TEXT));
        assertEquals("T1003", EventLog.last("orderDetailMeiQia", "value"));
        assertEquals(ShopServer.order("T1003").get("totalUSD").getAsString(), EventLog.last("orderDetailMeiQia", "value2"));
    }

    @Test
    public void webChatTypesOpenTheBuiltUrlsAndOnlyTheFirst() {
        // Chat types 2 then 1 make the contact button start WebActivity, whose WebView loads the
        // help page. With 4 then 1, the url extra gets lang, from, the device brand and model, and
        // tradeId.
        ShopServer.chatTypes(2, 1);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, click(open("T1003"), R.id.tv_contact)).setup().get();
        assertEquals("http://127.0.0.1:18080/help", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        ShopServer.chatTypes(4, 1);
        UserOrderDetailsActivity a = open("T1003");
        assertEquals("http://127.0.0.1:18080/help/service?lang=en&from=trade&sys_equipment=" + Build.BRAND + " " + Build.MODEL
                + "&tradeId=T1003", click(a, R.id.tv_contact).getStringExtra("url"));
        // A single tap starts one activity only; the second chat type is not acted on.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void whatsAppAsksCountsDeclinesAndReportsTheChoice() {
        // A package named com.whatsapp counts as installed, so contact shows the tips dialog
        // instead of starting anything.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        UserOrderDetailsActivity a = open("T1003");
        assertNull(click(a, R.id.tv_contact));
        // Declining stores 1. Accepting stores 0 and starts the VIEW intent with the WhatsApp
        // link.
        assertEquals(1, answer(a, false));
        assertNull(click(a, R.id.tv_contact));
        assertEquals(0, answer(a, true));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(WHATSAPP, view.getData().toString());
        // whatsAppOff told the server: its chat types now skip the tips, the chat opens at once.
        assertEquals(WHATSAPP, click(open("T1003"), R.id.tv_contact).getData().toString());

        // ShopServer.reset brings the tips back while the stored count is still 0. Two declines in
        // a row make the third tap skip the dialog and open MQConversationActivity.
        ShopServer.reset();
        UserOrderDetailsActivity b = open("T1003");
        for (int declined = 1; declined <= 2; declined++) {
            assertNull(click(b, R.id.tv_contact));
            assertEquals(declined, answer(b, false));
        }
        assertEquals(MQConversationActivity.class.getName(), click(b, R.id.tv_contact).getComponent().getClassName());
    }

    @Test
    public void groupBuyInviteSharesTheGroupLink() {
        // T1006 is an unfinished group buy. Its invite button shows ShareFriendsDialog with type
        // 37, target G501, from account_order_invite and eventname share.
        UserOrderDetailsActivity a = open("T1006");
        click(a, R.id.tv_spelling_continue);
        String tag = ShareFriendsDialog.class.getName();
        ShareFriendsDialog dialog = (ShareFriendsDialog) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        Bundle args = dialog.getArguments();
        assertEquals("37 G501 account_order_invite share", args.getString("type") + " " + args.getString("target")
                + " " + args.getString("from") + " " + args.getString("eventname"));

        dialog.getView().findViewById(R.id.but_share).performClick();
        // Idling the main looper lets the share click start the chooser and dismiss the dialog, so
        // the fragment is gone by the last assert.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the invite sentence followed by the group-buy link built from the
        // target id.
        assertEquals("Join my group buy and get the group price: http://127.0.0.1:18080/group_buy?id=G501",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void buttonsLogTheirAnalyticsEventsWithTheOrderNumber() {
        // T1001's buttons are tapped in turn: the list toggle twice, then copy, details, reorder
        // with its confirm, and cancel with reason 0 before the title button.
        UserOrderDetailsActivity a = open("T1001");
        click(a, R.id.ll_productlists);
        click(a, R.id.ll_productlists);
        click(a, R.id.tv_cope);
        click(a, R.id.order_details_btn);
        click(a, R.id.tv_reorder);
        ShadowDialog.getLatestDialog().findViewById(R.id.but_sure).performClick();
        click(a, R.id.tv_qx);
        CancelOrderDialog cancel = (CancelOrderDialog) a.getSupportFragmentManager()
                .findFragmentByTag(CancelOrderDialog.class.getName());
        ((ListView) cancel.getView().findViewById(R.id.lv_reasons)).setItemChecked(0, true);
        cancel.getView().findViewById(R.id.but_sure).performClick();
        TestServers.settle();
        click(a, R.id.title_r);
        // Every named event must carry T1001 as its value.
        for (String name : new String[]{"accountClickDetail", "accountClickCopyOrder", "accountClickCheckoutOrder",
                "accountClickRepurchase", "accountClickCancelOrder", "accountClickAccount"}) {
            assertEquals(name, "T1001", EventLog.last(name, "value"));
        }
    }
}
