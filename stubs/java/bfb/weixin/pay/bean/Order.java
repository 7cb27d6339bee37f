/*
 * Stand-in for the billing SDK's Order (the real SDK is not served): the order shown by
 * StartActivity.
 */
package bfb.weixin.pay.bean;

public class Order {
    private static final Order INSTANCE = new Order();
    private String body;
    private String money;

    public static Order getInstance() {
        return INSTANCE;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
