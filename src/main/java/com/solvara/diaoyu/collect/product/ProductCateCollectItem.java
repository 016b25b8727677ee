/*
 * Serializable record pairing an int cateId with a name, with no behavior.
 */
package com.solvara.diaoyu.collect.product;

import java.io.Serializable;

public class ProductCateCollectItem implements Serializable{
    public int cateId;
    public String name;
}
