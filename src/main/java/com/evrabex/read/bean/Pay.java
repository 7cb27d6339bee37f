package com.evrabex.read.bean;

/**
 * A top-up tier: the 看点 it gives, an icon url and its price in yuan.
 */
public class Pay {
    private String dou;
    private String url;
    private String money;


    public String getDou() {
        return dou;
    }

    public void setDou(String dou) {
        this.dou = dou;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
