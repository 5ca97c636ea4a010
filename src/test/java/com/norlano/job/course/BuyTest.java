/*
 * Covers buying courses: a free course claimed from its detail page, a paid course whose Alipay
 * payment ends cancelled and leaves the order unpaid, and Heepay with its app installed. Also
 * covers pay-method rows reused by the adapter and checkout from the cart of the checked rows
 * only. Each flow opens the next screen from the intent the previous one started, via startedBy.
 * Server traffic is awaited by path or by on-screen text.
 */
package com.norlano.job.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.WithServer;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.PayCourseActivity;
import com.norlano.activity.PayFailActivity;
import com.norlano.activity.PaySuccessActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.ShopCartActivity;
import com.norlano.adapter.PayMethodAdapter;
import com.norlano.entity.PayMethodEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 13 (buy: free order, paid order left unpaid by Alipay and by Heepay) and the cart checkout. */
public class BuyTest extends WithServer {

  /**
   * The url extra is absolute, built from the app's current base URL, which startServer or
   * restartServer has pointed at the local server.
   */
  private static Intent purchase(String query) {
    return new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "order/purchase?" + query);
  }

  @Test
  public void freeCourseIsClaimedAndTheCoursePageReloadsAsBought() {
    // A second user of the server's data file is used for the free-course flow.
    login("13800000002", "654321");
    Intent detail = new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "course/detail?course_id=2");
    CourseDetailActivity course = open(CourseDetailActivity.class, detail);
    waitUntil("course page", () -> shown(course).contains("免费领取"));

    course.findViewById(R.id.btn_go_buy).performClick();
    PayCourseActivity pay = open(PayCourseActivity.class, startedBy(course, PayCourseActivity.class));
    waitUntil("purchase page", () -> shown(pay).contains("本订单无需付款"));
    pay.findViewById(R.id.btn_to_pay).performClick();
    // peekNextStartedActivity leaves the intent queued, so startedBy can still take and check it
    // next.
    waitUntil("order", () -> shadowOf(pay).peekNextStartedActivity() != null);

    open(PaySuccessActivity.class, startedBy(pay, PaySuccessActivity.class));
    // The course page is still alive while PaySuccessActivity opens; the test waits until its
    // hasBuy field turns true.
    waitUntil("reload as bought", () -> course.hasBuy);
    assertEquals(View.GONE, course.findViewById(R.id.ll_for_buy).getVisibility());
  }

  @Test
  public void paidOrderStaysUnpaidWhenAlipayIsCancelled() {
    login();
    PayCourseActivity pay = open(PayCourseActivity.class, purchase("course_id=1"));
    waitUntil("purchase page", () -> shown(pay).contains("¥599.00"));
    // The course is mailed: the default address is filled in.
    assertTrue(shown(pay).contains("湖北省武汉市武昌区八一路299号"));

    pay.findViewById(R.id.btn_to_pay).performClick();
    // No method is chosen yet, so the toast appears at once and no order request is made.
    assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());

    ListView methods = pay.findViewById(R.id.lv_pay_method);
    // Picks the first pay method row, the one whose cancelled result opens PayFailActivity below.
    methods.performItemClick(methods.getChildAt(0), 0, 0);
    pay.findViewById(R.id.btn_to_pay).performClick();
    waitForPath("order/create", 1);
    waitUntil("alipay answer", () -> shadowOf(pay).peekNextStartedActivity() != null);
    PayFailActivity fail = open(PayFailActivity.class, startedBy(pay, PayFailActivity.class));
    assertTrue(shown(fail).contains("您取消了购买课程！"));

    // Unlike the other screens, this url extra is a relative path, order/list.
    SearchListActivity orders = open(SearchListActivity.class,
        new Intent().putExtra("url", "order/list").putExtra("title", "我的订单"));
    waitUntil("orders", () -> shown(orders).contains("考研英语全程班"));
    assertTrue(shown(orders).contains("待支付"));
  }

  @Test
  public void heepayWithItsAppShowsTheUnpaidStatus() {
    // The package is installed before login and before the purchase page opens, so the page sees
    // the app as installed when it builds its methods.
    PackageInfo heepay = new PackageInfo();
    heepay.packageName = "com.junnet.heepay";
    heepay.applicationInfo = new ApplicationInfo();
    heepay.applicationInfo.packageName = "com.junnet.heepay";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(heepay);
    login();
    PayCourseActivity pay = open(PayCourseActivity.class, purchase("course_id=1"));
    waitUntil("purchase page", () -> shown(pay).contains("汇付宝"));

    ListView methods = pay.findViewById(R.id.lv_pay_method);
    // The third pay method row, position 2, is the one for Heepay in this flow.
    methods.performItemClick(methods.getChildAt(2), 2, 2);
    pay.findViewById(R.id.btn_to_pay).performClick();
    waitForPath("order/create", 1);
    // showedToast matches any toast shown so far in the test, not just the latest.
    waitUntil("heepay answer", () -> ShadowToast.showedToast("支付未完成"));
  }

  @Test
  public void recycledPayRowShowsNoIntroductionOfTheMethodBefore() {
    PayMethodEntity alipay = new PayMethodEntity();
    alipay.setName("支付宝");
    alipay.setIntroduction("推荐支付宝用户使用");
    alipay.setIconUrl("img/alipay.png");
    PayMethodEntity heepay = new PayMethodEntity();
    heepay.setName("汇付宝");
    heepay.setIconUrl("img/heepay.png");
    PayMethodAdapter adapter = new PayMethodAdapter(RuntimeEnvironment.getApplication(),
        new ArrayList<>(Arrays.asList(alipay, heepay)));
    // Row 0's view, bound to the method with an introduction, is passed back as convertView for
    // row 1, whose method has none. The introduction must therefore be hidden again, not left
    // showing the previous text.
    View row = adapter.getView(1, adapter.getView(0, null, null), null);
    assertEquals(View.GONE, row.findViewById(R.id.tv_pay_introduction).getVisibility());
  }

  @Test
  public void cartCheckoutBuysTheCheckedRows() {
    login();
    CourseDetailActivity course = open(CourseDetailActivity.class,
        new Intent().putExtra("url", HSApplication.getApiBaseUrl() + "course/detail?course_id=3"));
    waitUntil("course page", () -> shown(course).contains("高等数学精讲"));
    course.findViewById(R.id.tv_add_cart).performClick();
    waitForPath("cart/add", 1);

    ShopCartActivity cart = open(ShopCartActivity.class, new Intent());
    waitUntil("cart", () -> shown(cart).contains("高等数学精讲"));
    cart.findViewById(R.id.checkout).performClick();
    // With nothing checked, checkout only toasts and starts no screen.
    assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

    ListView rows = cart.getListView();
    // Tapping the row checks it, and the total then shows its price.
    rows.performItemClick(rows.getChildAt(0), 0, 0);
    assertTrue(shown(cart).contains("合计：¥399.00"));
    cart.findViewById(R.id.checkout).performClick();
    PayCourseActivity pay = open(PayCourseActivity.class, startedBy(cart, PayCourseActivity.class));
    waitUntil("purchase page", () -> shown(pay).contains("¥399.00"));
    assertTrue(shown(pay).contains("高等数学精讲"));
  }
}
