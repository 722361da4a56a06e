package com.evledex.thinkmail;

import android.app.Activity;
import android.widget.EditText;

import com.suning.SNEmail.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
        return signIn(USER, password);
    }

    /** The sign-in above, as this user of the server. */
    public Activity signIn(String email, String password) throws Exception {
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.login_account_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_account_password)).setText(password);
        login.findViewById(R.id.next).performClick();
        AppHost.runForResult(login);
        Activity server = AppHost.next(login);
        ((EditText) server.findViewById(R.id.server_address)).setText("127.0.0.1:" + this.server.getPort());
        server.findViewById(R.id.server_ok).performClick();
        AppHost.runForResult(server);
        return server;
    }

    /** Calls a func of the mail server as the given session, the way the app's controls do. */
    public JSONObject call(String func, String sid, String xml) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail?func=" + func
                + (sid == null ? "" : "&sid=" + sid));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(xml.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Signs in on the mail server as a client would, and returns the session id. */
    public String signInAs(String email, String password) throws Exception {
        return call("user:login", null, "<object><string name=\"userId\">" + email + "</string>"
                + "<string name=\"password\">" + password + "</string></object>").getJSONObject("var").getString("sid");
    }
}
