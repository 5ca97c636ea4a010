/*
 * Exercises LoginActivity and RegisterActivity against the test server. It covers a login with the
 * stored account, a wrong password whose server message appears as a toast, and a full
 * registration. For the registration, the SMS code is read from what the server prints to standard
 * output. smsCodeFor swaps System.out only around the action that sends the code, so the printed
 * line comes from that request alone.
 */
package com.norlano.job.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.BasicSettingActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Login, its error path (reply state 1), and registering a new account by SMS code. */
public class LoginTest extends WithServer {
  @Test
  public void logsInWithStoredCredentials() {
    assertFalse(HSApplication.isLoggedIn());
    login();
    // login() must leave the app holding user id 1.
    assertEquals("1", HSApplication.getUserInfo().getUserId());
  }

  @Test
  public void wrongPasswordShowsTheServersMessage() {
    LoginActivity login = open(LoginActivity.class, new Intent());
    ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
    ((EditText) login.findViewById(R.id.password)).setText("wrong!");
    login.findViewById(R.id.submit).performClick();
    // Waits on the request the click sent before the toast and login state are read.
    waitForRequests(0, 1);

    assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    assertFalse(HSApplication.isLoggedIn());
    // A failed login leaves the login screen open.
    assertFalse(login.isFinishing());
  }

  @Test
  public void registersWithTheSmsCode() {
    LoginActivity login = open(LoginActivity.class, new Intent());
    login.findViewById(R.id.register).performClick();
    Intent started = startedBy(login, RegisterActivity.class);
    RegisterActivity register = open(RegisterActivity.class, started);

    ((EditText) register.findViewById(R.id.phone)).setText("13900000009");
    // The click and the wait for its request both run inside smsCodeFor, so the printed line lands
    // in the captured stream.
    String code = smsCodeFor("13900000009", () -> {
      register.findViewById(R.id.send_code).performClick();
      waitForRequests(0, 1);
    });
    assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    ((EditText) register.findViewById(R.id.code)).setText(code);
    ((EditText) register.findViewById(R.id.password)).setText("abcdef");
    register.findViewById(R.id.submit).performClick();
    waitUntil("registered", HSApplication::isLoggedIn);

    assertEquals("13900000009", HSApplication.getUserInfo().getUserTel());
    Intent basic = startedBy(register, BasicSettingActivity.class);
    // A new account is sent on to the basic settings screen with initialize set to true.
    assertTrue(basic.getBooleanExtra("initialize", false));
  }

  /** The code the server's SMS stand-in prints for the phone while the action runs. */
  private static String smsCodeFor(String phone, Runnable action) {
    // The real stream is saved and restored in finally, so output returns to the console even when
    // the action throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush makes each printed line reach the buffer at once.
    System.setOut(new PrintStream(printed, true));
    try {
      action.run();
    } finally {
      System.setOut(out);
    }
    // The phone number is part of the pattern, so a code printed for another number does not
    // match; the digits of the first match are returned.
    Matcher code = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(printed.toString());
    // On no match, the failure message is everything that was printed.
    assertTrue(printed.toString(), code.find());
    return code.group(1);
  }
}
