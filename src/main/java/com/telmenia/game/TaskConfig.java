package com.telmenia.game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**任务配置
 */
public class TaskConfig {
    public int id;
    public int dailyLimit;
    public int coolTime;
    public int doneCount;
    public boolean finished;
    public List<ItemCount> items;

    /**
     * A missing "cool_time" or "items" throws and is caught. A missing cool_time stops parsing
     * before items is created, which leaves items null.
     */
    public TaskConfig(JSONObject observer) {
        try {
            this.id = observer.optInt("id");
            String taskName =  observer.optString("name");
            this.dailyLimit = observer.optInt("daily_limit");
            this.coolTime = observer.getInt("cool_time");
            this.doneCount = 0;
            this.finished = false;
            //初始时先清空
            this.items = new ArrayList<>();
            // Items are read as text and parsed as a JSON array of objects; an empty string leaves
            // the list empty.
            String taskItemJArryStr = observer.getString("items");
            if (taskItemJArryStr != null && !taskItemJArryStr.isEmpty()) {
                JSONArray taskItemJArry = new JSONArray(taskItemJArryStr);
                for (int i = 0; i<taskItemJArry.length(); i++) {
                    JSONObject detailObj = (JSONObject) taskItemJArry.get(i);
                    ItemCount itemCount = new ItemCount(detailObj);
                    this.items.add(itemCount);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
