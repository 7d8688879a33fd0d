/*
 * Opens ProductListActivity logged out and then logged in, chooses the second product, and follows
 * it through PayActivity. Activities do not pass results to each other here, so the pay intent is
 * started by hand and PayActivity's result is handed back to the list with receiveResult. The
 * stub's paid flag decides whether paying stops at a toast or finishes with result 1.
 */
package com.veltanor.babypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.babypass.activity.pay.PayActivity;
import com.veltanor.babypass.activity.pay.ProductListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choosing a membership product and paying for it. */
public class PurchaseTest extends AppTest {

	@Test
	public void chosenProductIsPaidAndListCloses() {
		// no list yet (refused when logged out): sure does nothing
		ProductListActivity refused = start(ProductListActivity.class, new Intent());
		// Logged out, the list request is answered with 签名无效, so no rows are loaded.
		await(() -> "签名无效".equals(ShadowToast.getTextOfLatestToast()));
		click(refused, R.string.sure);
		assertNull(shadowOf(refused).getNextStartedActivity());

		login("13800000014");
		ProductListActivity list = start(ProductListActivity.class, new Intent());
		ListView rows = list.findViewById(R.id.product_list);
		// The stub lists three products: row 0 is 月卡, and row 1, the one chosen, reaches
		// PayActivity as 季卡.
		await(() -> rows.getChildCount() == 3);
		assertEquals("月卡", ((TextView) rows.getChildAt(0).findViewById(R.id.item_product_name)).getText().toString());
		rows.getChildAt(1).performClick();
		click(list, R.string.sure);
		Intent payIntent = shadowOf(list).getNextStartedActivity();
		PayActivity pay = start(PayActivity.class, payIntent);
		assertEquals("季卡", ((TextView) pay.findViewById(R.id.pay_product_name)).getText().toString());

		click(pay, R.string.pay);
		await(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
		// An unpaid answer leaves PayActivity open, so pressing pay a second time is possible.
		assertFalse(pay.isFinishing());

		stub.setPaid(true);
		click(pay, R.string.pay);
		await(pay::isFinishing);
		assertEquals(1, shadowOf(pay).getResultCode());
		// The list finishes with the same result code it receives from PayActivity.
		shadowOf(list).receiveResult(payIntent, 1, null);
		assertTrue(list.isFinishing());
		assertEquals(1, shadowOf(list).getResultCode());
	}
}
