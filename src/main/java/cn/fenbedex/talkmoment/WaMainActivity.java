package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The main screen, opened by the invite-code gate. */
public class WaMainActivity extends Activity
{
	private FrameLayout rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rootView = new FrameLayout(this);
		setContentView(rootView);
	}

	public FrameLayout getRootView()
	{
		return rootView;
	}
}
