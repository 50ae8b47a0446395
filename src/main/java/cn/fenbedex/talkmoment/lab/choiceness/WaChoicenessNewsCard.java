/*
 * Shows a link card as text with a colored link tag in front. The card content is parsed as a JSON
 * object, or as an array whose first element is used. The result wraps a FireworksModel that a
 * click opens through TalkNavigator.
 */
package cn.fenbedex.talkmoment.lab.choiceness;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.fenbedex.talkmoment.chat.data.FireworksModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.KeyboardUtils;
import unnamed.TalkNavigator;

/**
 * 链接卡片视图
 */

public class WaChoicenessNewsCard extends WaChoicenessTextCard {

    private FireworksModel mFireworksModel;

    public WaChoicenessNewsCard(Context context) {
        super(context);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignores clicks that come too quickly after the previous one.
                if (KeyboardUtils.isFastClick()) {
                    return;
                }

                if (null != mFireworksModel) {
                    // The lego id is copied at click time, from the model bound then.
                    mFireworksModel.legoId = mModel.getLego().getLegoId();
                }

                if (null != mFireworksModel && !"".equals(mFireworksModel.url)) {
                    TalkNavigator.getInstance().openFireworks(mFireworksModel);
                }

            }
        });
    }


    @Override
    protected void onModelChanged(CardModel model) {

        String content = model.getContent();


        JSONObject object = null;

        // For an array, only the first element is used. A parse error leaves object null.
        if (KeyboardUtils.isJsonArray(content)) {
            //判断JSON数据是否为数组
            try {
                JSONArray jsonArray = new JSONArray(content);

                object = jsonArray.getJSONObject(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An object also passes this check, and it overwrites anything taken from the array
        // branch.
        if (KeyboardUtils.isJsonObject(content)) {
            try {
                object = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When the content is neither an array nor an object, the model is built from null.
        mFireworksModel = new FireworksModel(object);

        setContentText(mFireworksModel.content.trim());
    }


    /**
     * 加入【链接】内容
     */
    private void setContentText(String text) {
        // Puts the colored "[链接]" tag before the text. requestLayout is called because the text
        // length changes the layout.
        mTextView.setText(Html.fromHtml("<font color = '#3bc1ff'>[链接]</font>" + text));
        mTextView.requestLayout();
    }
}
