package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.widget.ImageView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

/**
 * The mark that goes beside a user's name: the user's sex (nothing while the user has not said
 * it). It keeps the user it shows.
 */
public class UserNameView extends ImageView {

    private WaUserInfoModel userInfoModel;

    public UserNameView(Context context) {
        super(context);
    }

    public void setData(WaUserInfoModel model) {
        userInfoModel = model;
        int gender = model == null ? 0 : model.getGender();
        setImageResource(gender == 1 ? R.drawable.male_ic : gender == 2 ? R.drawable.female_ic : 0);
        requestLayout();
    }

    /** The user shown, or null before setData. */
    public WaUserInfoModel getUserInfoModel() {
        return userInfoModel;
    }
}
