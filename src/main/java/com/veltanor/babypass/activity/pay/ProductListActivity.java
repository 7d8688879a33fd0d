/*
 * Fetches the product list from the server, shows it, and passes the chosen product to
 * PayActivity. onCreate sets up the title bar and the adapter, then reqProductList sends a signed
 * GET request built from the stored user id and a timestamp. On response code 200 the parsed
 * products go into the adapter, which is then bound to the list. sureClick opens PayActivity for
 * the selected product, and a result code of 1 coming back is passed on to this screen's caller
 * before it closes.
 */
package com.veltanor.babypass.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.veltanor.babypass.R;
import com.veltanor.babypass.adapter.ProductListAdapter;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.BaseHttp;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;
import com.veltanor.babypass.dto.ProductListDTO;
import com.veltanor.babypass.response.ProductListResponse;
import com.veltanor.babypass.util.DateUtil;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

public class ProductListActivity extends BaseActivity {

	@ViewInject(id = R.id.product_list)
	private ListView listView;

	private static Gson gson = new Gson();

	private ProductListAdapter productListAdapter;

	private ProductListDTO productListDTO;

	private String preActivity;

	private String publicKey;

	private String enc;

	/**
	 * Read from preferences before each request; falls back to 0 when no id is stored.
	 */
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras can be null when the screen is started without any, so the lookup is guarded.
		if (getIntent().getExtras() != null) {
			preActivity = getIntent().getExtras().getString("preActivity");
		}

		setAbContentView(R.layout.layout_product);
		setTitleText(R.string.product_list);
		setLogo(R.drawable.back_btn);
		setTitleLayoutBackground(R.drawable.header_bg);

		setLogoBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		productListAdapter = new ProductListAdapter(this);
		// Runs after the adapter exists, because the success callback fills that adapter.
		reqProductList();
	}

	public void reqProductList() {
		userId = SharedPreferencesUtils.getIntSP(this,
				SharedPreferencesUtils.MS_USERID, 0);
		publicKey = SharedPreferencesUtils.getStringSP(this,
				SharedPreferencesUtils.MS_PUBLICKEY, null);

		// The timestamp is quoted and the id is not, so for user 7 the text ends with &userId=7.
		String plainData = String.format("reqTime=\"%s\"&userId=%d",
				DateUtil.getCurrentDateByFormat("yyyy-MM-dd HH:mm:ss"), userId);

		enc = SecurityUtils.encryptByPublicKey(plainData, this);

		AjaxParams params = new AjaxParams();
		params.put("userId", "" + userId);
		params.put("sign", enc);

		BaseHttp baseHttp = new BaseHttp();

		// Both callbacks remove this dialog on the UI thread, so it closes whether the request
		// succeeds or fails.
		showDialog(DIALOG_PROGRESS);
		baseHttp.get("http://www.server.example/babypass-server/product/query", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_PROGRESS);
							}
						});

						ProductListResponse productListResponse = gson
								.fromJson(t, ProductListResponse.class);
						// Only code 200 counts as success; any other code shows the server's
						// message.
						if (productListResponse.getCode() == 200) {
							productListDTO = productListResponse.getData();
							if (productListDTO != null) {
								productListAdapter.setProductDTOList(productListDTO
										.getProducts());
								listView.setAdapter(productListAdapter);
							}

						} else {
							showToast(productListResponse.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_PROGRESS);
							}
						});
						showToast(strMsg);
					}
				});
	}

	public void sureClick(View view) {
		// Leaves early when the adapter holds no rows, so an empty list is never indexed.
		if (productListAdapter.getCount() == 0) {
			return;
		}
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("product", productListDTO.getProducts()
				.get(productListAdapter.getSelPos()));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from PayActivity closes this screen; any other code keeps the list
		// open for another choice.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}

}
