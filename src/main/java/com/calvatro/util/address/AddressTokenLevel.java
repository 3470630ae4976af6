/*
 * Classifies Chinese address segments into levels. Each level carries its sorted suffix words and
 * a normal-density weight over segment length. The tokenizer detects a level by its suffixs.
 * ROUTING with isPossibleRouting decides which level may follow the previous one, and FUZZY marks
 * levels that may be accepted without any suffix.
 */
package com.calvatro.util.address;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum AddressTokenLevel {
    COUNTRY(2,2),
    PROVINCE(2.5,2,"省","自治区"),
    CITY(2.5,2,"市","自治州"),
    DISTRICT(2.5,2,"区","新区","城区","县","自治县","自治旗"),
    TOWN(2.5,2,"乡","民族乡","镇"),
    STREET(2,2, "街道"),
    ROAD(2.45,2, "街","大街","路","公路","大道","东路","西路","南路","北路","中路"),
    NUBMER(3,2,"号","弄","号楼","楼","座"),
    BUILDING(3,3,"宅", "村","新村","城","新城","园","亭","花园","泾","桥","河","浜","新都","堤","家园","居","坊","人家","园区","队","庭","苑","邸","医院","医学院","饭店","酒店","宾馆","责任有限公司","有限责任公司","有限公司","公司","学院","院","中心","中学","大学","小学","校区","家园","别墅","华庭","大厦","工业区","贸易城","小区","公寓","广场"),
    ROOM_NUM(3,2,"室"),
    UNKNOW(-2,2)
    ;
    /**
     * Allowed order of levels, stored as positions. Repeats let a level occur more than once in a
     * row. Routing values passed around are indexes into this array, not ordinals.
     */
    static final AddressTokenLevel[] ROUTING = new AddressTokenLevel[]{COUNTRY,
                                                                       PROVINCE,
                                                                       CITY, CITY,
                                                                       DISTRICT, DISTRICT,
                                                                       TOWN, TOWN,
                                                                       STREET,
                                                                       ROAD, ROAD, ROAD,
                                                                       NUBMER, NUBMER,BUILDING,NUBMER,ROOM_NUM
                                                                       };
    static final Set<AddressTokenLevel> FUZZY = EnumSet.of(COUNTRY,PROVINCE,CITY,DISTRICT,TOWN);
    final String[] suffixs;
    private final double[] lengthProb;

    AddressTokenLevel(double mean,double sigma, final String... suffixs) {
        this.suffixs = suffixs;
        // Sorted in place so the tokenizer can look suffixes up with Arrays.binarySearch.
        Arrays.sort(this.suffixs);
        this.lengthProb = new double[32];
        // Slot 0 is free because lengths below 1 return 0. It holds the density at length 48,
        // which serves every length of 32 or more.
        lengthProb[0] = gaussian(48, mean, sigma);
        for (int i = 1; i < lengthProb.length; i++) {
            lengthProb[i] = gaussian(i, mean, sigma);
        }
    }
    public double getLengthProb(int length){
        if(length<1){
            return 0;
        }else if(length >=lengthProb.length){
            return lengthProb[0];
        }
        return lengthProb[length];
    }
    /**
     * 高斯函数
     *
     * @param x     变量
     * @param u     期望
     * @param sigma 标准差
     * @return 函数值
     */
    private static double gaussian(double x, double u, double sigma) {
        final double a =  Math.exp( Math.pow(x - u, 2) / (-2 * Math.pow(sigma, 2)));
        // 2.50663 approximates the square root of 2π, so this is the normal density. For COUNTRY
        // (mean 2, sigma 2), length 2 gives about 0.199 and length 4 about 0.121.
        final double b = 1 / (sigma * 2.50663);
        return b * a;
    }
    public static Integer isPossibleRouting(int level, AddressTokenLevel test){
        // Returns the first position after level holding test, or null. From position 2, CITY
        // gives 3 and PROVINCE gives null; UNKNOW and null never match.
        for(int i=level+1;i<ROUTING.length;i++){
            if(ROUTING[i].equals(test)){
                return i;
            }
        }
        return null;
    }
    public static boolean isFuzzy(AddressTokenLevel l){
        return  FUZZY.contains(l);
    }
}
