/*
 * Holds one withdrawal option read from JSON id, amount and group_tag; missing keys give 0 or an
 * empty string.
 */
package com.telmenia.game;

import org.json.JSONObject;

/**提现配置
 */
public class RewardInfo {
    public int id;               //提现id
    public long amount;          //提现金额
    public String groupTag;    //奖励属性

    public RewardInfo(JSONObject json) {
        this.id = json.optInt("id");
        this.amount = json.optLong("amount");
        this.groupTag = json.optString("group_tag");
    }

    @Override
    public String toString() {
        return "id=" + this.id + ", amount=" + this.amount + ", groupTag=" + this.groupTag;
    }
}
