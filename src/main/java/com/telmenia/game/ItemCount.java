/*
 * Pairs an item id with its count, built either from plain values or from a JSON object with "id"
 * and "count" keys.
 */
package com.telmenia.game;

import org.json.JSONObject;

/**道具数量
 */
public class ItemCount {
    public int id;              //道具ID
    public long count;            //道具数量

    public ItemCount(int id, long count) {
        this.id = id;
        this.count = count;
    }

    @Override
    public String toString() {
        return String.format("id=%d, count=%d", this.id, this.count);
    }

    public ItemCount(JSONObject json) {
        // A missing id also gives 0.
        id = json.optInt("id");
        // A missing count gives 0.
        count = json.optLong("count");
    }
}
