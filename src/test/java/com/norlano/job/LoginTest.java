package com.norlano.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norlano.HSApplication;
import com.norlano.WithServer;

import org.junit.Test;

public class LoginTest extends WithServer {
  @Test
  public void logsInWithStoredCredentials() {
    assertFalse(HSApplication.isLoggedIn());
    login();
    assertEquals("1", HSApplication.getUserInfo().getUserId());
  }
}
