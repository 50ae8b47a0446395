/*
 * Builds the create-group form out of FrameLayouts that measure and place their children by hand.
 * A TitleBar and a 1dp shadow sit on top, a ScrollView holds ContentPanel, and the create Button
 * is pinned to the bottom; ContentPanel stacks AvatarNamePanel above PrivacyPanel. The inner
 * panels write straight into outer fields such as groupName and call updateCreateButton on each
 * edit, so the button's state comes from that shared state. Picked pictures arrive through
 * EventCenter as a PictureEvent, are compressed and uploaded, and the resulting URL goes to the
 * avatar panel. A create tap reads the privacy choice, asks for a secret code when needed, sends
 * the group fields to RelationshipApi.createGroup and reacts to the type of the result.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fans.detail.WaFansGroupInfo2View;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.io.File;

import unnamed.AppState;
import unnamed.CompressListener;
import unnamed.EventCenter;
import unnamed.EventObserver;
import unnamed.ImageCompressor;
import unnamed.ImageUploader;
import unnamed.InputDialog;
import unnamed.LayoutHelper;
import unnamed.LayoutUtils;
import unnamed.PictureEvent;
import unnamed.RoundedTransform;
import unnamed.SafeClickListener;

/**
 * Screen for creating a fans group. The create button stays disabled until a name is typed; a
 * non-public group asks for its secret code when it is tapped. While attached, the screen also
 * receives picked pictures and uses them for the avatar.
 */
public class FansGroupCreateView extends FrameLayout implements EventObserver {

    /**
     * Lower half of the form. Its constructor and its measuring read the outer horizontalPadding,
     * inputHeight and sectionGap. These are already set, because field initialisers run before
     * initViews builds this panel.
     */
    class PrivacyPanel extends FrameLayout {
        /**
         * Holds the spacing and per-view margins that onMeasure adds into the panel height; in
         * this class only secretInput is given a margin.
         */
        private LayoutHelper layoutHelper = new LayoutHelper();
        private TextView privacyTitle;
        private WaFansGroupInfo2View groupInfoView;
        private TextView privacyHint;
        private EditText secretInput;
        private TextView agreementText;
        private View divider;

        public PrivacyPanel(@NonNull Context context) {
            super(context);
            layoutHelper.setSpacing(LayoutUtils.getSpacing());

            divider = new View(context);
            divider.setBackgroundColor(0xffa0cbff);
            addView(divider);

            // The preview starts as PUBLIC and the outer privacyType is reset to match, so
            // updateCreateButton treats a new form as public. The real choice is read from
            // groupInfoView only when create is tapped.
            FansGroupModel fansGroupModel = new FansGroupModel();
            fansGroupModel.privacy = "PUBLIC";
            privacyType = "PUBLIC";

            groupInfoView = new WaFansGroupInfo2View(context, fansGroupModel);
            groupInfoView.showPrivacyOptions();

            addView(groupInfoView);

            // title
            privacyTitle = new TextView(context);
            privacyTitle.setTextColor(0xff117bfd);
            privacyTitle.setText("设置圈子隐私");
            privacyTitle.setTextSize(16);
            addView(privacyTitle);
            LinearLayout.LayoutParams div = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            div.leftMargin = LayoutUtils.dp(20);

            privacyHint = new TextView(context);
            privacyHint.setTextColor(0xffa6a6a6);
            addView(privacyHint);

            secretInput = new EditText(context);
            secretInput.setHint("设置暗号（必填）");
            secretInput.setBackground(null);
            secretInput.setBackgroundResource(R.drawable.rect_holo);
            secretInput.setHintTextColor(0xffa6a6a6);
            secretInput.setSingleLine(true);
            // Half of horizontalPadding on every side, which is 8dp with the 16dp default.
            secretInput.setPadding(horizontalPadding / 2, horizontalPadding / 2, horizontalPadding / 2, horizontalPadding / 2);
            secretInput.setTextSize(14);
            // INVISIBLE rather than GONE, but onMeasure and onLayout act on it only when VISIBLE.
            // While hidden it therefore takes no height, and the agreement text sits under the
            // preview.
            secretInput.setVisibility(View.INVISIBLE);
            secretInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputes the button on each keystroke, since a secret field that is shown
                    // but blank keeps create disabled.
                    FansGroupCreateView.this.updateCreateButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            addView(secretInput);
            // This 16dp margin is what onMeasure adds under the field when it is visible.
            layoutHelper.setBottomMargin(secretInput, LayoutUtils.dp(16));

            // 包含时政、新闻、盗版、低俗、色情、封建迷信等内容的圈子，将会被封停圈子和账号。
            // 点击创建即表示同意 《用户协议》 《隐私权声明》《知识产权声明》《免责声明》
            String content = "包含时政、新闻、盗版、低俗、色情、封建迷信等内容的圈子，将会被封停圈子和账号。点击创建即表示同意聊点用户协议、隐私权声明、知识产权声明、免责声明";
            agreementText = new TextView(context);
            // The span offsets below are character positions in content. Any change to its wording
            // must move every start and end with it, or a tap opens the wrong page.
            SpannableString str = new SpannableString(content);
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openLink("https://www.site.example/clause/userAgreement.html");
                }
            }, 50, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    openLink("https://www.site.example/clause/privacyRight.html");
                }
            }, 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    openLink("https://www.site.example/clause/intellectualProperty.html");
                }
            }, 61, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The last link runs to str.length() rather than to a fixed index, so it always
            // reaches the end of the text.
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    openLink("https://www.site.example/clause/disclaimer.html");
                }
            }, 68, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A single colour span covers all four links, from offset 50 to the end.
            str.setSpan(new ForegroundColorSpan(0xff6182ac), 50, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // ClickableSpan underlines its text by default; this anonymous span switches the
            // underline flag off across the same range.
            str.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 50, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            agreementText.setText(str);
            agreementText.setTextSize(12);
            agreementText.setTextColor(0xff808080);
            agreementText.setPadding(0, 0, 0, 0);
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            addView(agreementText);

            setBackgroundColor(Color.WHITE);
        }

        private void openLink(String url) {
            AppManager.getInstance().openUrl(url);
        }

        public String getSecretCode() {
            // Returns the raw text without trimming; updateCreateButton does its own trim.
            return String.valueOf(secretInput.getText());
        }

        /**
         * The returned height counts the hint, the secret field when visible, the agreement text
         * and one spacing, plus bottom padding. The title and preview are measured at fixed sizes
         * of 24dp and 200dp, and counted with the 16dp above the title and the 32dp below the
         * preview.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only the size of the width spec is used, not its mode. The incoming height is
            // ignored, and the panel works out its own height below.
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Width left for the secret field after 16dp on each side; a 360dp-wide panel gives
            // 328dp.
            int internalSpace = width - horizontalPadding * 2;

            // A spec of 0 means UNSPECIFIED in both axes, so the hint takes its natural size.
            privacyHint.measure(0, 0);
            int privacyHintHeight = privacyHint.getMeasuredHeight() + layoutHelper.getVerticalMargin(privacyHint);

            int totalHeight = 0;

            totalHeight += privacyHintHeight;

            if (secretInput.getVisibility() == VISIBLE) {
                LayoutUtils.measure(secretInput, internalSpace, inputHeight);

                totalHeight += secretInput.getMeasuredHeight() + layoutHelper.getBottomMargin(secretInput);
            }

            // 标题
            LayoutUtils.measure(privacyTitle, width, LayoutUtils.dp(24));

            // 圈子信息预览
            LayoutUtils.measure(groupInfoView, width, LayoutUtils.dp(200));
            // With the default sizes this step adds 16 + 24 + 200 + 32 = 272dp.
            totalHeight += horizontalPadding + privacyTitle.getMeasuredHeight() + groupInfoView.getMeasuredHeight() + sectionGap;

            // 免责声明
            LayoutUtils.measure(agreementText, width - horizontalPadding * 2, LayoutUtils.dp(400));
            // The agreement is measured at width minus 32dp, the same inner width as the secret
            // field. Its full height is counted, plus one layoutHelper spacing.
            int layoutHeight = agreementText.getMeasuredHeight();
            totalHeight += layoutHeight + layoutHelper.getSpacing();

            setMeasuredDimension(width, totalHeight + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            int lpadding = horizontalPadding;
            int rpadding = horizontalPadding;

            LayoutUtils.layout(privacyTitle, lpadding, rpadding);
            // Indent for the hint and the secret field: 16 + 8 = 24dp with the default padding.
            int l = horizontalPadding + horizontalPadding / 2;
            // The preview sits flush left, directly under the title, with no gap.
            LayoutUtils.layout(groupInfoView, 0, privacyTitle.getBottom());

            LayoutUtils.layout(privacyHint, l, rpadding);
            int privacyHintHeight = privacyHint.getMeasuredHeight();

            int layoutHeight = layoutHelper.getVerticalMargin(privacyHint);

            // Default position for the agreement, 32dp under the preview, which matches the
            // sectionGap that onMeasure counts.
            LayoutUtils.layout(agreementText, LayoutUtils.dp(16), groupInfoView.getBottom() + LayoutUtils.dp(32));

            // When the secret field shows, it takes the space right under the preview. The
            // agreement is then laid out again beneath it, replacing the position set above.
            if (secretInput.getVisibility() == View.VISIBLE) {
                LayoutUtils.layout(secretInput, l, groupInfoView.getBottom());

                LayoutUtils.layout(agreementText, LayoutUtils.dp(16), secretInput.getBottom());
            }
        }
    }


    /**
     * Top section with the avatar image and the name field. Name edits go straight into the outer
     * groupName and re-check the button, and tapping the avatar opens the picture picker.
     */
    class AvatarNamePanel extends FrameLayout {

        private ImageView avatarView;
        private TextView titleText;

        private EditText nameInput;

        /**
         * Stays null until setAvatarUrl runs; submitCreate sends whatever it holds at that moment.
         */
        private String avatarUrl;

        private View divider;
        public AvatarNamePanel(@NonNull Context context) {
            super(context);

            titleText = new TextView(context);
            titleText.setTextColor(0xff117bfd);
            titleText.setText("设置圈子头像和名称");
            titleText.setTextSize(16);
            addView(titleText);

            divider = new View(context);
            divider.setBackgroundColor(0xffa0cbff);
            addView(divider);

            nameInput = new EditText(context);
            nameInput.setHint("给圈子起个名字吧");
            nameInput.setBackground(null);
            nameInput.setHintTextColor(0xffa6a6a6);
            nameInput.setTextSize(18);
            nameInput.requestFocus();
            nameInput.setPadding(LayoutUtils.dpToPx(getContext(), 8), 0, LayoutUtils.dpToPx(getContext(), 100), 0);

            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // afterTextChanged runs once the edit is applied, so groupName holds the full
                    // new text before updateCreateButton reads it.
                    groupName = s.toString();
                    FansGroupCreateView.this.updateCreateButton();
                }
            });
            addView(nameInput);

            avatarView = new ImageView(context);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the camera grant is checked. Without it, camera and storage are
                    // requested together with request code 8, and this tap does not open the
                    // picker.
                    if (!hasPermission(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 8);
                    } else {
                        // The request code is TYPE_AVATAR, the same constant that onEvent checks
                        // on incoming picture events.
                        Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                        intent.putExtra("type", WaPictureSelectActivity.TYPE_AVATAR);
                        ((Activity) getContext()).startActivityForResult(intent, WaPictureSelectActivity.TYPE_AVATAR);
                    }
                }
            });
            // Shown until setAvatarUrl loads an uploaded picture.
            avatarView.setImageResource(R.drawable.avatar_80);

            addView(avatarView);

        }

        public void setNameText(String nameText) {
            nameInput.setText(nameText);
        }

        public String getNameText() {
            return nameInput.getText().toString();
        }

        public String getAvatarUrl() {
            return this.avatarUrl;
        }

        public void setAvatarUrl(String url) {
            // The URL is stored before the context check, so getAvatarUrl returns it even when the
            // image load below is skipped.
            this.avatarUrl = url;
            // Rounds the image for avatarSize, 70dp, which is also the size avatarView is measured
            // at.
            RoundedTransform t = new RoundedTransform(WaApplication.sContext, avatarSize);
            RequestOptions opions = new RequestOptions()
                    .placeholder(R.drawable.group_avatar_default)
                    .downsample(DownsampleStrategy.DEFAULT)
                    .transform(t);
            if (AppState.isContextInvalid(getContext())) {
                return;
            }
            Glide.with(getContext()).load(url).apply(opions).into(avatarView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is taken from the spec as given; ContentPanel supplies avatarAreaHeight
            // minus the title bar height.
            int height = MeasureSpec.getSize(heightMeasureSpec);

            LayoutUtils.measure(avatarView, avatarSize, avatarSize);
            LayoutUtils.measure(titleText, width, LayoutUtils.dp(24));
            LayoutUtils.measure(divider, LayoutUtils.dp(240), LayoutUtils.dp(1));
            // The name field is measured at full width and inputHeight, 36dp.
            LayoutUtils.measure(nameInput, width, inputHeight);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            LayoutUtils.layout(titleText, LayoutUtils.dp(16), 0);
            // The avatar goes 16dp from the left and 12dp under the title.
            LayoutUtils.layout(avatarView, LayoutUtils.dp(16), titleText.getBottom() + LayoutUtils.dp(12));

            LayoutUtils.layout(divider, LayoutUtils.dp(100), titleText.getBottom() + LayoutUtils.dp(60));

            // The top is the divider's bottom minus 36dp, which equals inputHeight. The field's
            // bottom edge therefore lines up with the divider, so the divider acts as an
            // underline.
            LayoutUtils.layout(nameInput, LayoutUtils.dp(95), divider.getBottom() - LayoutUtils.dp(36));
        }
    }

    /**
     * Its constructor fills the outer avatarNamePanel and privacyPanel fields, so both stay null
     * until initViews creates this panel.
     */
    class ContentPanel extends FrameLayout {
        public ContentPanel(@NonNull Context context) {
            super(context);

            avatarNamePanel = new AvatarNamePanel(context);
            addView(avatarNamePanel);

            privacyPanel = new PrivacyPanel(context);
            addView(privacyPanel);
        }


        public String getAvatarUrl() {
            return avatarNamePanel.getAvatarUrl();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Height of the avatar section: 180dp minus the title bar, so a 48dp title bar would
            // leave 132dp.
            LayoutUtils.measure(avatarNamePanel, width, avatarAreaHeight - titleBar.getMeasuredHeight());
            // A height of 0 is passed because PrivacyPanel ignores the incoming height and
            // computes its own.
            LayoutUtils.measure(privacyPanel, width, 0);

            // The two panel heights add up to the content height, which lets the ScrollView scroll
            // beyond its own height.
            setMeasuredDimension(width, avatarNamePanel.getMeasuredHeight() + privacyPanel.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int contentTop = 0;
            LayoutUtils.layout(avatarNamePanel, 0, contentTop);
            contentTop = contentTop + avatarNamePanel.getMeasuredHeight();
            LayoutUtils.layout(privacyPanel, 0, contentTop);
        }
    }

    private View headerShadow;

    private TitleBar titleBar;
    private ScrollView scrollView;

    private ContentPanel contentPanel;
    private AvatarNamePanel avatarNamePanel;
    private PrivacyPanel privacyPanel;
    private Button createButton;


    /**
     * Kept in sync by the name field's watcher, and read again by submitCreate.
     */
    private String groupName;
    private String groupBackground;
    private String groupIntro;
    /**
     * Starts as PUBLIC and is overwritten from the preview on each create tap.
     */
    private String privacyType = "PUBLIC";
    /**
     * Set only in the secret-code dialog, right before submitCreate reads it.
     */
    private String secretCode;

    /**
     * Both flags start true, are private, and are read only in updateCreateButton. So the name,
     * plus any shown secret code, alone decide the button.
     */
    private boolean avatarReady = true;
    private boolean agreementChecked = true;

    /**
     * Side padding and, in PrivacyPanel, the gap above the title; secretInput uses half of it.
     */
    private int horizontalPadding = LayoutUtils.dp(16);

    private int avatarAreaHeight = LayoutUtils.dp(180);
    private int sectionGap = LayoutUtils.dp(32);
    private int avatarSize = LayoutUtils.dp(70);

    private int hintGap = LayoutUtils.dp(30);

    private int privacyRowHeight = LayoutUtils.dp(56);

    private int privacyGap = LayoutUtils.dp(26);


    private int labelMargin = LayoutUtils.dp(20);
    /**
     * Height of both the name field and the secret field.
     */
    private int inputHeight = LayoutUtils.dp(36);

    private int panelSpacing = LayoutUtils.dp(100);

    private int iconGap = LayoutUtils.dp(18);

    private int textGap = LayoutUtils.dp(18);

    private int secretMargin = LayoutUtils.dp(50);

    /**
     * Height of the create button, and the space held back for it under the scroll view.
     */
    private int bottomBarHeight = LayoutUtils.dp(48);

    private WaFansGroupHeaderView fansGroupHeaderView;
    public FansGroupCreateView(@NonNull Context context) {
        super(context);

        initViews(context);

        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering while attached is what lets onEvent receive picture events.
        EventCenter.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the register in onAttachedToWindow, so the view is removed from EventCenter when
        // it leaves the window.
        EventCenter.getInstance().unregister(this);
    }

    private void initViews(Context context) {
        headerShadow = new View(context);
        headerShadow.setBackgroundColor(0x19000000);
        addView(headerShadow);
        titleBar = new TitleBar(context);
        titleBar.setTitle("创建圈子");
        titleBar.setBgAlpha(0f);
        titleBar.setWhiteBackArrow(false);
        titleBar.setTitleColor(0xff424242);
        addView(titleBar);

        scrollView = new ScrollView(context);
        addView(scrollView);
        contentPanel = new ContentPanel(context);
        // Creating ContentPanel also creates both inner panels. createButton is created
        // afterwards, which is why updateCreateButton returns early while it is null.
        scrollView.addView(contentPanel);

        createButton = new Button(context);
        createButton.setText("创建");
        createButton.setBackgroundColor(0xffe5e5e5);
        createButton.setEnabled(false);
        createButton.setTextColor(Color.WHITE);
        createButton.setTextSize(16);
        createButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is read from the preview at tap time; it is not tracked while the
                // user edits.
                privacyType = privacyPanel.groupInfoView.getPrivacyType();
                if (!privacyType.equals("PUBLIC")) {
                    // The dialog calls submitCreate itself once a non-empty code is entered.
                    showSecretCodeDialog();
                } else {
                    // Disabled before the request so a second tap cannot send another one;
                    // onResult turns it back on.
                    createButton.setBackgroundColor(0xffe5e5e5);
                    createButton.setEnabled(false);
                    submitCreate();
                }
            }
        });
        addView(createButton);


    }

    public void setNameText(String text) {
        avatarNamePanel.setNameText(text);
    }

    public String getNameText() {
        return avatarNamePanel.getNameText();
    }

    public void setGroupBackground(String background) {
        groupBackground = background;
        AppState.isEmpty(background);
        new RequestOptions()
                .downsample(DownsampleStrategy.DEFAULT);
    }

    private void updateCreateButton() {
        // Covers calls made while initViews is still building the panels.
        if (createButton == null)
            return;
        if (!AppState.isEmpty(groupName) && avatarReady && agreementChecked) {
            // Checks the inline secret field while it is shown; else the dialog asks for the code
            // at the tap. A code of only whitespace counts as empty.
            if (!"PUBLIC".equals(privacyType) && privacyPanel.secretInput.getVisibility() == VISIBLE
                    && privacyPanel.getSecretCode().trim().isEmpty()) {
                createButton.setBackgroundColor(0xffe5e5e5);
                createButton.setEnabled(false);
                return;
            }
            createButton.setBackgroundColor(0xff117bfd);
            createButton.setEnabled(true);
        } else {
            createButton.setBackgroundColor(0xffe5e5e5);
            createButton.setEnabled(false);
        }
    }

    private void submitCreate() {
        // Reads the field again instead of relying on groupName, and returns quietly when it is
        // empty.
        groupName = getNameText();
        if (AppState.isEmpty(groupName))
            return;
        AppManager.getInstance().showLoading();
        // The avatar URL is null when no upload has finished, and secretCode is set only on the
        // dialog path.
        RelationshipApi.getInstance().createGroup(contentPanel.getAvatarUrl(), groupBackground, groupName
                , groupIntro, privacyType, secretCode, new ResultCallback2() {
                    @Override
                    public void onResult(final Object result) {
                        // Loading is hidden and the button re-enabled for every outcome, success
                        // included.
                        AppManager.getInstance().hideLoading();
                        createButton.setBackgroundColor(0xff117bfd);
                        createButton.setEnabled(true);
                        // The outcome depends on the result type. Null brings a failure toast, a
                        // String is shown as a message, a FansGroupModel is the created group, and
                        // any other object gets a fixed message.
                        if (result == null) {
                            AppManager.getInstance().showToast("创建失败，稍后重试");
                        } else if (result instanceof String) {
                            AppManager.getInstance().showMessage((String) result);
                        } else if (result.getClass().equals(FansGroupModel.class)) {
                            AppManager.getInstance().dismissLoadingDialog();
                            RelationshipApi.getInstance().markCreated(((FansGroupModel) result).id);

                            // The new group opens 500ms later; getContext() is called when the
                            // task runs, not now.
                            AppManager.getInstance().postDelayed(new UiTask() {
                                @Override
                                public void execute() {
                                    FansGroupManager.getInstance().openGroup(getContext(), ((FansGroupModel) result).id);
                                }
                            }, 500);

                        } else {
                            AppManager.getInstance().showMessage("申请已提交");
                        }
                    }
                });
    }

    public void showSecretCodeDialog() {
        final InputDialog dialog = AppManager.getInstance().showInputDialog(getContext(), "", "设置暗号", null);
        // Asks the soft keyboard for capital letters; it does not convert typed text.
        dialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        dialog.getActionButton().setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View target) {
                String text = dialog.getText();
                // An empty code keeps the dialog open and shows a message.
                if (AppState.isEmpty(text)) {
                    AppManager.getInstance().showMessage("暗号不能为空");
                    return;
                }
                // Stored before submitCreate, which passes it to createGroup; the dialog closes
                // only after the request has been started.
                FansGroupCreateView.this.secretCode = text;
                submitCreate();
                dialog.dismiss();
            }
        });
    }

    private boolean hasPermission(@NonNull String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ActivityCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void setFansGroupHeaderView(WaFansGroupHeaderView fansGroupHeaderView){
        this.fansGroupHeaderView = fansGroupHeaderView;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Takes the full size from both specs, whatever their mode.
        int height = MeasureSpec.getSize(heightMeasureSpec);


        LayoutUtils.measure(titleBar, width, 0);
        LayoutUtils.measure(headerShadow, width, LayoutUtils.dp(1));
        // The scroll area gets what is left between the title bar and the 48dp button. For
        // example, 640dp minus 48dp minus a 48dp title bar leaves 544dp.
        LayoutUtils.measure(scrollView, width, height - bottomBarHeight - titleBar.getMeasuredHeight());
        LayoutUtils.measure(createButton, width, bottomBarHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layout(titleBar, 0, 0);
        LayoutUtils.layout(headerShadow, 0, titleBar.getBottom());
        // Starts 12dp below the title bar, under the shadow line.
        LayoutUtils.layout(scrollView, 0, titleBar.getBottom() + LayoutUtils.dp(12));
        // Pinned to the bottom edge using this view's measured height.
        LayoutUtils.layout(createButton, 0, getMeasuredHeight() - bottomBarHeight);
    }

    @Override
    public void onEvent(Object o) {
        // Every event delivered here is cast to PictureEvent.
        final PictureEvent bean = (PictureEvent) o;
        // Captured as final so the nested upload callback can compare it.
        final int requestCode = bean.requestCode;
        // compress the picked image, upload it, then show it as the avatar
        ImageCompressor.with(getContext()).load(bean.source).targetDir(AppContext.getImageCache()).listener(new CompressListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onSuccess(File file, int originWidth, int originHeight) {
                ImageUploader.getInstance().upload(file.getAbsolutePath(), new ImageUploader.UploadCallback() {
                    @Override
                    public void onProgress(double v, String s) {

                    }

                    // Upload failures likewise leave the avatar unchanged.
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess(String url) {
                        // Only avatar requests update the avatar; other picture events are still
                        // compressed and uploaded, then dropped.
                        if (requestCode == WaPictureSelectActivity.TYPE_AVATAR) {
                            avatarNamePanel.setAvatarUrl(url);
                        }
                    }
                });
            }
        }).launch();
    }
}
