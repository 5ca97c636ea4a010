/*
 * Exercises the order screens against the test server. One test creates an unpaid order, opens it
 * from the order list, checks that its pay button starts PayCourseActivity, and checks that
 * deleting it closes the detail screen and refreshes the list that is still open. The others check
 * that a paid order offers neither delete nor pay, and that a recreated OrderListActivity holds
 * one list in its container.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.OrderDetailActivity;
import com.norlano.activity.OrderListActivity;
import com.norlano.activity.PayCourseActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.network.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 15: my orders, an order's detail, deleting an unpaid order. */
public class OrderTest extends WithServer {

  /** Creates an unpaid order on the server (what an unfinished alipay checkout leaves). */
  private void createOrder(String courseId) {
    // Posts order/create for the course with alipay as the pay type; the order list then shows the
    // course as unpaid.
    UrlHelper create = new UrlHelper("order/create");
    create.putParam("course_id", courseId);
    create.putParam("pay_type", "alipay");
    post(create, "order/create");
  }

  @Test
  public void opensAnOrderAndDeletingItRefreshesTheList() {
    login();
    createOrder("3");
    SearchListActivity orders = open(SearchListActivity.class,
        new Intent().putExtra("url", "order/list").putExtra("title", "我的订单"));
    // Both the new order and the existing paid one must be loaded before any tap.
    waitUntil("orders", () -> shown(orders).contains("高等数学精讲") && shown(orders).contains("考研政治速成课"));

    tap(orders, "高等数学精讲");
    Intent next = startedBy(orders, OrderDetailActivity.class);
    OrderDetailActivity detail = open(OrderDetailActivity.class, next);
    waitUntil("detail", () -> shown(detail).contains("¥399.00"));
    assertTrue(shown(detail).contains("待支付"));
    assertEquals("去支付", ((TextView) detail.findViewById(R.id.tv_charge)).getText().toString());

    detail.findViewById(R.id.tv_charge).performClick();
    assertEquals(PayCourseActivity.class.getName(),
        shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

    // Deleting finishes the detail screen and shows a toast. The earlier order list must then
    // reload without the deleted course while keeping the paid one.
    detail.findViewById(R.id.tv_delete).performClick();
    waitUntil("deleted", detail::isFinishing);
    assertTrue(ShadowToast.showedToast("订单已删除"));
    waitUntil("list refresh", () -> !shown(orders).contains("高等数学精讲"));
    assertTrue(shown(orders).contains("考研政治速成课"));
  }

  @Test
  public void paidOrderCannotBeDeleted() {
    login();
    SearchListActivity orders = open(SearchListActivity.class, new Intent().putExtra("url", "order/list"));
    waitUntil("orders", () -> shown(orders).contains("考研政治速成课"));
    tap(orders, "考研政治速成课");
    OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
    waitUntil("detail", () -> shown(detail).contains("已支付"));
    // For a paid order the delete action is hidden entirely, not merely disabled.
    assertEquals(View.GONE, detail.findViewById(R.id.tv_delete).getVisibility());
    assertFalse(shown(detail).contains("去支付"));
  }

  @Test
  public void recreatedOrderScreenHoldsOneList() {
    login();
    ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup();
    waitUntil("orders", () -> shown(controller.get()).contains("考研政治速成课"));
    controller.recreate();
    OrderListActivity orders = controller.get();
    waitUntil("orders again", () -> shown(orders).contains("考研政治速成课"));
    // Exactly one child in the fragment container shows that recreation did not add the list
    // fragment a second time.
    assertEquals(1, ((ViewGroup) orders.findViewById(R.id.fl_fragment_container)).getChildCount());
  }
}
