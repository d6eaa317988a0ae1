// Stand-in for the Facebook SDK 3 LoginButton, not the real library: a plain Button that opens the
// active session (signing in the stand-in user at once) when it is not open, and closes it when it is.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    private List<String> mReadPermissions;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The permissions are kept but not used: the session opens without asking for them, unlike the
     * real button.
     */
    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateText();
    }

    private void init() {
        updateText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    Session.openActiveSession(getActivity(), true, null);
                }
                updateText();
            }
        });
    }

    /**
     * The label follows the session only on attach and on this button's own clicks, not on changes
     * made elsewhere, as the real button's would.
     */
    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Sair" : "Entrar com o Facebook");
    }

    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
