package unnamed;

/**
 * An HttpClient callback split by outcome: onSuccess gets the body of an answer that came,
 * onFail is told when none did.
 */
public abstract class JsonResponseCallback implements HttpClient.HttpCallback
{
	@Override
	public void onResponse(Exception error, String body)
	{
		if (error != null || body == null)
		{
			onFail();
		}
		else
		{
			onSuccess(body);
		}
	}

	public abstract void onSuccess(String body);

	protected abstract void onFail();
}
