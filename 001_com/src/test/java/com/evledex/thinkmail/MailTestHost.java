package com.evledex.thinkmail;

import android.app.Activity;
import android.widget.EditText;

import com.suning.SNEmail.R;

import java.io.File;

import stubs.mail.MailServer;

/**
 * The mail server stand-in with user a@localhost (password "secret") and the three test .eml
 * files in the inbox, and the sign-in of that user through the app's screens.
 */
public class MailTestHost {

    public static final String USER = "a@localhost";
    public static final String PASSWORD = "secret";

    public final MailServer server;

    public MailTestHost() throws Exception {
        this("/eml");
    }

    /** The stand-in with the .eml files of this test resource folder in the user's inbox. */
    public MailTestHost(String emlFolder) throws Exception {
        server = new MailServer(0, 30 * 60000);
        server.addUser(USER, PASSWORD);
        server.deliverEml(new File(MailTestHost.class.getResource(emlFolder + "/1.eml").toURI()).getParentFile(), USER);
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Types the address and password on the login screen; the domain's server can't be found,
     * so the server address screen asks for this machine's. Returns that screen after its check.
     */
    public Activity signIn(String password) throws Exception {
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.login_account_email)).setText(USER);
        ((EditText) login.findViewById(R.id.login_account_password)).setText(password);
        login.findViewById(R.id.next).performClick();
        AppHost.runForResult(login);
        Activity server = AppHost.next(login);
        ((EditText) server.findViewById(R.id.server_address)).setText("127.0.0.1:" + this.server.getPort());
        server.findViewById(R.id.server_ok).performClick();
        AppHost.runForResult(server);
        return server;
    }
}
