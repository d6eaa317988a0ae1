package com.belrenia.mundojuridico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenia.mundojuridico.activity.ComplaintSuccessActivity;
import com.belrenia.mundojuridico.activity.ComplaintW1Activity;
import com.belrenia.mundojuridico.activity.ComplaintW2Activity;
import com.belrenia.mundojuridico.activity.ComplaintW3Activity;
import com.belrenia.mundojuridico.activity.FacebookActivity;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.BackendServer;
import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    @Before
    public void semSessao() {
        Session.setActiveSession(null);
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        return sb.toString();
    }

    static void dump(String tag, ListView list) {
        System.out.println("X " + tag + " count=" + list.getCount() + " first=" + list.getFirstVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("ROW " + tag + " " + i + " " + texts(list.getChildAt(i)));
    }

    @Test
    public void wizard() throws Exception {
        StartApp.giveLocation(StartApp.LAT, StartApp.LNG);
        Activity main = StartApp.launch();
        StartApp.idleUntil(() -> false, 300);
        main.findViewById(R.id.tv_complaint).performClick();
        StartApp.idleUntil(() -> false, 300);
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
        StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2 + list.getHeaderViewsCount(), 20000);
        StartApp.idleUntil(() -> list.getChildCount() > 1, 5000);
        dump("list", list);
        int pos = list.getFirstVisiblePosition() + 1;
        list.performItemClick(list.getChildAt(1), pos, pos);
        ShadowActivity.IntentForResult w1i = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("W1 " + w1i.intent + " " + w1i.requestCode);
        ComplaintW1Activity w1 = Robolectric.buildActivity(ComplaintW1Activity.class, w1i.intent).setup().get();
        final ListView types = (ListView) w1.findViewById(R.id.list_view);
        StartApp.idleUntil(() -> types.getCount() > 1, 10000);
        StartApp.idleUntil(() -> false, 300);
        dump("w1", types);
        types.performItemClick(types.getChildAt(2), 2, 2);
        ShadowActivity.IntentForResult w2i = shadowOf(w1).getNextStartedActivityForResult();
        ComplaintW2Activity w2 = Robolectric.buildActivity(ComplaintW2Activity.class, w2i.intent).setup().get();
        final ListView qs = (ListView) w2.findViewById(R.id.list_view);
        StartApp.idleUntil(() -> qs.getCount() > 1, 10000);
        StartApp.idleUntil(() -> false, 300);
        dump("w2", qs);
        qs.performItemClick(qs.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult w3i = shadowOf(w2).getNextStartedActivityForResult();
        ComplaintW3Activity w3 = Robolectric.buildActivity(ComplaintW3Activity.class, w3i.intent).setup().get();
        System.out.println("W3 " + texts(w3.findViewById(android.R.id.content)));
        ((EditText) w3.findViewById(R.id.et_comment)).setText("  O guichê 3 ficou fechado a manhã toda.  ");
        w3.findViewById(R.id.bt_facebook).performClick();
        ShadowActivity.IntentForResult fb = shadowOf(w3).getNextStartedActivityForResult();
        System.out.println("FB " + fb.intent);
        Activity face = Robolectric.buildActivity(FacebookActivity.class, fb.intent).setup().get();
        StartApp.idleUntil(face::isFinishing, 5000);
        shadowOf(w3).receiveResult(fb.intent, shadowOf(face).getResultCode(), null);
        StartApp.idleUntil(() -> shadowOf(w3).peekNextStartedActivityForResult() != null, 10000);
        Intent succ = shadowOf(w3).getNextStartedActivityForResult().intent;
        System.out.println("SUCC " + succ);
        System.out.println(BackendServer.query("respostas"));
        Activity success = Robolectric.buildActivity(ComplaintSuccessActivity.class, succ).setup().get();
        System.out.println("SUCCESS " + texts(success.findViewById(android.R.id.content)));
        success.findViewById(R.id.bt_back).performClick();
        shadowOf(w3).receiveResult(succ, shadowOf(success).getResultCode(), null);
        shadowOf(w2).receiveResult(w3i.intent, shadowOf(w3).getResultCode(), null);
        shadowOf(w1).receiveResult(w2i.intent, shadowOf(w2).getResultCode(), null);
        System.out.println("X finishing " + w3.isFinishing() + w2.isFinishing() + w1.isFinishing() + " " + shadowOf(w1).getResultCode());
        shadowOf(main).receiveResult(w1i.intent, shadowOf(w1).getResultCode(), null);
        StartApp.idleUntil(() -> false, 2000);
        dump("list", list);
    }
}
