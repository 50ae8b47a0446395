package cn.fenbedex.talkmoment.home.user.fansgroup;

/**
 * What a group's page asks of whoever opened it: the page's back button hands back to the opener,
 * which closes the page.
 */
public interface FansGroupCallback {

    void onBack();
}
