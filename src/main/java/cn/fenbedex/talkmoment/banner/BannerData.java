/*
 * Holds one carousel entry: image url, jump type and key, title, icon and a lazily filled fan
 * group.
 */
package cn.fenbedex.talkmoment.banner;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;

public class BannerData {

    public String   url;
    public String   jumpType;
    public String   jumpKey;
    public String   title;
    public String   icon;


    public FansGroupModel           fansGroup;
}
