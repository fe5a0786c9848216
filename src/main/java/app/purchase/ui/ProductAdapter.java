/*
 * Supplies a list view with one row per ProductInfo, inflated from item_product, showing the
 * product's name and price. The owned marker is visible only for products whose id is in the owned
 * list. The adapter keeps references to the lists it was given rather than copies, so the count
 * and rows follow any later change the owner makes to them once the view redraws.
 */
package app.purchase.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

import net.uuapps.play.chinachess.huawei.R;

/**
 * One row per product: its name, its price, and "已拥有" when its id is among the owned ids.
 * Both lists are read as they are when a row is drawn.
 */
public class ProductAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProductInfo> productInfos;
    private final List<String> ownedProductIds;

    public ProductAdapter(Context context, List<ProductInfo> productInfos, List<String> ownedProductIds) {
        this.context = context;
        this.productInfos = productInfos;
        this.ownedProductIds = ownedProductIds;
    }

    @Override
    public int getCount() {
        return productInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return productInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is, and every field, including the owned marker's
        // visibility, is set again below. This stops a reused row from showing the previous
        // product's state.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        }
        ProductInfo info = productInfos.get(position);
        ((TextView) view.findViewById(R.id.item_name)).setText(info.getProductName());
        ((TextView) view.findViewById(R.id.item_price)).setText(info.getPrice());
        // The id is matched with equals against each owned id in turn; a null product id matches
        // only a null entry.
        boolean owned = ownedProductIds.contains(info.getProductId());
        view.findViewById(R.id.item_owned).setVisibility(owned ? View.VISIBLE : View.GONE);
        return view;
    }
}
