/*
 * Plugin contract, with type 10, for reporting events: initialisation, device info, activity
 * pause/resume/destroy, and order, role, registration and purchase events. getAdsCode and
 * getExtension hand back plugin values.
 */
package com.zallazo.sdk;

public interface IAdLog extends IPlugin{

    int PLUGIN_TYPE = 10;

    /*
    * =========== 参数字段说明 ===========
    * cpOrderId:  CP方订单ID
    * realPrice:  订单实付价格
    * */
    public void createOrder(String cpOrderId, int realPrice);

    /*
    * =========== 参数字段说明 ===========
    * 角色名称
    * */
    public void createRole(String name);

    public String getAdsCode();
    public String getExtension();

    public void init() ;

    /**
     * Reports the outcome of a purchase. isSuccess separates failed attempts, and register takes
     * the same success and popup flags.
     */
    public void purchase(String cpOrderId, String productId, String productName, int productAmount, String userId, String userName, boolean isSuccess, int realPrice, String addn1, boolean isHidePopup);

    public void register(String userId, String userName, boolean isSuccess, String addn1, boolean isHidePopup);

    public void setOnDestroy();
    public void setOnPause();
    public void setOnResume();

    /*
    * =========== 参数字段说明 ===========
    * appId :  APP_ID
    * deviceId:  device_id
    * osVersion :  系统版本号
    * */
    public void startDeviceInfo(String appId, String deviceId, String osVersion);
}
