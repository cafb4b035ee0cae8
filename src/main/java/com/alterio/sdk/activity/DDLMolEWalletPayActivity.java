/*
 * Shows a Mol E-Wallet product picker with six fixed items and starts the web payment for the
 * chosen one. Three resource arrays hold product ids, prices and game coin amounts, matched by
 * index. A click maps the tapped view to an index in the id array. The price and coins are then
 * looked up by that id, added to the incoming bundle, and the bundle is passed on to
 * DDLMoLPayWebActivity. onCreate must set the context and bundle first, because loading the arrays
 * and inflating the view both read mContext.
 */
package com.alterio.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alterio.sdk.AlteRioSDK;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

/**
 * MOl E-Wallet pay Activity
 *
 */
public class DDLMolEWalletPayActivity extends BasePayActivity implements View.OnClickListener {

    
    
    /**
     * Parallel arrays: entry i of each array describes the same product, and getPrice and
     * getGameCoin depend on that shared order.
     */
    private String[] mProductIds = null;
    private String[] mProductPrices = null;
    private int[] mProductGameCoins = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the next two calls, which read mContext and, later, mBundle.
        getIntentParam();
        initDataForArray();
        showView();
    }
    
    /**
     * 
     * 获取Intent传递过来的参数
     *
     */
    private void getIntentParam() {
        // Resources and the layout come from the SDK's stored context, not from this activity.
        mContext = AlteRioSDK.getInstance().getContext();
        // This bundle is carried forward: product data is written into it and it becomes the
        // extras of the web payment activity.
        mBundle = getIntent().getExtras();
    }
    
    private void initDataForArray() {
        // The entries of the item_name array serve as product ids; one of them is sent under
        // mol_itme_name_key.
        mProductIds = mContext.getResources().getStringArray(Utils.getStringArrayId(mContext, "ddl_mol_pay_item_name"));
        mProductPrices = mContext.getResources().getStringArray(Utils.getStringArrayId(mContext, "ddl_mol_pay_price"));
        // Coin amounts are read as ints here, while prices stay strings.
        mProductGameCoins = mContext.getResources().getIntArray(Utils.getStringArrayId(mContext, "ddl_mol_pay_gamecoin"));
    }
    
    /**
     * 
     * 显示支付方式Mol E Wallet 布局
     *
     */
    private void showView() {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the root view's layout params come from setContentView.
        View view = mInflater.inflate(
                ResourceUtil.getLayoutId(mContext, "ddl_mol_pay"), null);
        setContentView(view);
        

        // Item n maps to index n-1 in mProductIds in onClick; the close button shares this
        // listener.
        view.findViewById(ResourceUtil.getId(mContext, "ddl_mol_pay_item_1")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(mContext, "ddl_mol_pay_item_2")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(mContext, "ddl_mol_pay_item_3")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(mContext, "ddl_mol_pay_item_4")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(mContext, "ddl_mol_pay_item_5")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(mContext, "ddl_mol_pay_item_6")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(mContext, "ddl_pay_switch_close")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close branch sets this to null, which stops any payment from starting.
        String productid = "";
        if (mProductIds != null && mProductIds.length >= 0) {
            int id = v.getId();
            // View ids are resolved by name on every click, so this is an if-chain rather than a
            // switch on constants.
            if (id == ResourceUtil.getId(mContext, "ddl_mol_pay_item_1")) {
                // The item array needs at least six entries, or these fixed indexes throw
                // ArrayIndexOutOfBoundsException.
                productid = mProductIds[0];
            } else if (id == ResourceUtil.getId(mContext, "ddl_mol_pay_item_2")) {
                productid = mProductIds[1];
            } else if (id == ResourceUtil.getId(mContext, "ddl_mol_pay_item_3")) {
                productid = mProductIds[2];
            } else if (id == ResourceUtil.getId(mContext, "ddl_mol_pay_item_4")) {
                productid = mProductIds[3];
            } else if (id == ResourceUtil.getId(mContext, "ddl_mol_pay_item_5")) {
                productid = mProductIds[4];
            } else if (id == ResourceUtil.getId(mContext, "ddl_mol_pay_item_6")) {
                productid = mProductIds[5];
            } else if (id == ResourceUtil.getId(mContext, "ddl_pay_switch_close")) {
                productid = null;
                finish();
            }
            if (productid != null) {
                Utils.logE("molEWalletPay productid=" + productid);
                // The key is spelled exactly as written here, and any reader of the bundle must
                // use the same spelling.
                mBundle.putString("mol_itme_name_key", productid);
                molEWalletPay(productid);
            }
        }
    }
    
    /**
     * 
     * Mol E-Wallet 支付
     *
     * @param productId 支付商品ID
     */
    private void molEWalletPay(String productId) {
        // Example: with ids {"a","b"}, prices {"1.00","2.00"} and coins {10,20}, product "b" adds
        // "2.00" and 20 to the bundle.
        String price = getPrice(productId);
        int gamecoins = getGameCoin(productId);
        mBundle.putString("mol_price_key", price);
        mBundle.putInt("mol_gamecoin_key", gamecoins);
        Utils.logE("molEWalletPay price=" + price + ", gamecoins=" + gamecoins);
        Intent mIntent = new Intent(DDLMolEWalletPayActivity.this,DDLMoLPayWebActivity.class);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }
    
    private String getPrice(String productId) {
        // Linear search. The first matching id wins if ids repeat, and a missing id or an empty
        // array gives "". Index i is also read from mProductPrices, so that array must be at least
        // as long as the matched position.
        String price = "";
        if (mProductIds != null && mProductIds.length > 0 && mProductPrices != null && mProductPrices.length > 0) {
            for (int i = 0; i < mProductIds.length; i++) {
                if (productId.equals(mProductIds[i])) {
                    price = mProductPrices[i];
                    return price;
                }
            }
        }
        return price;
    }
    
    private int getGameCoin(String productId) {
        // Same search as getPrice; an unmatched id gives 0 coins.
        int gameCoins = 0;
        if (mProductIds != null && mProductIds.length > 0 && mProductGameCoins != null && mProductGameCoins.length > 0) {
            for (int i = 0; i < mProductIds.length; i++) {
                if (productId.equals(mProductIds[i])) {
                    gameCoins = mProductGameCoins[i];
                    return gameCoins;
                }
            }
        }
        return gameCoins;
    }

}
