/*
 * Builds an order submission from an int order type (three named values are given as ORDER_TYPE
 * constants), a region scope string, a repeatData string and one nested OrderItemSubmitDto
 * describing the machine, SKU, quantity and optional code. The outer toString embeds the nested
 * item's toString, which serializes that item through JsonUtil, so logging the entity shows the
 * item as JSON.
 */
package com.sq.cloudui.ui.telribex.bean;

import androidx.annotation.NonNull;

import com.sq.cloudui.pub.JsonUtil;

public class SubmitOrderEntity {
    public static final int ORDER_TYPE_NORMAL = 1;
    public static final int ORDER_TYPE_RECHARGE = 2;//续费
    public static final int ORDER_TYPE_ZERO_BUY = 3;//0元购


    //机器的区域
    private String machineRegionScope;


    //order type: 1/普通购买，2/续费，3/0元购
    private int orderType;

    private String repeatData;

    private OrderItemSubmitDto orderItemSubmitDto;//数据item

    public String getMachineRegionScope() {
        return machineRegionScope;
    }

    public OrderItemSubmitDto getOrderItemSubmitDto() {
        return orderItemSubmitDto;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getRepeatData() {
        return repeatData;
    }

    public void setMachineRegionScope(String machineRegionScope) {
        this.machineRegionScope = machineRegionScope;
    }

    public void setOrderItemSubmitDto(OrderItemSubmitDto orderItemSubmitDto) {
        this.orderItemSubmitDto = orderItemSubmitDto;
    }

    /**
     * Stores any int; nothing restricts the value to the ORDER_TYPE constants, so 0, the default,
     * is also possible.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setRepeatData(String repeatData) {
        this.repeatData = repeatData;
    }


    @Override
    public String toString() {
        // machineRegionScope is left out of this text, and a null orderItemSubmitDto appears as
        // the word null.
        return "SubmitOrderEntity{" +
                "orderType=" + orderType +
                ", repeatData='" + repeatData + '\'' +
                ", orderItemSubmitDto=" + orderItemSubmitDto +
                '}';
    }

    public static class OrderItemSubmitDto {
        private String userPhoneId;//云手机机器的ID
        private String skuCode;//云手机机器配置的code
        /**
         * Boxed Long, so getSkuId() returns null until setSkuId runs; the setter takes a primitive
         * long and therefore cannot reset it to null.
         */
        private Long skuId;//云手机机器配置的ID
        /**
         * Starts at 0 and is stored without any range check.
         */
        private int num;//数量
        private String redeemCode;//码，可以为null

        public int getNum() {
            return num;
        }

        public String getRedeemCode() {
            return redeemCode;
        }

        public String getSkuCode() {
            return skuCode;
        }

        public Long getSkuId() {
            return skuId;
        }

        public String getUserPhoneId() {
            return userPhoneId;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setRedeemCode(String redeemCode) {
            this.redeemCode = redeemCode;
        }

        public void setSkuCode(String skuCode) {
            this.skuCode = skuCode;
        }

        public void setSkuId(long skuId) {
            this.skuId = skuId;
        }

        public void setUserPhoneId(String userPhoneId) {
            this.userPhoneId = userPhoneId;
        }

        @Override
        public @NonNull
        String toString() {//实现了这个ToString,所以可以直接转成字符串
            return JsonUtil.toJson(this);
        }
    }
}
