/*
 * Shows the product passed in by the caller and pays for it with one form POST. onCreate sets up
 * the title bar through BaseActivity and fills the two injected text views. payClick sends the
 * stored user id, the stored sign and the product id, and keeps a progress dialog up until
 * BaseHttp calls back on the main thread. Any reply other than code 200, and any network failure,
 * only shows a toast and leaves the screen open for another try.
 */
package com.veltanor.babypass.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltanor.babypass.R;
import com.veltanor.babypass.base.BaseActivity;
import com.veltanor.babypass.base.BaseHttp;
import com.veltanor.babypass.base.annotation.view.ViewInject;
import com.veltanor.babypass.base.http.AjaxCallBack;
import com.veltanor.babypass.base.http.AjaxParams;
import com.veltanor.babypass.dto.ProductDTO;
import com.veltanor.babypass.response.BaseResponse;
import com.veltanor.babypass.util.SecurityUtils;
import com.veltanor.babypass.util.SharedPreferencesUtils;

/**
 * 支付页面：显示选中的产品，支付成功后返回结果1。
 */
public class PayActivity extends BaseActivity {

	/**
	 * Set by BaseActivity.injectViews inside setAbContentView, so both views are still null before
	 * that call in onCreate.
	 */
	@ViewInject(id = R.id.pay_product_name)
	private TextView productNameView;

	@ViewInject(id = R.id.pay_product_price)
	private TextView productPriceView;

	private static Gson gson = new Gson();

	private ProductDTO product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_pay);
		setTitleText(R.string.pay_title);
		setLogo(R.drawable.back_btn);
		setTitleLayoutBackground(R.drawable.header_bg);

		setLogoBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ProductListActivity passes the chosen product as the "product" extra.
		product = (ProductDTO) getIntent().getSerializableExtra("product");
		productNameView.setText(product.getName());
		productPriceView.setText(getString(R.string.price_pre) + product.getPrice());
	}

	public void payClick(View view) {
		// Falls back to 0 when no user id has been stored, and that 0 is still sent as userId.
		int userId = SharedPreferencesUtils.getIntSP(this,
				SharedPreferencesUtils.MS_USERID, 0);

		// 组装请求参数
		AjaxParams params = new AjaxParams();
		params.put("userId", "" + userId);
		params.put("sign", SecurityUtils.getStoredSign(this));
		params.put("productId", "" + product.getId());

		// 开始http请求
		BaseHttp baseHttp = new BaseHttp();
		// Both callbacks below dismiss the dialog, so it closes on every reply and on every
		// failure.
		showProgressDialog();
		baseHttp.post("http://www.server.example/babypass-server/product/pay", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						removeProgressDialog();
						BaseResponse baseResponse = gson.fromJson(t, BaseResponse.class);
						// Only code 200 means paid; ProductListActivity reads result 1.
						if (baseResponse.getCode() == 200) {
							setResult(1);
							finish();
						} else {
							showToast(baseResponse.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						removeProgressDialog();
						// strMsg comes from BaseHttp: either the exception's message or text such
						// as "HTTP status 500".
						showToast(strMsg);
					}
				});
	}

}
