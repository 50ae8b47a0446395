/*
 * Gates app start behind an invite code. The activity reads a "hasCode" flag from the private
 * "code" preferences and goes straight to WaMainActivity when it is set. Otherwise it shows a
 * background holding a centered white card with a title and a five-slot code field. Typing the
 * fifth character starts verification: the device is identified by IMEI, then MAC, then the
 * current time. That identifier and the typed code are posted as JSON, and the reply either stores
 * the flag and opens the main screen or shows a toast.
 */
package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenbedex.corelib.core.CoreLib;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ui.CustomLayoutView;
import cn.fenbedex.corelib.core.utils.FontMetricsHelper;
import cn.fenbedex.corelib.core.utils.InputUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DimensionHelper;
import unnamed.NetworkCallbacks;

public class InviteCodeActivity extends Activity
{
	/**
	 * Both are set in onCreate before any view exists, so saveVerified, which is reached only from
	 * a verification reply, always finds the editor ready.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("code", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// The default of false means a first run, or a file without the key, always shows the
		// invite screen.
		if (prefs.getBoolean("hasCode", false))
		{
			openMain();
		}
		else
		{
			// CoreLib.attach runs only on the invite path; when the flag is already set the
			// activity goes to the main screen without it.
			CoreLib.attach(getPackageName(), this);

			setContentView(new InviteCodeContainer(this));
		}
	}

	private void saveVerified(boolean verified)
	{
		prefsEditor.putBoolean("hasCode", verified);
		// commit writes synchronously, so the flag is stored before openMain finishes this
		// activity, and the next launch skips the invite screen.
		prefsEditor.commit();
	}

	private void openMain()
	{
		Intent intent = new Intent(this, WaMainActivity.class);
		startActivity(intent);
		// Finishing removes the invite screen from the back stack, so Back from the main screen
		// does not return here.
		finish();
	}

	class InviteCodeContainer extends CustomLayoutView
	{
		private InviteCodeCard card;

		public InviteCodeContainer(Context context)
		{
			super(context);

			setBackgroundResource(R.mipmap.pic_invite_code);

			card = new InviteCodeCard(context);
			addView(card);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			// Centers the card in the container, e.g. a 1080px-wide container and an 825px-wide
			// card give a left edge of (1080 - 825) / 2 = 127.
			DimensionHelper.layout(card,
					                 (getMeasuredWidth() - card.getMeasuredWidth()) / 2,
					                 (getMeasuredHeight() - card.getMeasuredHeight()) / 2);
		}
	}

	class InviteCodeCard extends CustomLayoutView
	{
		private TextView titleView;
		private CodeInputView inputView;
		private int contentWidth;
		private int contentHeight;
		private int padding;

		public InviteCodeCard(Context context)
		{
			super(context);

			// The card's size is fixed here in dp, and onMeasure uses these values whatever specs
			// the parent passes.
			contentWidth = DimensionHelper.dpToPx(context, 275);
			contentHeight = DimensionHelper.dpToPx(context, 135);

			int radius = DimensionHelper.dpToPx(context, 10);
			float[] radii = new float[8];

			// RoundRectShape takes an x and a y radius for each of the four corners, so filling
			// all eight entries rounds every corner by 10dp.
			for (int i = 0; i < 8; i += 1)
				radii[i] = radius;

			ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
			background.getPaint().setColor(0xffffffff);

			setBackgroundDrawable(background);

			padding = DimensionHelper.dpToPx(context, 20);

			titleView = new TextView(context);
			titleView.setText("输入邀请码");
			titleView.setTextSize(28);
			titleView.setTextColor(0xff333333);
			titleView.getPaint().setFakeBoldText(true);
			titleView.setGravity(Gravity.CENTER);
			addView(titleView);

			inputView = new CodeInputView(context);
			inputView.setFocusable(true);
			inputView.setFocusableInTouchMode(true);
			addView(inputView);

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int width = contentWidth;
			int height = contentHeight;

			// The title spans the full card width but only one line of text height, and its CENTER
			// gravity centers the text horizontally in that strip.
			DimensionHelper.measure(titleView, width, FontMetricsHelper.getTextHeight(titleView.getPaint()));
			// The input is offered the whole card area, but CodeInputView.onMeasure ignores its
			// specs and sizes itself to its five slots.
			DimensionHelper.measure(inputView, width, height);

			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			int pad = padding;

			DimensionHelper.layout(titleView, 0, pad);

			int inputViewLeft = (getMeasuredWidth() - inputView.getMeasuredWidth()) / 2;
			// The input sits one padding below the title, which itself sits one padding below the
			// card's top edge.
			int inputViewTop = pad + titleView.getMeasuredHeight() + pad;

			DimensionHelper.layout(inputView, inputViewLeft, inputViewTop);
		}
	}

	class CodeInputView extends AppCompatEditText
	{
		private int boxWidth;
		private int boxSpacing;
		private int underlineHeight;

		private Paint underlinePaint;
		private Paint textPaint;

		/**
		 * Latest text seen by onTextChanged; onDraw and verifyInviteCode both read this field
		 * rather than getText(), and it stays null until the first edit.
		 */
		private CharSequence text;

		private RectF boxRect;

		public CodeInputView(Context context)
		{
			super(context);

			// Without this flag onDraw might be skipped, and the slots and letters are drawn only
			// there.
			setWillNotDraw(false);

			setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			// Removing the background leaves only the custom underlines and letters visible.
			setBackgroundDrawable(null);
			setPadding(0, 0, 0, 0);
			setSingleLine();
			requestFocus();

			InputUtils.configureInput(this);

			// The five-character limit matches both the five drawn slots and the length that
			// triggers verification.
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

			boxSpacing = DimensionHelper.dpToPx(context, 12);
			underlineHeight = DimensionHelper.dpToPx(context, 4);
			boxWidth = DimensionHelper.dpToPx(context, 22);

			underlinePaint = new Paint();
			underlinePaint.setAntiAlias(true);
			underlinePaint.setColor(0xff26c89b);

			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(0xff333333);
			textPaint.setTextSize((int) getResources().getDimension(R.dimen.font_primary));

			boxRect = new RectF();

			addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
					text = charSequence;
					invalidate();

					// Runs on every change that leaves exactly five characters, so deleting one
					// character and typing another sends a new request; shorter input never sends.
					if (!TextUtils.isEmpty(charSequence) && charSequence.length() == 5)
					{
						verifyInviteCode();
					}
				}

				@Override
				public void afterTextChanged(Editable editable)
				{
				}
			});

		}

		private void verifyInviteCode()
		{
			// Two steps in order: the device identifier is fetched first, then the validation
			// request is sent with the text as it stands when the identifier arrives.
			requestDeviceId(new ResultCallback<JSONObject>()
			{
				@Override
				public void onResult(final JSONObject machineInfo)
				{
					Log.d("invite", "获取到机器的标识信息, machineInfo =" + machineInfo.toString());
					// 请求验证
					postValidation(machineInfo, text.toString(), new ResultCallback<String>()
					{
						@Override
						public void onResult(String result)
						{
							//result 为返回结果，
							//包括以下几种返回情况：
							//ok：邀请码验证成功
							//invalid：邀请码验证失败，邀请码错误应重新输入
							//used：邀请码已被使用，需要输入新的邀请码
							if ("ok".equals(result))
							{
								Log.d("invite", "邀请码验证通过");
								saveVerified(true);
								openMain();
							}
							else if ("invalid".equals(result))
							{
								post(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(getContext(), "请输入正确的邀请码", Toast.LENGTH_LONG).show();
									}
								});
							}
							else if ("used".equals(result))
							{
								post(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(getContext(), "该邀请码已被使用", Toast.LENGTH_LONG).show();
									}
								});
							}
							else
							{
								post(new Runnable()
								{
									@Override
									public void run()
									{
										Toast.makeText(getContext(), "发生了未知的错误", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					});
				}
			});
		}

		private void requestDeviceId(final ResultCallback<JSONObject> callback)
		{
			// 优先使用IMEI，如果没有就换成MAC，
			// 都没有就没办法了，只能以当前的时间戳为凭证
			AppUtils.requestImei(new ResultCallback<String>()
			{
				@Override
				public void onResult(String IMEI)
				{
					// Fallback order: a non-empty IMEI wins, then a non-empty MAC, then the
					// current time in milliseconds, under the keys "imei", "mac" or "mTimestamp";
					// the callback gets exactly one of these single-key objects.
					if (InputUtils.isEmpty(IMEI))
					{
						Log.d("invite", "获取IMEI失败,准备获取Mac地址：");
						String mac = AppUtils.getMacAddress();
						if (InputUtils.isEmpty(mac))
						{
							Log.e("invite +++", " 获取MAC失败, 以当前时间戳为标记");
							callback.onResult(buildJsonField("mTimestamp", "" + System.currentTimeMillis()));
						}
						else
						{
							Log.d("invite", "获取MAC成功，MAC=" + mac);
							callback.onResult(buildJsonField("mac", mac));
						}
					}
					else
					{
						Log.d("invite", "获取IMEI成功， IMEI=" + IMEI);
						callback.onResult(buildJsonField("imei", IMEI));
					}
				}
			});
		}

		/**
		 * Wraps one key and value in a new JSONObject; if put throws, an empty object is returned,
		 * so callers never receive null.
		 */
		private JSONObject buildJsonField(String field, String value)
		{
			try
			{
				JSONObject json = new JSONObject();

				json.put(field, value);

				return json;
			}
			catch (JSONException e)
			{
				e.printStackTrace();

				return new JSONObject();
			}
		}

		/**
		 * Sends {"machine": {...}, "code": "..."}. The callback gets null if the body cannot be
		 * built, no response arrives or the response does not parse. Otherwise it gets the
		 * "result" field, or "" when that field is absent, and "" falls into the unknown-error
		 * branch.
		 */
		private void postValidation(JSONObject machineInfo, String code, final ResultCallback<String> callback)
		{
			JSONObject json = new JSONObject();

			try
			{
				json.put("machine", machineInfo);
				json.put("code", code);
			}
			catch (JSONException e)
			{
				e.printStackTrace();

				callback.onResult(null);

				return;
			}

			String url = "https://user.api.service.example/invitecode/validate";
			NetworkCallbacks.post(url, json.toString(), new ResultCallback<String>()
			{
				@Override
				public void onResult(String s)
				{
					if (s == null)
					{
						callback.onResult(null);
					}
					else
					{
						Log.d("invite", "邀请码验证服务返回:" + s);
						try
						{
							JSONObject json = new JSONObject(s);
							callback.onResult(json.optString("result"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();

							callback.onResult(null);
						}
					}
				}
			});
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Width fits five boxes and four gaps: 5 * 22dp + 4 * 12dp = 158dp. Height is a fixed
			// 40dp, and the measure specs are ignored.
			setMeasuredDimension(boxWidth * 5 + boxSpacing * 4,
					                    DimensionHelper.dpToPx(getContext(), 40));
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Underlines are centered vertically: in a 40dp-tall view with 4dp lines, top = (40 -
			// 4) / 2 = 18dp.
			int top = (getMeasuredHeight() - underlineHeight) / 2;

			int left = 0;

			for (int i = 0; i < 5; ++i)
			{
				// Slot i shows an underline until a character exists at index i, and then the
				// character replaces its underline.
				if (TextUtils.isEmpty(text) || text.length() <= i)
				{
					boxRect.set(left, top, left + boxWidth, top + underlineHeight);

					// A corner radius of half the line height gives each underline fully rounded
					// ends.
					canvas.drawRoundRect(boxRect,
							                    underlineHeight / 2,
							                    underlineHeight / 2,
							                    underlinePaint);
				}
				else
				{
					// Each character is upper-cased only when drawn, so the code sent for
					// validation is the raw typed text. The letter starts at the slot's left edge.
					canvas.drawText(String.valueOf(text.charAt(i)).toUpperCase(),
							0,
							1,
							left,
							FontMetricsHelper.getBaseline(getMeasuredHeight(), textPaint),
							textPaint);
				}

				// Slots start at 0, 34, 68, 102 and 136dp, since each step adds a 22dp box and a
				// 12dp gap.
				left += (boxWidth + boxSpacing);
			}
		}
	}
}
