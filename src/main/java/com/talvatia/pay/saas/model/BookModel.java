package com.talvatia.pay.saas.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/** The goods of one warehouse or customer shop, with their stock, as the cloud gives them. */
@Data
public class BookModel implements Serializable {
    private long shopId;
    private List<Goods> goodsList;

    @Data
    public static class Goods implements Serializable {
        private long goodsId;
        private String goodsName;
        /** In fen. */
        private long price;
        private double stockNum;
    }
}
