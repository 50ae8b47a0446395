/*
 * Builds the vote settings panel as a vertical stack of three rows: a choice-type row, an end-time
 * picker and an anonymous switch. setModel copies a WaVoteModel into the rows. Callers read the
 * results back through isSingle, getEndTime and isAnonymous, while a picked maximum is written
 * straight into the shared model. Tapping the type row opens a popup whose entries buildOptions
 * derives from optionCount. setModel must run before the row is tapped, because the click handler
 * reads model.mMaxChoice.
 */
package cn.fenbedex.talkmoment.activity.vote;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.activity.SettingItemView;
import cn.fenbedex.talkmoment.activity.SwitchItemView;
import cn.fenbedex.talkmoment.activity.TimePickerView;
import cn.fenbedex.talkmoment.framework.yang.recycleview.select.OnSelectChangedListener;
import cn.fenbedex.talkmoment.framework.yang.recycleview.select.SelectItemModel;

import java.util.ArrayList;

import unnamed.LayoutUtils;

public class VoteSettingView extends LinearLayout {

    private     SettingItemView         typeView;

    private TimePickerView timeView;

    private SwitchItemView anonymousView;

    /**
     * Starts true and is overwritten by setModel and by each popup pick.
     */
    private boolean         single = true;

    private WaVoteModel model;

    private int             optionCount;

    public VoteSettingView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);

        initTypeView();

        initTimeView();

        initAnonymousView();
    }

    public void setModel(WaVoteModel model) {

        this.model = model;
        single = model.mIsSingle;


        if (model.mIsSingle) {
            typeView.setValue("单选");
        } else {
            typeView.setValue(formatMaxChoice(model.mMaxChoice));
        }

        timeView.setInitTime(model.mEndTime);
        timeView.setTime(model.mEndTime);


        anonymousView.setChecked(model.mIsAnonymous);

        // With no options yet, the count is taken as the minimum of two and the maximum is reset
        // to one. The type label set above is not refreshed by this reset.
        if (this.model.mOptions == null || this.model.mOptions.length() == 0) {
            optionCount = 2;
            this.model.mMaxChoice = 1;
        } else {
            optionCount = this.model.mOptions.length();
        }

    }

    private void initTypeView() {

        typeView = new SettingItemView(getContext());

        typeView.setDesc("投票类型");
        typeView.setValue("单选");

        typeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                final WaVoteStyleSelectView styleView = new WaVoteStyleSelectView(getContext());

                styleView.setOnSelectChangedListener(new OnSelectChangedListener() {
                    @Override
                    public void onSelectChanged(SelectItemModel selectItemModel, boolean isSelect) {
                        VoteStyleModel styleModel = (VoteStyleModel) selectItemModel;
                        if (isSelect) {
                            // Entries are numbered from 1, so only the first entry, whose
                            // maxChoice is 1, makes the vote single choice.
                            single = styleModel.index == 1;
                            model.mMaxChoice = styleModel.maxChoice;
                            typeView.setValue(styleModel.label);

                            AppManager.getInstance().hidePopupView();
                        }
                    }
                });

                // Passes optionCount + 1 so the extra last entry can mean no limit. For example, 3
                // options and mMaxChoice 2 give entries allowing 1, 2, 3 and unlimited choices,
                // with the second one preselected.
                styleView.setInitModels(buildOptions(optionCount + 1, model.mMaxChoice));
                AppManager.getInstance().showPopupView(styleView);
            }
        });

        addView(typeView, getOptionLp());
    }

    private void initTimeView() {

        timeView = new TimePickerView(getContext());

        // The callback does nothing; the chosen time is read on demand through getEndTime.
        timeView.setTimeChangedListener(new ResultCallback2<Long>() {
            @Override
            public void onResult(Long endTime) {

            }
        });

        timeView.setEnableHM(true);
        timeView.setDesc("结束时间");

        long currentTime = System.currentTimeMillis();
        timeView.setTime(currentTime);
        timeView.setInitTime(currentTime);

        addView(timeView, getOptionLp());
    }

    private void initAnonymousView() {

        anonymousView = new SwitchItemView(getContext());

        anonymousView.setDesc("匿名投票");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The switch row is inset 28 dp with no right margin, unlike the 44 dp / 16 dp option rows
        // from getOptionLp.
        lp.leftMargin = LayoutUtils.dp(28);

        addView(anonymousView, lp);
    }

    private LinearLayout.LayoutParams getOptionLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = LayoutUtils.dp(44);
        lp.rightMargin = LayoutUtils.dp(16);

        return lp;
    }

    public boolean isSingle() {
        return single;
    }

    public long getEndTime() {
        return timeView.getTime();
    }

    public boolean isAnonymous() {
        return anonymousView.isChecked();
    }

    public void setOptionNum(int count) {

        optionCount = count;

        // Only ever lowers the limit: if more choices were allowed than options now exist, it
        // falls back to 2 and relabels the row. The unlimited value -1 is never greater than a
        // count, so it is kept.
        if (model != null) {
            if (model.mMaxChoice > optionCount) {
                model.mMaxChoice = 2;
                typeView.setValue(formatMaxChoice(model.mMaxChoice));
            }
        }
    }

    /**
     * Maps a maximum to the row label: 0 and 1 give the single-choice text, -1 gives the unlimited
     * text, and any other number is spliced in, so 3 yields the at-most-3 text.
     */
    private String formatMaxChoice(int maxChoice) {

        if (maxChoice == 0 || maxChoice == 1) {
            return "单选";
        } else if (maxChoice == -1) {
            return "多选，无限制";
        }

        return "多选， 最多" + maxChoice + "项";
    }

    /**
     * Entry i allows i choices, except the last, which allows -1 (unlimited). An entry is
     * preselected when its number equals max, or when it is the last entry and max is -1.
     */
    private ArrayList<VoteStyleModel> buildOptions(int count, int max) {
        ArrayList<VoteStyleModel> models = new ArrayList<>();

        for (int i = 1; i <= count; i++) {

            VoteStyleModel model = new VoteStyleModel();

            model.index = i;
            model.maxChoice = i;

            // the last entry stands for "no limit"
            if (i == count) {
                model.maxChoice = -1;

                if (max == -1) {
                    model.setSelected(true);
                }
            }

            if (i == max) {
                model.setSelected(true);
            }

            model.label = formatMaxChoice(model.maxChoice);

            models.add(model);
        }

        return models;
    }
}
