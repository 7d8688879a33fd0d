/*
 * Backs a product list in which exactly one row shows a check mark. The adapter holds the selected
 * position, each row's click handler changes it and redraws the list, and the caller reads it back
 * through getSelPos to learn which product was picked.
 */
package com.veltanor.babypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.babypass.R;
import com.veltanor.babypass.dto.ProductDTO;

import java.util.List;

/**
 * 会员产品列表的适配器，点击一行即选中该产品。
 * The first row is chosen until the user taps another.
 */
public class ProductListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<ProductDTO> productDTOList;

	/**
	 * 选中的行
	 */
	private int selPos = 0;

	public ProductListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setProductDTOList(List<ProductDTO> productDTOList) {
		this.productDTOList = productDTOList;
		notifyDataSetChanged();
	}

	public int getSelPos() {
		return selPos;
	}

	@Override
	public int getCount() {
		// A list never set gives zero rows, so getItem and getView are not reached before
		// setProductDTOList.
		return productDTOList == null ? 0 : productDTOList.size();
	}

	@Override
	public Object getItem(int position) {
		return productDTOList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a reused view keeps its inflated children and every value and the
		// listener below are bound again for the new position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product, parent, false);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.item_product_name);
		TextView priceView = (TextView) convertView.findViewById(R.id.item_product_price);
		ImageView checkView = (ImageView) convertView.findViewById(R.id.item_product_check);

		ProductDTO product = productDTOList.get(position);
		nameView.setText(product.getName());
		priceView.setText(context.getString(R.string.price_pre) + product.getPrice());
		checkView.setVisibility(position == selPos ? View.VISIBLE : View.INVISIBLE);

		// The listener captures this bind's position; tapping row 2 sets selPos to 2 and redraws,
		// leaving only row 2's check visible. Replacing it on each bind stops a recycled view from
		// selecting its old row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selPos = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

}
