package cn.fenbedex.talkmoment.home.user.fansgroup;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;

/**
 * A PagedDataProvider typed to FansGroupModel that adds nothing of its own.
 */
public class FansGroupProvider extends PagedDataProvider<FansGroupModel> {
}
