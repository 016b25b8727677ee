/*
 * Serializable address record; two methods join its fields with single spaces.
 */
package com.solvara.diaoyu.collect.user;

import java.io.Serializable;

public class UserAddressCollectItem implements Serializable{
    public int id;
    public String province;
    public String city;
    public String district;
    public String address;
    public String zipcode;
    public String nickname;
    public String mobile;

    public boolean isDefault = false;

    /**
     * Null fields show up as the text "null" because string concatenation converts them; e.g.
     * province A, city B, a null district and address C give "A B null C".
     */
    public String getSimpleAddress(){
        String address = province+" "+city+" "+district+" "+this.address;
        return address;
    }

    /**
     * Same text as getSimpleAddress, followed by nickname and mobile.
     */
    public String getFullAddress(){
        String address = province+" "+city+" "+district+" "+this.address + " "+nickname + " "+mobile;
        return address;
    }
}
