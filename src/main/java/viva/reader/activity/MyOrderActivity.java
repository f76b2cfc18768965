/*
 * Empty order screen that only runs the base activity's creation.
 */
package viva.reader.activity;

import android.os.Bundle;

/**
 * 我的订单
 *
 */
public class MyOrderActivity extends BaseFragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
