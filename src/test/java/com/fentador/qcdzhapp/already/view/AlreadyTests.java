package com.fentador.qcdzhapp.already.view;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.login.callback.LoginListener;
import com.fentador.qcdzhapp.login.dao.LoginModel;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.StandInServer;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.viewer.SPView;

import org.junit.rules.ExternalResource;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * Test helpers of the done-business screens: the server with a login through the app's own
 * login model and config load, a click on a list row, and the document a preview shows.
 */
final class AlreadyTests {

    private AlreadyTests() {
    }

    /**
     * The stand-in server of a test, the app pointed at it; stopped after the test, once the
     * main looper has run what the test left queued (ButterKnife's re-enabling of clicks).
     */
    static final class Server extends ExternalResource {
        private StandInServer server;

        @Override
        protected void before() throws Throwable {
            server = Host.startServer();
        }

        @Override
        protected void after() {
            Host.idleUntil(() -> true, 0);
            server.stop();
        }

        /** Logs user in as the login screen does (SMS code, yhdl), then loads the area config. */
        void login(String user, String password) {
            LoginModel model = new LoginModel();
            String[] note = new String[1];
            model.sendMessage(user, password, n -> note[0] = n);
            assertTrue(Host.idleUntil(() -> note[0] != null, 5000));
            boolean[] done = new boolean[1];
            model.login(QcdzhApplication.getInstance(), user, password, server.lastSmsCode(user), new LoginListener() {
                @Override
                public void loginSuccess() {
                    done[0] = true;
                }

                @Override
                public void loginFail(String msg) {
                    throw new AssertionError(msg);
                }
            });
            assertTrue(Host.idleUntil(() -> done[0], 5000));
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer data) {
                }

                @Override
                public void fail(String data) {
                    throw new AssertionError(data);
                }
            });
            assertTrue(Host.idleUntil(() -> SystemUtil.getSharedString("config") != null, 5000));
        }
    }

    /** Whether the page view under root shows a downloaded PDF that holds text. */
    static boolean showsPdfWith(View root, String text) {
        SPView page = find(root);
        if (page == null) {
            return false;
        }
        String name = page.getText().toString().split("\n")[0];
        SPDocument document = new SPDocument();
        return document.open(new File(new File(Environment.getExternalStorageDirectory(), "zsgs"), name).getPath()) == 0
                && !document.findText(text, false, true).isEmpty();
    }

    /** Clicks the view showing text in the row (under root) of the business named name. */
    static void clickInRow(View root, String name, String text) {
        for (View v : root.getTouchables()) {
            if (v.getId() == R.id.tv_company_name && name.equals(((TextView) v).getText().toString())) {
                View row = (View) v.getParent().getParent();
                for (View button : row.getTouchables()) {
                    if (button instanceof TextView && text.equals(((TextView) button).getText().toString())) {
                        button.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no " + text + " on the row of " + name);
    }

    private static SPView find(View view) {
        if (view instanceof SPView) {
            return (SPView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SPView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
