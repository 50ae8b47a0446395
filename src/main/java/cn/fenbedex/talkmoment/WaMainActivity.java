package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import unnamed.ChatContainer;

/**
 * The main screen, opened by the invite-code gate. Its root view holds the main view, with
 * AppManager's pages and dialogs above it; Back goes to those first.
 */
public class WaMainActivity extends Activity
{
	private ChatContainer rootView;
	private FrameLayout mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rootView = new ChatContainer(this);
		mainView = new FrameLayout(this);
		rootView.addView(mainView);
		setContentView(rootView);
		AppManager.getInstance().attach(this);
	}

	@Override
	public void onBackPressed()
	{
		if (!AppManager.getInstance().onBackPressed())
		{
			super.onBackPressed();
		}
	}

	public ChatContainer getRootView()
	{
		return rootView;
	}

	public FrameLayout getMainView()
	{
		return mainView;
	}
}
