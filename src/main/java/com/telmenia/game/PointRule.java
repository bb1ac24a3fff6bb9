/*
 * Reads a rule from JSON that maps a red-packet point count to a cumulative-total range and a
 * reward range, keeping both ranges as two-element long arrays.
 */
package com.telmenia.game;

import org.json.JSONArray;
import org.json.JSONObject;

/**红包流水与奖池数量对应关系
 */
public class PointRule {
    public int id;                        //规则ID
    public int pointCount;               //红包点数
    public long[] totalRange = new long[2];          //累计流水范围
    public long[] rwRange = new long[2];             //奖池领取范围
    public int divisor;                   //除数

    public PointRule(JSONObject json) {
        try {
            id = json.optInt("id");
            pointCount = json.optInt("point_count");
            // getString throws when "group_tag" is missing, and the catch then leaves divisor and
            // both ranges at 0; the tag itself is not kept.
            String groupTag = json.getString("group_tag");
            divisor = json.optInt("divisor");
            totalRange = new long[2];
            rwRange = new long[2];
            JSONArray totalRangeArr = json.optJSONArray("total_range");
            JSONArray rwRangeArr = json.optJSONArray("rw_range");
            // Going through String.valueOf lets each element be either a number or a numeric
            // string, such as 500 or "500".
            totalRange[0] = Long.parseLong(String.valueOf(totalRangeArr.get(0)));
            totalRange[1] = Long.parseLong(String.valueOf(totalRangeArr.get(1)));
            rwRange[0] = Long.parseLong(String.valueOf(rwRangeArr.get(0)));
            rwRange[1] = Long.parseLong(String.valueOf(rwRangeArr.get(1)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "id=" + this.id + ", point_count=" + this.pointCount + ", total_range=[" + this.totalRange[0] + "," + this.totalRange[1]+ "]" +
                ", rw_range=[" + this.rwRange[0] + "," + this.rwRange[1] + "]";
    }
}
