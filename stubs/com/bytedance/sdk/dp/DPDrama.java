// Stand-in for the short-drama SDK's drama record.
package com.bytedance.sdk.dp;

public class DPDrama {
    public long id;
    /** The episode last opened, 1 when the drama was never watched. */
    public int index;
    public int total;
    public String desc;
    /** 0 when all episodes are out, else still being released. */
    public int status;
    public String title;
    public String type;
    public String coverImage;
}
