/*
 * Goes from checkout into the address list and back: a second address is saved through
 * address/save, and the checkout page's receiver row opens AddressActivity for a result. On that
 * list the second row is made default, the first is deleted after the dialog's confirm, and the
 * remaining row is picked. Its result intent is handed back to the checkout page. Rows are built
 * straight from the list's adapter, so clicks on their inner views reach the handlers bound to
 * each entry without layout.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.AddressActivity;
import com.norlano.activity.PayCourseActivity;
import com.norlano.network.UrlHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: the address list opened from checkout: set default, delete, pick one for the order. */
public class AddressTest extends WithServer {

  /** Saves an address the way the server's add page does (address/save). */
  private void saveAddress(String name, String tel, String address) {
    // Sent through the app's own HttpHelper; returns once the server has answered address/save.
    UrlHelper save = new UrlHelper("address/save");
    save.putParam("true_name", name);
    save.putParam("user_tel", tel);
    save.putParam("address", address);
    post(save, "address/save");
  }

  /**
   * A null convertView makes the adapter build a fresh row bound to that position's data, so its
   * inner buttons act on that entry.
   */
  private static View row(AddressActivity list, int position) {
    return list.getDataAdapter().getView(position, null, list.getListView());
  }

  @Test
  public void setsDefaultDeletesAndReturnsTheChosenAddressToCheckout() {
    login();
    saveAddress("李四", "13900000000", "北京市海淀区中关村大街1号");
    PayCourseActivity pay = open(PayCourseActivity.class,
        new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "order/purchase?course_id=1"));
    waitUntil("purchase page", () -> shown(pay).contains("张三"));

    pay.findViewById(R.id.tv_receiver_msg).performClick();
    ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
    assertEquals(AddressActivity.class.getName(), request.intent.getComponent().getClassName());
    // The same code 9 is later expected as the list's result code and passed back to the checkout
    // page.
    assertEquals(9, request.requestCode);
    AddressActivity list = open(AddressActivity.class, request.intent);
    // Two entries: the one already in the server's data and the one saved above.
    waitUntil("addresses", () -> list.getDataList().size() == 2);

    row(list, 1).findViewById(R.id.ll_check_address).performClick();
    // The size is checked too so the wait does not end on a list caught mid-reload.
    waitUntil("new default", () -> list.getDataList().size() == 2 && list.getDataList().get(1).getFlag("is_default"));
    assertFalse(list.getDataList().get(0).getFlag("is_default"));

    row(list, 0).findViewById(R.id.iv_delete_address).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitUntil("deleted", () -> list.getDataList().size() == 1 && !shown(list).contains("张三"));

    ListView rows = list.getListView();
    // Child 0 exists because open ran setup, which lays out the list.
    rows.performItemClick(rows.getChildAt(0), 0, 0);
    assertTrue(list.isFinishing());
    assertEquals(9, shadowOf(list).getResultCode());
    Intent chosen = shadowOf(list).getResultIntent();
    // receiveResult delivers the saved intent, code 9 and chosen address to the checkout page,
    // which then shows the picked address.
    shadowOf(pay).receiveResult(request.intent, 9, chosen);
    assertTrue(shown(pay).contains("李四 13900000000 北京市海淀区中关村大街1号"));
  }
}
