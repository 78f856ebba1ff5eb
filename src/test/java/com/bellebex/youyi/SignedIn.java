package com.bellebex.youyi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.ui.activity.start.LoginActivity;
import com.bellebex.youyi.ui.activity.start.WelcomeActivity;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;

import org.robolectric.Robolectric;

import standin.server.StandInServer;
import standin.server.State;

/** Brings a job's test to where its user starts: a merchant of the stand-in, logged in. */
public final class SignedIn {
    private SignedIn() {
    }

    /**
     * Opens the app (the launcher fetches the client key), then logs in on the login screen as a
     * user does, for a merchant the stand-in holds (made on first use). Returns the Intent the login
     * screen starts (MainActivity).
     */
    public static Intent merchant(String mobile, String password) throws InterruptedException {
        // the screens opened before have their replies first: a request sent while logging in has no session
        ServerReplies.settle();
        State state = StandInServer.get().state;
        if (!state.merchants.containsKey(mobile)) {
            state.register(mobile, password);
        }
        // An empty client_value1 means no client key is stored yet, so the welcome screen is
        // opened and awaited until one is.
        if (ChanJetApplication.accountStore.getString("client_value1", "").isEmpty()) {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            ServerReplies.await(() -> ChanJetApplication.accountStore.getString("client_value1", "").isEmpty() ? null : "key");
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(mobile);
        SelfEditText passwordInput = login.findViewById(R.id.user_password);
        // One character per insertPass call, at its index, as the password keyboard would type
        // them.
        for (int i = 0; i < password.length(); i++) {
            passwordInput.insertPass(i, password.substring(i, i + 1));
        }
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        // The check box must be ticked before this click.
        login.findViewById(R.id.btn_login).performClick();
        // the login screen asks for its permissions first (an Intent with no component): skip it
        return ServerReplies.await(() -> {
            // Each call takes the next started Intent off the queue, so a componentless one is
            // consumed and the next poll sees the one after it.
            Intent started = shadowOf(login).getNextStartedActivity();
            // Returning null keeps polling; only an Intent with a component ends the wait.
            return started == null || started.getComponent() != null ? started : null;
        });
    }
}
