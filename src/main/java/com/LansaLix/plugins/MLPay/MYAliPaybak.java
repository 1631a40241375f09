/*
 * A plugin that pays through AlipayWrapper and looks up an order's exchange code through the API
 * helper, reporting both to the activity via callback with this plugin as the source. Merchant,
 * user and API URL settings are written to static fields of AlipayWrapper and API. They are
 * therefore shared by all instances and must be set before pay or getOrderExchangeCode is called.
 * The lifecycle hooks do nothing.
 */
package com.LansaLix.plugins.MLPay;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLPay.Ali.AlipayWrapper;
import com.LansaLix.plugins.MLPay.Ali.PayResult;
import com.LansaLix.plugins.MLPay.Ali.model.MyJson;
import com.LansaLix.plugins.MLPay.Ali.model.UserOrder;
import com.LansaLix.plugins.MLPay.Ali.net.API;
import com.LansaLix.plugins.MLPay.Ali.net.APICallbackRoot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class MYAliPaybak implements MLPlugin {
    protected MLinkBaseActivity mctx;

    public MYAliPaybak(MLinkBaseActivity ctx) {
        mctx = ctx ;
        // One AlipayWrapper per plugin, created with the activity and reused by each pay call.
        pay = new AlipayWrapper(ctx) ;
    }

    /**
     * Writes static fields, so the values apply to every AlipayWrapper, not just this plugin's.
     */
    public void initMerchantsInfo(String pid , String seller ,String rsa_private , String rsa_public){
        AlipayWrapper.PARTNER = pid;
        AlipayWrapper.SELLER = seller ;
        AlipayWrapper.RSA_PRIVATE = rsa_private;
        AlipayWrapper.RSA_PUBLIC = rsa_public;
    }

    AlipayWrapper pay ;

    public void setNotify_url(String notify_url){
        AlipayWrapper.notify_url = notify_url ;
    }
    /**
     * The callback array order is status, memo, result, the same as MYAliPay uses.
     */
    public void pay(String orderId,String subject,String body, float total_fee) {
        pay.pay(orderId,subject,body,total_fee,new AlipayWrapper.PayResultHandler() {
            @Override
            public void onPayFinish(PayResult result) {
                if (mctx != null) {
                    mctx.callback(MYAliPaybak.this,0,new Object[] { result.getResultStatus(), result.getMemo(),
                            result.getResult() }) ;
                }
            }
        });
    }

    @Override
    public int hashcode() {
        // Implements the interface's lowercase hashcode() with the object's own hashCode().
        return hashCode();
    }
    @Override
    public void onPluginStart() {
    }
    @Override
    public void onPluginCreate() {
    }
    @Override
    public void onPluginResume() {
    }
    @Override
    public void onPluginPause() {
    }
    @Override
    public void onPluginDestroy() {
    }

    /**
     * Static, like the merchant info, so it is shared across all instances.
     */
    public void initUserInfo(String userid , String userpass){
         AlipayWrapper.userID = userid ;
        AlipayWrapper.userPass = userpass ;
    }

    public void setAPIURL(String url){
        // Static base URL used by every API instance created afterwards.
        API.url = url;
    }

    public void getOrderExchangeCode(String orderId){
        API api = new API(mctx) ;

        // Builds a query whose only filter is id = orderId.
        MyJson myjson = api.iniMyJson(null,api.iniFilterInfo("id", "=", orderId),null,null,null) ;
        api.getUserOrder(myjson, new APICallbackRoot() {

            @Override
            public void onstart(ProgressDialog mProgressDialog) {
            }
            @Override
            public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                }
                try {
                    // The success flag is compared as the string "true"; a missing key throws and
                    // ends in the toast below.
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        Gson gson = new Gson();
                        List<UserOrder> orders = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserOrder>>() {
                        }.getType());
                        if (orders != null && orders.size() > 0) {
                            // Only the first matching order is used.
                            UserOrder order = orders.get(0);
                            String vCode = order.getExchangeCode();
                            String vUserPhone = order.getUserPhone();
                            String vOrderNumber = order.getOrderNumber();
                            String vOrderTime = order.getOrderTime();
                            String paySum = order.getPaySum();
                            // The callback fires only for a non-empty exchange code, but any
                            // non-empty order list returns here without the toast.
                            if (vCode != null && vCode.length() > 0) {
                                mctx.callback(MYAliPaybak.this, 0, new Object[]{
                                        vCode, vUserPhone,vOrderNumber,vOrderTime,paySum
                                });
                            }
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when success is not "true", the order list is null or empty, or parsing
                // throws.
                Toast.makeText(mctx, "获取订单支付结果失败", Toast.LENGTH_SHORT).show();
            }
            // A request failure is ignored: no callback and no toast.
            @Override
            public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
            }

        });
    }
}
