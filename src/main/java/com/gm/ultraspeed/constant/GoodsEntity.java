package com.gm.ultraspeed.constant;

/**
 * One goods tile in the store: its product id, its two images and, once the store inventory has
 * them, its description and price.
 */
public class GoodsEntity {

    private String goodsId;
    /**
     * Both image fields are plain ints and stay 0 until their setters run.
     */
    private int img_dazhe;
    private int img_feiji;
    /**
     * Description and price stay null until the store inventory fills them, so a tile shown
     * earlier must cope with null text.
     */
    private String goodDiscription;
    private String goodsPriceString;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getImg_dazhe() {
        return img_dazhe;
    }

    public void setImg_dazhe(int img_dazhe) {
        this.img_dazhe = img_dazhe;
    }

    public int getImg_feiji() {
        return img_feiji;
    }

    public void setImg_feiji(int img_feiji) {
        this.img_feiji = img_feiji;
    }

    public String getGoodDiscription() {
        return goodDiscription;
    }

    public void setGoodDiscription(String goodDiscription) {
        this.goodDiscription = goodDiscription;
    }

    public String getGoodsPriceString() {
        return goodsPriceString;
    }

    public void setGoodsPriceString(String goodsPriceString) {
        this.goodsPriceString = goodsPriceString;
    }
}
