/*
 * Joins all values of a TreeMap in ascending key order into one string, e.g. {b=2, a=1} gives
 * "12". An empty map gives "", and a null value is appended as "null".
 */
package com.bellebex.youyi.common.uitls;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Map数据工具
 */
public class MapUtils {

    /**
     * 按键顺序拼接TreeMap的值
     */
    public static String concatMapValues(TreeMap<String,String> treeMap){

        String joinedValues = "";
        //创建反序比较器的TreeMap,创建后未被使用
        new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });

        Iterator<String> it = treeMap.keySet().iterator();
        while (it.hasNext()){
            String key = it.next();
            joinedValues += treeMap.get(key);
        }
        return joinedValues;
    }

}
