/*
 * Feeds decoded QR text straight into the capture screen's analyze callback and checks where it
 * routes. An answer code opens QRCodeAnswerActivity showing the question and its answer. A login
 * code opens ScanLoginActivity, whose submit finishes it with a success toast. A course code opens
 * ReceiveCourseActivity with the code already filled in.
 */
package com.norlano.job.study;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.norlano.R;
import com.norlano.activity.CustomCaptureActivity;
import com.norlano.activity.QRCodeAnswerActivity;
import com.norlano.activity.ReceiveCourseActivity;
import com.norlano.activity.ScanLoginActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 11: a scanned QR code opens the answer, confirms a web login or opens the course claim with its code. */
public class QrScanTest extends StudyScreens {

  @Test
  public void answerCodeShowsTheQuestionsAnswer() {
    QRCodeAnswerActivity answer = open(QRCodeAnswerActivity.class, scan("HS-Q1", QRCodeAnswerActivity.class));
    waitUntil("answer", () -> find(answer.findViewById(R.id.tv_question_container), "1/n") != null);
    // The answer container holds only the answer letter, here "A".
    assertEquals("A", answer.<android.widget.TextView>findViewById(R.id.tv_answer_container).getText().toString());
  }

  @Test
  public void webLoginCodeConfirmsTheLogin() {
    login();
    ScanLoginActivity confirm = open(ScanLoginActivity.class, scan("HS-LOGIN-8F3A", ScanLoginActivity.class));
    confirm.findViewById(R.id.submit).performClick();
    // The screen finishes only after the server has confirmed the login, so finishing is the
    // signal to wait on.
    waitUntil("confirmed", confirm::isFinishing);
    assertEquals("网页端登录成功", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void playCodeOpensTheClaimScreenWithTheCode() {
    login();
    ReceiveCourseActivity receive = open(ReceiveCourseActivity.class, scan("HS2027MATH", ReceiveCourseActivity.class));
    // The scanned text itself lands in the claim screen's code field.
    assertEquals("HS2027MATH", ((EditText) receive.findViewById(R.id.code)).getText().toString());
  }

  /** The scanner as the menus open it, given a decoded text; returns the screen it routes to. */
  private static Intent scan(String text, Class<? extends android.app.Activity> screen) {
    // The scanner is opened with an empty Intent, and its camera fragment sits in fl_my_container.
    CustomCaptureActivity capture = open(CustomCaptureActivity.class, new Intent());
    CaptureFragment camera = (CaptureFragment) capture.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
    // Calling the callback directly, with a null bitmap, stands in for the camera decoding the
    // text.
    camera.getAnalyzeCallback().onAnalyzeSuccess(null, text);
    // The capture screen finishes once it has started the routed screen, so started() below finds
    // that Intent.
    waitUntil("routed", capture::isFinishing);
    return started(screen);
  }
}
