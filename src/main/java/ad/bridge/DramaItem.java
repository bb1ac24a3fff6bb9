/*
 * Copies the public fields of a DPDrama into a plain object whose toString puts them on one line
 * for logging.
 */
package ad.bridge;

import com.bytedance.sdk.dp.DPDrama;

public class DramaItem {
    public long id;
    public int index;
    public int total;
    public String desc;
    public int status;
    public String title;
    public String type;//剧目类型
    public String coverImage;//剧目封面

    /**
     * Values are read once here, so later changes to the drama's fields do not show in this item.
     */
    public DramaItem(DPDrama drama) {
        id = drama.id;
        index = drama.index;
        total = drama.total;
        desc = drama.desc;
        status = drama.status;
        title = drama.title;
        type = drama.type;
        coverImage = drama.coverImage;
    }

    @Override
    public String toString() {
        return "id=" + id + ", idx = " + index + ", total = " + total +
                ", title=" + title +
                ", category=" + type + ", converImage=" + coverImage + ", desc=" + desc;
    }
}
