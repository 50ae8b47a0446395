/*
 * Shows matched users as cards in a popup over a dark mask that it inserts into the app's chat
 * container, with controls laid out below the card. The constructor picks a flow from matchType.
 * In PICK mode it adds like and skip buttons and deals cards one at a time from cardModels,
 * skipping and replacing any card whose popup is removed without a user action. In HONOR,
 * BATTLE_FIELD and WAITING modes it shows one card with a chat label. Every flow reaches chat
 * through chatWithCurrentUser or startDirectChat, chosen by chatEnabled, and click handlers share
 * the nextByUser flag with the popup removal callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.common.room.chat.ChatLauncher;

/**
 * 匹配推荐卡片视图
 * 支持PICK、HONOR、BATTLE_FIELD、WAITING模式
 */
public class MatchCardView extends FrameLayout {

  private View likeButton; // like按钮
  private View skipButton; // 跳过按钮
  private TextView chatLabel; // 去聊天按钮
  private View maskView; // mask view
  /**
   * Side length in pixels of both like and skip buttons; onMeasure uses it for their size and
   * onLayout uses it to centre the pair.
   */
  private int buttonSize = LayoutUtils.dp(76); // 按钮大小

  /**
   * The constructor stores the caller's list itself, and cards are taken from index 0, so its size
   * is the number of cards still to come and the caller sees it shrink.
   */
  private ArrayList<FansGroupModel> cardModels; // 待展示的卡片model
  private UserCard currentCard; // 当前展示的卡片
  private ArrayList<UserCard> cardList; // 卡片列表

  private String matchType; // 卡片展示模式
  private String sessionId; // 对话sessionId
  /**
   * The PICK popup's onRemove resets it to false after each removal, so one setting covers one
   * removal.
   */
  private boolean nextByUser = false; // true:由用户操作移除当前卡片（此时卡片移除回调中不调用skip接口）
  private boolean chatEnabled = true; // true:先请求进入私聊房间，成功后进入聊天 false:直接进入聊天
  /**
   * 构造函数
   *
   * @param context
   *          上下文
   * @param models
   *          展示的卡片model
   * @param matchType
   *          卡片展示模式
   * @param sessionId
   *          对话sessionId
   */
  public MatchCardView(@NonNull Context context, ArrayList<FansGroupModel> models, String matchType, String sessionId,
      boolean chatEnabled) {
    super(context);
    this.cardModels = models;
    this.matchType = matchType;
    this.sessionId = sessionId;
    this.chatEnabled = chatEnabled;
    // The mask is added in every mode; a matchType matching none of the labels runs neither branch
    // below, leaving only the mask.
    showMaskView();
    if (this.isPickMode()) {
      addActionButtons(context);
      // showNextCard either shows the first card or, with an empty list, retracts the controls,
      // hides the mask and shows the no-more toast.
      showNextCard();
      slideInButtons();
    }
    if (this.isHonorOrBattle() || this.isWaitingMode()) {
      showPickCard(context);
    }
  }

  protected boolean isHonorOrBattle() {
    return MatchState.HONOR.getLabel().equals(matchType) || MatchState.BATTLE_FIELD.getLabel().equals(matchType);
  }

  protected boolean isPickMode() {// 是否为PICK模式
    return MatchState.PICK.getLabel().equals(matchType);
  }

  protected boolean isWaitingMode() {
    return MatchState.WAITING.getLabel().equals(matchType);
  }

  /**
   * 添加交互按钮
   *
   * @param context
   *          上下文
   */
  private void addActionButtons(Context context) {
    // With no models the buttons stay null; every later use of likeButton and skipButton checks
    // for null, so measuring, layout and animations then skip them.
    cardList = new ArrayList<UserCard>();
    if (cardModels != null && cardModels.size() > 0) {
      likeButton = new View(context);
      likeButton.setBackgroundResource(R.drawable.match_button_like_ic);
      likeButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (AppState.isBusy()) {
            return;
          }
          // With chat enabled the card stays until the room is entered (leaveMatch removes it),
          // so a refused room keeps the buttons for another try or a skip.
          if (chatEnabled) {
            chatWithCurrentUser();
          } else {
            // Without chat enabled the view removes itself at once; startDirectChat has already
            // closed the popups through finishMatch.
            startDirectChat();
            // 移除自身
            LayoutUtils.removeFromParent(MatchCardView.this);
          }
        }
      });
      addView(likeButton);

      skipButton = new View(context);
      skipButton.setBackgroundResource(R.drawable.match_button_cancel_ic);
      skipButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (AppState.isBusy()) {
            return;
          }
          // Set before skipping so that, if the closePopups in showNextCard fires the old card's
          // onRemove, that callback sends no second skip and deals no extra card, and only resets
          // the flag.
          nextByUser = true;
          // 跳过当前对象，请求下一个
          MatchApi.skipPrivateRoom(currentCard.getModel().matchId, "CHAT_PICKER");
          showNextCard();
        }
      });
      addView(skipButton);

    }

  }

  /**
   * HONOR、BATTLE_FIELD和WAITING模式下展示单张卡片
   */
  private void showPickCard(Context context) {
    cardList = new ArrayList<UserCard>();
    // Only the first model is shown in these modes; any further models stay in the list unshown.
    if (cardModels != null && cardModels.size() > 0) {
      // 每次显示一个
      final UserCard card = new UserCard(getContext(), cardModels.remove(0));
      // Both chat paths read the user from currentCard.
      currentCard = card;
      if (this.isWaitingMode()) {
        card.setTitleText("TA也想撩人");
      }
      if (this.isHonorOrBattle()) {
        card.setTitleText("TA也想开黑");
      }
      card.setClickCardCallback(new ErrorCallback() {
        @Override
        public void onComplete(Exception e) {// 点击卡片时抖动like按钮
          shakeLikeButton();
        }
      });

      PromptBar cardPrompt = new PromptBar(getContext());
      cardPrompt.setContentBg(Color.TRANSPARENT);
      cardPrompt.setContenViewPaddingTop(0);
      cardPrompt.setContentView(card);
      cardPrompt.setNoMask(true);
      AppManager.getInstance().showPrompt(cardPrompt, new PopupCallbacks.Listener() {
        @Override
        public void onRemove() {
          // Whenever the single card popup is removed, buttons and chat label slide out and the
          // mask fades; no skip is sent in these modes.
          slideOutButtons();
          hideMaskView();
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onCancel() {
        }
      });
      // 添加一个聊天按钮
      chatLabel = new TextView(context);
      chatLabel.setText("去聊天");
      chatLabel.setTextColor(0xff117bfd);
      chatLabel.setTextSize(16);
      chatLabel.setGravity(Gravity.CENTER);
      GradientDrawable shape = new GradientDrawable();
      shape.setColor(Color.WHITE);
      shape.setCornerRadius(LayoutUtils.dp(6));
      chatLabel.setBackground(shape);
      chatLabel.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (chatEnabled) {
            chatWithCurrentUser();
          } else {
            startDirectChat();
          }
        }
      });
      addView(chatLabel);
      chatLabel.setVisibility(VISIBLE);
      // The label rises from 100dp below its place over 300 ms after a 300 ms delay, ending at its
      // laid-out position.
      TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, LayoutUtils.dp(100), 0);
      translateAnimation.setDuration(300);
      translateAnimation.setStartOffset(300);
      chatLabel.startAnimation(translateAnimation);
    }

  }

  /**
   * 请求进入私聊房间，成功后进入与当前card用户的聊天
   */
  private void chatWithCurrentUser() {
    // The room is requested with the card's user id and the session id; any result other than 0
    // shows the failure message and leaves card and controls in place for another try.
    MatchApi.enterPrivateRoom(currentCard.getModel().infoModel.getUserId(), sessionId, new ResultCallback2<Integer>() {
      @Override
      public void onResult(Integer integer) {
        // The Integer is unboxed for this comparison, so the callback must deliver a non-null
        // value.
        if (integer == 0) {
          ChatLauncher.get().launch(getContext(), currentCard.getUserInfoModel().getUserId(),
              currentCard.getUserInfoModel().getNickName(), currentCard.getUserInfoModel().getAvatar());
          finishMatch();
          // leaveMatch runs 1000 ms later, after the 500 ms mask fade and 300 ms slide-out started
          // by finishMatch have finished.
          AppManager.getInstance().showDelayed(new UiTask() {
            @Override
            public void execute() {
              AppManager.getInstance().leaveMatch();
            }
          }, 1000L);
        } else {
          AppManager.getInstance().showError("撩人失败，请重新匹配");
        }
      }
    });
  }

  /**
   * 直接进入当前card用户聊天的页面
   */
  private void startDirectChat() {
    // Same steps as the success branch of chatWithCurrentUser, without asking for a room first.
    ChatLauncher.get().launch(getContext(), currentCard.getUserInfoModel().getUserId(),
        currentCard.getUserInfoModel().getNickName(), currentCard.getUserInfoModel().getAvatar());
    finishMatch();
    AppManager.getInstance().showDelayed(new UiTask() {
      @Override
      public void execute() {
        AppManager.getInstance().leaveMatch();
      }
    }, 1000L);
  }

  /**
   * 结束匹配：隐藏遮罩和按钮，并关闭弹窗
   */
  public void finishMatch() {// 交给外部调用
    hideMaskView();
    slideOutButtons();
    // Set before closePopups so that in PICK mode the card popup's removal callback neither skips
    // the match nor deals the next card.
    nextByUser = true;
    AppManager.getInstance().closePopups();
  }

  private void showMaskView() {
    maskView = new View(getContext());
    maskView.setTag("card_mask");
    maskView.setBackgroundColor(0x99000000);
    maskView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AppState.isBusy()) {
          return;
        }
        if (AppState.isTransitioning(getContext())) {
          return;
        }
        // Tapping the mask counts as a user removal, so closing the card popup deals no further
        // card; the view itself is removed 500 ms later, after the 300 ms slide-out.
        nextByUser = true;
        AppManager.getInstance().closePopups();
        slideOutButtons();
        AppManager.getInstance().showDelayed(new UiTask() { // 延迟移除自身
              @Override
              public void execute() {
                LayoutUtils.removeFromParent(MatchCardView.this);
              }
            }, 500);

        hideMaskView();
      }
    });
    // 遮罩插在ChatContainer中PageMarkerView之后的位置
    int index = 0;
    ChatContainer container = AppManager.getInstance().chatContainer;
    // index stays 0 when no PageMarkerView exists, putting the mask at the bottom; a marker at
    // child 2 gives index 3, so the mask is drawn directly above the marker.
    for (int i = 0; i < container.getChildCount(); i++) {
      View child = container.getChildAt(i);
      if (child instanceof PageMarkerView) {
        index = i + 1;
        break;
      }
    }

    AppManager.getInstance().chatContainer.addView(maskView, index);
    AlphaAnimation alphaIn = new AlphaAnimation(0.f, 1.f);
    // fillAfter keeps the mask fully opaque once the 500 ms fade-in ends.
    alphaIn.setFillAfter(true);
    alphaIn.setDuration(500);
    maskView.startAnimation(alphaIn);
  }

  private void hideMaskView() {
    // fillAfter holds zero alpha until the view is detached 500 ms later, matching the fade
    // length; the maskView field still refers to the detached view.
    AlphaAnimation alphaOut = new AlphaAnimation(1.f, 0.f);
    alphaOut.setFillAfter(true);
    alphaOut.setDuration(500);
    maskView.startAnimation(alphaOut);
    AppManager.getInstance().showDelayed(new UiTask() {
      @Override
      public void execute() {
        LayoutUtils.removeFromParent(maskView);
      }
    }, 500);
  }

  /**
   * 按钮入场动画
   */
  private void slideInButtons() {
    // One animation object is shared by both buttons, so they move together: 500 ms after creation
    // they rise from 100dp below their slots over 300 ms.
    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, LayoutUtils.dp(100), 0);
    translateAnimation.setDuration(300);
    translateAnimation.setStartOffset(500);

    if (likeButton != null) {
      likeButton.startAnimation(translateAnimation);
    }

    if (skipButton != null) {
      skipButton.startAnimation(translateAnimation);
    }
  }

  /**
   * 按钮出场动画
   */
  private void slideOutButtons() {
    // fillAfter holds the controls 300dp below their slots, since they are only moved here, not
    // removed or hidden.
    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, LayoutUtils.dp(300));
    translateAnimation.setDuration(300);
    translateAnimation.setFillAfter(true);
    if (likeButton != null) {
      likeButton.startAnimation(translateAnimation);
    }
    if (skipButton != null) {
      skipButton.startAnimation(translateAnimation);
    }
    // Only a visible label is animated; it is set GONE once the 300 ms slide ends, so calls after
    // that skip it.
    if (chatLabel != null && chatLabel.getVisibility() == VISIBLE) {
      chatLabel.startAnimation(translateAnimation);
      AppManager.getInstance().showDelayed(new UiTask() {
        @Override
        public void execute() {
          chatLabel.setVisibility(GONE);
        }
      }, 300);
    }
  }

  /**
   * 展示下一张卡片
   */
  private void showNextCard() {
    if (cardModels.size() > 0) {
      // The previous card popup is closed before the next is shown; with three models, the first
      // call shows model 0 and leaves two, and each skip repeats this until the list is empty.
      AppManager.getInstance().closePopups();
      final UserCard card = new UserCard(getContext(), cardModels.remove(0));
      currentCard = card;
      card.setClickCardCallback(new ErrorCallback() {
        @Override
        public void onComplete(Exception e) {// 匹配错误提醒
          shakeLikeButton();
        }
      });
      PromptBar cardPrompt = new PromptBar(getContext());
      cardPrompt.setContentBg(Color.TRANSPARENT);
      cardPrompt.setContenViewPaddingTop(0);
      cardPrompt.setContentView(card);
      cardPrompt.setNoMask(true);
      AppManager.getInstance().showPrompt(cardPrompt, new PopupCallbacks.Listener() {
        @Override
        public void onRemove() {
          Logger.debug("dbg: onreomve: nextByUser:" + nextByUser);
          // A removal not flagged by the user skips that match on the server and deals the next
          // card, so this callback is set up again for each new card.
          if (!nextByUser) {
            // 非用户点击导致的移除，同样跳过当前对象
            MatchApi.skipPrivateRoom(currentCard.getModel().matchId, "CHAT_PICKER");
            showNextCard();// 注意递归
          }
          nextByUser = false;// 重置
        }

        @Override
        public void onShow() {
        }
        @Override
        public void onCancel() {
        }
      });
    } else {
      slideOutButtons();// 收回按钮
      hideMaskView();// 关闭遮罩
      AppManager.getInstance().closePopups();
      AppManager.getInstance().showToast("没有更多了，试试被撩吧~~");
    }
    // Requesting layout makes onLayout place the controls again after a card change.
    requestLayout();
  }

  /**
   * 点击卡片回调时抖动like按钮
   */
  private void shakeLikeButton() {
    // Scales the like button about its centre; CycleInterpolator(1) runs one sine cycle over 300
    // ms, so the scale goes 1 to 0.8, back through 1 to 1.2, and returns to 1.
    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(300);
    CycleInterpolator cycleInterpolator = new CycleInterpolator(1);
    scaleAnimation.setInterpolator(cycleInterpolator);
    if (likeButton != null) {
      likeButton.startAnimation(scaleAnimation);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the full size from both specs whatever their mode, and measures children at fixed
    // sizes: square buttons of buttonSize and a 296 by 46dp label.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (likeButton != null) {
      LayoutUtils.measureView(likeButton, buttonSize, buttonSize);
    }
    if (skipButton != null) {
      LayoutUtils.measureView(skipButton, buttonSize, buttonSize);
    }
    if (chatLabel != null) {
      LayoutUtils.measureView(chatLabel, LayoutUtils.dp(296), LayoutUtils.dp(46));
    }
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (likeButton != null && skipButton != null) {
      // With width W, button size S and spacing G, the left button starts at (W - 2S - 2G) / 2 and
      // the right one S + 2G further on, leaving a 2G gap and equal side margins.
      int currentLine = (getMeasuredWidth() - buttonSize * 2 - LayoutUtils.getSpacing() * 2) / 2; // 两个按钮整体水平居中
      int lineTop = (getMeasuredHeight() + LayoutUtils.dp(420)) / 2; // 中线下方210dp处
      LayoutUtils.layout(likeButton, currentLine, lineTop);
      currentLine += buttonSize + LayoutUtils.getSpacing() * 2;
      LayoutUtils.layout(skipButton, currentLine, lineTop);
    }

    if (chatLabel != null) {
      int currentWidth = (getMeasuredWidth() - chatLabel.getMeasuredWidth()) / 2;
      // The label is centred by its own measured width and placed 6dp below the row where the
      // buttons would sit.
      int lineTop = (getMeasuredHeight() + LayoutUtils.dp(420)) / 2 + LayoutUtils.dp(6);
      LayoutUtils.layout(chatLabel, currentWidth, lineTop);
    }
  }
}
